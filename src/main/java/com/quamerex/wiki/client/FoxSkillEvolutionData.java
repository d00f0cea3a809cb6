/*
 * Builds the client's skill evolution graph from the wiki/skill_evolutions.json resource and the
 * registered skills. reload snapshots the skill registry, parses every route into RAW_ROUTES, then
 * calls rebuildVisibleRoutes. That method drops routes whose required mod is absent, runs the rest
 * through FoxSkillEvolutionFilter against the registry and the skill blacklist, and indexes the
 * survivors by source and by target. outgoing, incoming and revision rebuild when the blacklist
 * revision has moved, and revision() increases on every rebuild. Only hasRoutes loads lazily;
 * outgoing and incoming return empty lists until reload has run.
 */
package com.quamerex.wiki.client;

import com.quamerex.wiki.compat.FoxSkillBlacklistState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.architectury.platform.Platform;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class FoxSkillEvolutionData {
    private static final ResourceLocation LOCATION = ResourceLocation.fromNamespaceAndPath("quamerex_wiki", "wiki/skill_evolutions.json");
    /**
     * Outgoing routes keyed by source skill; requirement_only routes are left out here.
     */
    private static final Map<ResourceLocation, List<Route>> ROUTES = new HashMap<>();
    /**
     * Incoming routes keyed by target skill, including requirement_only ones, so they still appear
     * as prerequisites.
     */
    private static final Map<ResourceLocation, List<Route>> INPUTS = new HashMap<>();
    private static final Map<ResourceLocation, ManasSkill> SKILLS = new HashMap<>();
    /**
     * Every parsed route before mod, registry and blacklist filtering, kept so a blacklist change
     * can rebuild without re-reading the resource.
     */
    private static final List<Route> RAW_ROUTES = new ArrayList<>();
    private static boolean loaded;
    /**
     * Starts at Long.MIN_VALUE so that, unless the blacklist revision is itself that value, the
     * first refresh rebuilds.
     */
    private static long appliedBlacklistRevision = Long.MIN_VALUE;
    private static long revision;

    private FoxSkillEvolutionData() {
    }

    public static void reload() {
        loaded = true;
        ROUTES.clear();
        INPUTS.clear();
        SKILLS.clear();
        RAW_ROUTES.clear();
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
            if (id != null) {
                SKILLS.put(id, skill);
            }
        }

        var resource = Minecraft.getInstance().getResourceManager().getResource(LOCATION);
        // Without the resource the graph stays empty, but the rebuild still runs so the blacklist
        // revision is recorded and revision increases.
        if (resource.isEmpty()) {
            rebuildVisibleRoutes();
            return;
        }
        // Description language is fixed at reload: any zh code picks zh_cn, anything else en_us,
        // and a missing translation gives an empty string, so a language change needs another
        // reload.
        boolean chinese = Minecraft.getInstance().options.languageCode.startsWith("zh");
        try (Reader reader = resource.get().openAsReader()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray routes = root.getAsJsonArray("routes");
            if (routes == null) {
                rebuildVisibleRoutes();
                return;
            }
            for (JsonElement value : routes) {
                try {
                    JsonObject route = value.getAsJsonObject();
                    ResourceLocation source = ResourceLocation.tryParse(route.get("source").getAsString());
                    ResourceLocation target = ResourceLocation.tryParse(route.get("target").getAsString());
                    // Unparsable ids and self-loops are dropped; a missing source or target makes
                    // get return null, and the resulting exception skips the entry through the
                    // catch below.
                    if (source == null || target == null || source.equals(target)) {
                        continue;
                    }
                    JsonObject description = route.getAsJsonObject("description");
                    String key = chinese ? "zh_cn" : "en_us";
                    String text = description != null && description.has(key)
                            ? description.get(key).getAsString()
                            : "";
                    String inputGroup = route.has("input_group") ? route.get("input_group").getAsString() : "";
                    String recipeId = route.has("recipe_id") ? route.get("recipe_id").getAsString() : "";
                    boolean optionalIfUnregistered = route.has("optional_if_unregistered")
                            && route.get("optional_if_unregistered").getAsBoolean();
                    boolean requirementOnly = route.has("requirement_only")
                            && route.get("requirement_only").getAsBoolean();
                    String requiredMod = route.has("required_mod") ? route.get("required_mod").getAsString() : "";
                    Route row = new Route(source, target, text, inputGroup, recipeId, optionalIfUnregistered,
                            requirementOnly, requiredMod);
                    // Only exact duplicates are skipped, because record equality compares all
                    // eight fields, so two rows differing only in description are both kept.
                    if (!RAW_ROUTES.contains(row)) {
                        RAW_ROUTES.add(row);
                    }
                } catch (RuntimeException exception) {
                    LogUtils.getLogger().warn("Skipping invalid skill evolution wiki entry", exception);
                }
            }
        } catch (Exception exception) {
            LogUtils.getLogger().warn("Unable to load skill evolution wiki", exception);
        }
        rebuildVisibleRoutes();
    }

    private static void rebuildVisibleRoutes() {
        Set<ResourceLocation> blacklisted = FoxSkillBlacklistState.snapshot();
        Map<String, Boolean> modAvailability = new HashMap<>();
        // Each required mod is checked once per rebuild through modAvailability.
        List<Route> applicableRoutes = RAW_ROUTES.stream()
                .filter(route -> route.requiredMod().isBlank()
                        || modAvailability.computeIfAbsent(route.requiredMod(), Platform::isModLoaded))
                .toList();
        List<Route> availableRoutes = FoxSkillEvolutionFilter.filter(applicableRoutes, Route::source,
                Route::target, Route::recipeId, Route::inputGroup, Route::optionalIfUnregistered,
                SKILLS::containsKey, id -> !blacklisted.contains(id));
        ROUTES.clear();
        INPUTS.clear();
        for (Route route : availableRoutes) {
            if (!route.requirementOnly()) {
                ROUTES.computeIfAbsent(route.source(), ignored -> new ArrayList<>()).add(route);
            }
            INPUTS.computeIfAbsent(route.target(), ignored -> new ArrayList<>()).add(route);
        }
        appliedBlacklistRevision = FoxSkillBlacklistState.revision();
        revision++;
    }

    public static boolean refreshBlacklist() {
        if (appliedBlacklistRevision == FoxSkillBlacklistState.revision()) {
            return false;
        }
        rebuildVisibleRoutes();
        return true;
    }

    public static long revision() {
        refreshBlacklist();
        return revision;
    }

    public static boolean isAvailable(ResourceLocation id) {
        // Uses the live blacklist rather than the one the route maps were built with, and is false
        // for every id until reload has filled SKILLS.
        return id != null && SKILLS.containsKey(id) && !FoxSkillBlacklistState.snapshot().contains(id);
    }

    public static boolean hasRoutes(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        if (!loaded) {
            reload();
        }
        return !outgoing(id).isEmpty() || !incoming(id).isEmpty();
    }

    public static List<Route> outgoing(ResourceLocation id) {
        refreshBlacklist();
        // The stored list is returned as is, so changing it would alter the index until the next
        // rebuild.
        return ROUTES.getOrDefault(id, List.of());
    }

    public static ManasSkill skill(ResourceLocation id) {
        return SKILLS.get(id);
    }

    public static List<Route> incoming(ResourceLocation id) {
        refreshBlacklist();
        return INPUTS.getOrDefault(id, List.of());
    }
    public record Route(ResourceLocation source, ResourceLocation target, String description,
                        String inputGroup, String recipeId, boolean optionalIfUnregistered,
                        boolean requirementOnly, String requiredMod) {
        public Route {
            // A blank or null recipe id becomes "", e.g. "  " and an absent value end up equal, so
            // such routes form one recipe per target in the filter.
            recipeId = recipeId == null || recipeId.isBlank() ? "" : recipeId;
            requiredMod = requiredMod == null ? "" : requiredMod;
        }
    }
}
