/*
 * Looks up wiki text by translation key, preferring this mod's lang file for the client's chosen
 * language, then its English file, then the game's global Language. Loaded maps live in static
 * fields and are re-read only when the Language instance, resource manager or language code
 * changes; get runs that check on every call. matches also searches the English and Chinese text,
 * so a filter typed in either language finds the entry.
 */
package com.quamerex.wiki.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

final class FoxWikiTranslations {
	private static Language cachedLanguage;
	private static ResourceManager cachedResources;
	private static String cachedCode;
	/**
	 * May be the same map object as english or chinese when one of those languages is selected.
	 */
	private static Map<String, String> current = Map.of();
	private static Map<String, String> english = Map.of();
	private static Map<String, String> chinese = Map.of();

	private FoxWikiTranslations() {
	}

	static String get(String key) {
		if (key == null || key.isBlank()) {
			return "";
		}
		loadLanguages();
		String value = current.get(key);
		if (value != null) {
			return value;
		}
		value = english.get(key);
		// A key missing everywhere yields "" rather than the key itself.
		return value != null ? value : Language.getInstance().getOrDefault(key, "");
	}

	/**
	 * lowerFilter must already be lowercase; an empty filter matches every non-blank key.
	 */
	static boolean matches(String key, String lowerFilter) {
		if (key == null || key.isBlank()) {
			return false;
		}
		if (get(key).toLowerCase(Locale.ROOT).contains(lowerFilter)) {
			return true;
		}
		// english and chinese are current here because the get call above ran loadLanguages.
		return english.getOrDefault(key, "").toLowerCase(Locale.ROOT).contains(lowerFilter)
				|| chinese.getOrDefault(key, "").toLowerCase(Locale.ROOT).contains(lowerFilter);
	}

	private static void loadLanguages() {
		Language language = Language.getInstance();
		Minecraft minecraft = Minecraft.getInstance();
		ResourceManager resources = minecraft == null ? null : minecraft.getResourceManager();
		String code = minecraft != null && minecraft.options != null ? minecraft.options.languageCode : "en_us";
		code = code == null ? "en_us" : code.toLowerCase(Locale.ROOT);
		// Any other character falls back to en_us, so the code cannot change the resource path's
		// shape.
		if (!code.matches("[a-z0-9_-]+")) {
			code = "en_us";
		}
		// Identity checks, so a new Language or resource manager after a reload forces a re-read.
		if (cachedLanguage == language && cachedResources == resources && code.equals(cachedCode)) {
			return;
		}
		english = loadLanguage(resources, "en_us");
		chinese = loadLanguage(resources, "zh_cn");
		current = switch (code) {
			case "en_us" -> english;
			case "zh_cn" -> chinese;
			default -> loadLanguage(resources, code);
		};
		cachedLanguage = language;
		cachedResources = resources;
		cachedCode = code;
	}

	private static Map<String, String> loadLanguage(ResourceManager resources, String code) {
		if (resources == null) {
			return Map.of();
		}
		ResourceLocation location = ResourceLocation.fromNamespaceAndPath("quamerex_wiki",
				"lang/" + code + ".json");
		Map<String, String> loaded = new HashMap<>();
		// For a key found in several resources, the later resource's value overwrites the earlier
		// one; non-string values are skipped.
		for (Resource resource : resources.getResourceStack(location)) {
			try (Reader reader = resource.openAsReader()) {
				for (Map.Entry<String, JsonElement> translation : JsonParser.parseReader(reader).getAsJsonObject()
						.entrySet()) {
					JsonElement value = translation.getValue();
					if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
						loaded.put(translation.getKey(), value.getAsString());
					}
				}
			} catch (IOException | RuntimeException ignored) {
				// Skip language files that cannot be read or parsed.
			}
		}
		// A file that fails to read or parse adds nothing, and with no files the result is empty.
		return Map.copyOf(loaded);
	}
}
