// Stand-in for Minecraft's ResourceLocation: a namespaced id with the game's character rules.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!isValid(namespace, "[a-z0-9_.-]*") || !isValid(path, "[a-z0-9_./-]*")) {
            // Minecraft throws ResourceLocationException here, whereas this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** Splits at the first colon; no namespace means "minecraft". Invalid characters give null. */
    public static ResourceLocation tryParse(String value) {
        int colon = value.indexOf(':');
        String namespace = colon >= 1 ? value.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? value.substring(colon + 1) : value;
        return isValid(namespace, "[a-z0-9_.-]*") && isValid(path, "[a-z0-9_./-]*")
                ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean isValid(String value, String pattern) {
        return value != null && value.matches(pattern);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int result = path.compareTo(other.path);
        return result != 0 ? result : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
