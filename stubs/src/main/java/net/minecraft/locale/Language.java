// Stand-in for Minecraft's Language: en_us, then the chosen language, from every namespace's
// lang files.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    /**
     * Starts empty, so every key reads as itself until inject is called; the game starts from its
     * bundled en_us table.
     */
    private static Language instance = new Language(Map.of());

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public static Language load(ResourceManager resources, String code) {
        Map<String, String> translations = new HashMap<>();
        for (String languageCode : code.equals("en_us") ? List.of("en_us") : List.of("en_us", code)) {
            for (String namespace : resources.getNamespaces()) {
                ResourceLocation file = ResourceLocation.fromNamespaceAndPath(namespace, "lang/" + languageCode + ".json");
                for (Resource resource : resources.getResourceStack(file)) {
                    try (Reader reader = resource.openAsReader()) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            // Values are kept as written, while the game rewrites %d and %f
                            // placeholders to %s while loading.
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    } catch (IOException | RuntimeException ignored) {
                        // The game skips a language file it cannot read.
                    }
                }
            }
        }
        return new Language(translations);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }
}
