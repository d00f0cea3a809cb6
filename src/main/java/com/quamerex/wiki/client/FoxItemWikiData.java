/*
 * Reads the wiki entry list from a JSON resource through the client resource manager and caches it
 * for the rest of the session. Both public accessors go through load(), which caches only once a
 * resource manager exists, so an early call returns an empty list and a later call tries again.
 * Each Entry keeps Chinese and English text and chooses between them through languageKey on every
 * call, so a language switch changes the shown names without reloading. Any read or parse failure
 * leaves an empty cache.
 */
package com.quamerex.wiki.client;

import com.quamerex.wiki.QuameRexWiki;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public final class FoxItemWikiData {
    private static final ResourceLocation DATA_LOCATION = ResourceLocation.fromNamespaceAndPath(
            QuameRexWiki.MOD_ID,
            "wiki/item_descriptions.json");

    /**
     * Null until the first load that finds a resource manager; after that an unmodifiable,
     * possibly empty list that is never read from the file again.
     */
    private static List<Entry> entries;

    private FoxItemWikiData() {
    }

    public static List<Entry> getEntries() {
        return load();
    }

    /**
     * Schematic entries are excluded, and item ids that tryParse rejects come back null and are
     * dropped, so the set holds only parsed ids of non-schematic entries.
     */
    public static Set<ResourceLocation> getUnlockableItemIds() {
        return load().stream()
                .filter(entry -> !entry.isSchematic())
                .map(Entry::itemResourceLocation)
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableSet());
    }

    private static List<Entry> load() {
        if (entries != null) {
            return entries;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Returned without caching, so a call made before the resource manager exists does not fix
        // an empty result and the next call loads again.
        if (minecraft.getResourceManager() == null) {
            return List.of();
        }
        var resource = getResource(minecraft);
        // A missing file is cached as empty, so the lookup is not repeated on later calls.
        if (resource.resource() == null) {
            entries = List.of();
            return entries;
        }
        List<Entry> loaded = new ArrayList<>();
        try (var reader = resource.resource().openAsReader()) {
            // Malformed JSON, a root that is not a JSON object or entries that is not an array
            // throws, which is caught below and cached as empty.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray array = root.getAsJsonArray("entries");
            if (array != null) {
                for (JsonElement element : array) {
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    JsonObject object = element.getAsJsonObject();
                    String id = getString(object, "id");
                    // A missing, null or non-primitive id reads as blank through getString, so
                    // such entries are skipped rather than added with no key.
                    if (id.isBlank()) {
                        continue;
                    }
                    loaded.add(new Entry(
                            id,
                            getString(object, "item_id"),
                            getLocalizedText(object, "name"),
                            getLocalizedText(object, "description"),
                            getLocalizedText(object, "category"),
                            getLocalizedText(object, "section")));
                }
            }
        } catch (IOException | JsonParseException | IllegalStateException | ClassCastException ignored) {
            entries = List.of();
            return entries;
        }
        // Copied into an unmodifiable list so no caller can change the shared cache.
        entries = List.copyOf(loaded);
        return entries;
    }

    /**
     * Turns the Optional into a record whose resource is null when the file is absent, leaving
     * load a single null check.
     */
    private static OptionalResource getResource(Minecraft minecraft) {
        return minecraft.getResourceManager().getResource(DATA_LOCATION)
                .map(OptionalResource::new)
                .orElseGet(() -> new OptionalResource(null));
    }

    /**
     * A missing or non-object key yields an empty object, so both texts come back blank instead of
     * throwing. Each language prefers the long key and falls back to the short one: {"zh": "X",
     * "en_us": "Iron"} gives zhCn X and enUs Iron.
     */
    private static LocalizedText getLocalizedText(JsonObject object, String key) {
        JsonObject text = getObject(object, key);
        String zhCn = getString(text, "zh_cn");
        String enUs = getString(text, "en_us");
        return new LocalizedText(zhCn.isBlank() ? getString(text, "zh") : zhCn,
                enUs.isBlank() ? getString(text, "en") : enUs);
    }

    private static JsonObject getObject(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * Numbers and booleans come back in string form; JSON null, arrays, objects and absent keys
     * all give an empty string.
     */
    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    /**
     * Any language code beginning with zh, such as zh_tw, selects the Chinese text; every other
     * code, or a null one, selects English.
     */
    private static String languageKey() {
        String code = Minecraft.getInstance().options.languageCode;
        return code != null && code.toLowerCase(Locale.ROOT).startsWith("zh") ? "zh_cn" : "en_us";
    }

    /**
     * Immutable wiki entry; id and itemId are the raw strings from the file, while the name,
     * category and description getters pick a language at call time.
     */
    public static final class Entry {
        private final String id;
        private final String itemId;
        private final LocalizedText name;
        private final LocalizedText description;
        private final LocalizedText category;
        private final LocalizedText section;

        private Entry(String id, String itemId, LocalizedText name, LocalizedText description, LocalizedText category,
                LocalizedText section) {
            this.id = id;
            this.itemId = itemId;
            this.name = name;
            this.description = description;
            this.category = category;
            this.section = section;
        }

        public String id() {
            return id;
        }

        public String itemId() {
            return itemId;
        }

        public ResourceLocation itemResourceLocation() {
            return ResourceLocation.tryParse(itemId);
        }

        /**
         * Decided only by the English category text, matched exactly and case-sensitively, so an
         * entry whose en_us category is missing or spelled differently counts as an ordinary item.
         */
        public boolean isSchematic() {
            return "Schematics".equals(category.enUs);
        }

        public String categoryName() {
            return category.localized(languageKey());
        }

        public String name() {
            return name.localized(languageKey());
        }

        public String description() {
            return description.localized(languageKey());
        }

        /**
         * Case-insensitive substring search over id, item id and both languages of name, category
         * and section; the description is not searched. A null or blank filter matches everything,
         * and a filter of ORE lowercases to ore and matches any item id containing it.
         */
        public boolean matches(String filter) {
            if (filter == null || filter.isBlank()) {
                return true;
            }
            String lowerFilter = filter.toLowerCase(Locale.ROOT);
            return id.toLowerCase(Locale.ROOT).contains(lowerFilter)
                    || itemId.toLowerCase(Locale.ROOT).contains(lowerFilter)
                    || name.zhCn.toLowerCase(Locale.ROOT).contains(lowerFilter)
                    || name.enUs.toLowerCase(Locale.ROOT).contains(lowerFilter)
                    || category.zhCn.toLowerCase(Locale.ROOT).contains(lowerFilter)
                    || category.enUs.toLowerCase(Locale.ROOT).contains(lowerFilter)
                    || section.zhCn.toLowerCase(Locale.ROOT).contains(lowerFilter)
                    || section.enUs.toLowerCase(Locale.ROOT).contains(lowerFilter);
        }
    }

    private record OptionalResource(Resource resource) {
    }

    private record LocalizedText(String zhCn, String enUs) {
        /**
         * Chinese is returned only when zh_cn is asked for and present; otherwise English, and
         * when English is blank the Chinese text, so an entry with only one language still shows
         * something. Example: zhCn blank, enUs Sword, key zh_cn gives Sword.
         */
        String localized(String languageKey) {
            if ("zh_cn".equals(languageKey) && !zhCn.isBlank()) {
                return zhCn;
            }
            return !enUs.isBlank() ? enUs : zhCn;
        }
    }
}
