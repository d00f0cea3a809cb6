// Stand-in for Minecraft's ResourceManager: the game's own files, the mods' and the resource
// packs', later packs winning.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public final class ResourceManager {
    private final List<Path> packs;

    /** Each pack is a folder (or a jar's root) holding assets/. */
    public ResourceManager(List<Path> packs) {
        this.packs = List.copyOf(packs);
    }

    /** The mod's own resources first, then every folder under resourcepacks/, by name. */
    public static ResourceManager forGame(Path modRoot, Path gameDirectory) {
        List<Path> packs = new ArrayList<>();
        packs.add(modRoot);
        try (Stream<Path> folders = Files.list(gameDirectory.resolve("resourcepacks"))) {
            folders.filter(Files::isDirectory).sorted().forEach(packs::add);
        } catch (IOException ignored) {
            // No resourcepacks folder: only the mod's own resources.
        }
        return new ResourceManager(packs);
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> found = new ArrayList<>();
        for (Path pack : packs) {
            Path file = pack.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                found.add(new Resource(file));
            }
        }
        return found;
    }

    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Path pack : packs) {
            try (Stream<Path> folders = Files.list(pack.resolve("assets"))) {
                folders.filter(Files::isDirectory).forEach(folder -> namespaces.add(folder.getFileName().toString()));
            } catch (IOException ignored) {
                // A pack without assets/ adds no namespace.
            }
        }
        return namespaces;
    }
}
