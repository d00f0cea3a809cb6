/*
 * Remembers, per player and across sessions, which protected wiki item entries have been revealed
 * because the item was once in the inventory. observeInventory loads the current player's saved
 * set on first use or after a player change, adds any unlockable item found in the slots, and
 * writes the set back only when it grew. isVisible answers from the in-memory set without loading
 * anything, so before the first observation only schematic entries show. All state is static and
 * shared, and clearPlayer drops it so the next observation reloads from disk.
 */
package com.quamerex.wiki.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class FoxItemWikiUnlockState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds ids for loadedPlayerId only; it is emptied whenever another player is loaded, so ids
     * never carry over between players.
     */
    private static final Set<ResourceLocation> unlockedItemIds = new HashSet<>();

    private static UUID loadedPlayerId;
    private static boolean loaded;

    private FoxItemWikiUnlockState() {
    }

    public static void clearPlayer() {
        loaded = false;
        loadedPlayerId = null;
        unlockedItemIds.clear();
    }

    public static boolean observeInventory(Player player) {
        if (player == null) {
            clearPlayer();
            return false;
        }
        // Loading comes before the empty-unlockables check so that a player switch still resets
        // the set even when no item is protected.
        ensureLoaded(player);

        var unlockableItemIds = FoxItemWikiData.getUnlockableItemIds();
        if (unlockableItemIds.isEmpty()) {
            return false;
        }

        boolean changed = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack itemStack = player.getInventory().getItem(slot);
            if (itemStack.isEmpty()) {
                continue;
            }

            ResourceLocation id = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
            if (!unlockableItemIds.contains(id)) {
                continue;
            }
            // Once a protected item appears in the inventory, its wiki entry stays visible.
            if (unlockedItemIds.add(id)) {
                changed = true;
            }
        }
        // Re-seeing an already unlocked item neither writes the file nor reports a change; true
        // means at least one new id was added.
        if (changed) {
            save();
        }
        return changed;
    }

    public static boolean isVisible(FoxItemWikiData.Entry entry) {
        if (entry == null) {
            return false;
        }
        if (entry.isSchematic()) {
            return true;
        }
        ResourceLocation id = entry.itemResourceLocation();
        return id != null && unlockedItemIds.contains(id);
    }

    private static void ensureLoaded(Player player) {
        UUID playerId = player.getUUID();
        if (loaded && Objects.equals(loadedPlayerId, playerId)) {
            return;
        }

        // Marked loaded before reading, so a missing or unreadable file counts as an empty set for
        // this player and is not retried until the player changes or clearPlayer runs.
        loaded = true;
        loadedPlayerId = playerId;
        unlockedItemIds.clear();

        readIdSet(statePath(playerId), "unlocked", unlockedItemIds);
    }

    /**
     * Reads the ids stored under key in a player's JSON file into target. FoxWikiUnreadState keeps
     * its file the same way.
     */
    static void readIdSet(Path path, String key, Set<ResourceLocation> target) {
        if (!Files.isRegularFile(path)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            loadIdSet(json.getAsJsonArray(key), target);
        } catch (IOException | JsonParseException | IllegalStateException | ClassCastException ignored) {
            // A failed read, malformed JSON, a non-object root or a key that is not an array leaves
            // the set empty rather than partly filled.
            target.clear();
        }
    }

    private static void loadIdSet(JsonArray array, Set<ResourceLocation> target) {
        // A missing key leaves target untouched, and elements that are not primitives or do not
        // parse as a resource location are skipped one by one instead of failing the whole list.
        if (array == null) {
            return;
        }
        for (JsonElement element : array) {
            if (!element.isJsonPrimitive()) {
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(element.getAsString());
            if (id != null) {
                target.add(id);
            }
        }
    }

    private static void save() {
        // After clearPlayer nothing is written, so a cleared session cannot overwrite a player's
        // file.
        if (!loaded || loadedPlayerId == null) {
            return;
        }

        writeIdSet(statePath(loadedPlayerId), "unlocked", unlockedItemIds);
    }

    static void writeIdSet(Path path, String key, Set<ResourceLocation> ids) {
        // The file is replaced by an object holding only this key.
        JsonObject json = new JsonObject();
        json.add(key, toJsonArray(ids));

        // Write failures are swallowed; the in-memory set is unaffected and the whole set is
        // written again on the next change.
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static JsonArray toJsonArray(Set<ResourceLocation> ids) {
        JsonArray array = new JsonArray();
        // Sorting by string form keeps the file independent of HashSet order, e.g. {b:x, a:y} is
        // written as ["a:y", "b:x"].
        ids.stream()
                .map(ResourceLocation::toString)
                .sorted()
                .forEach(array::add);
        return array;
    }

    /**
     * Example: config/quamerex_wiki/item_wiki_unlocked_<uuid>.json under the game directory.
     */
    private static Path statePath(UUID playerId) {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("quamerex_wiki")
                .resolve("item_wiki_unlocked_" + playerId + ".json");
    }
}
