/*
 * Decides which evolution routes to show by treating routes with the same target and recipe id as
 * one recipe whose inputs must all exist. Each route puts its source into an input group. With no
 * group name, each source is its own group and must exist itself. A named group's sources are
 * alternatives, and one existing member is enough. A recipe is complete when its target exists and
 * every group is satisfied. Routes of complete recipes whose own source exists are returned in
 * input order. The shorter overloads supply an empty recipe id, no optional routes and
 * registration that always succeeds.
 */
package com.quamerex.wiki.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/** Keeps unlock alternatives separate while hiding crafts with a missing ingredient. */
public final class FoxSkillEvolutionFilter {
    private FoxSkillEvolutionFilter() {
    }

    public static <R, K> List<R> filter(List<R> records, Function<R, K> source,
                                        Function<R, K> target,
                                        Function<R, String> inputGroup,
                                        Predicate<K> available) {
        return filter(records, source, target, entry -> "", inputGroup, available);
    }

    public static <R, K> List<R> filter(List<R> records, Function<R, K> source,
                                        Function<R, K> target,
                                        Function<R, String> recipeId,
                                        Function<R, String> inputGroup,
                                        Predicate<K> available) {
        return filter(records, source, target, recipeId, inputGroup, entry -> false, id -> true, available);
    }

    public static <R, K> List<R> filter(List<R> records, Function<R, K> source,
                                        Function<R, K> target,
                                        Function<R, String> recipeId,
                                        Function<R, String> inputGroup,
                                        Predicate<R> optionalIfUnregistered,
                                        Predicate<K> registered,
                                        Predicate<K> available) {
        Objects.requireNonNull(records, "routes");
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(recipeId, "recipeId");
        Objects.requireNonNull(inputGroup, "inputGroup");
        Objects.requireNonNull(optionalIfUnregistered, "optionalIfUnregistered");
        Objects.requireNonNull(registered, "registered");
        Objects.requireNonNull(available, "available");
        Map<K, Boolean> cache = new HashMap<>();
        Map<K, Boolean> registrationCache = new HashMap<>();
        // A key exists only when it is registered and available; registration is cached on its own
        // because the optional-route check needs it alone.
        Function<K, Boolean> exists = id -> registrationCache.computeIfAbsent(id, registered::test)
                && available.test(id);
        Map<Recipe<K>, Map<InputGroup<K>, Boolean>> recipeGroups = new HashMap<>();
        for (R record : records) {
            K from = source.apply(record);
            K to = target.apply(record);
            // An optional route with an unregistered source is dropped before adding a group, so
            // it never blocks its recipe and is never returned.
            if (optionalIfUnregistered.test(record)
                    && !registrationCache.computeIfAbsent(from, registered::test)) {
                continue;
            }
            String declaredGroup = inputGroup.apply(record);
            InputGroup<K> group = declaredGroup == null || declaredGroup.isBlank()
                    ? new InputGroup<>(null, from)
                    : new InputGroup<>(declaredGroup, null);
            boolean sourceExists = cache.computeIfAbsent(from, exists);
            Recipe<K> recipe = new Recipe<>(to, normalizeRecipeId(recipeId.apply(record)));
            recipeGroups.computeIfAbsent(recipe, ignored -> new HashMap<>())
                    .merge(group, sourceExists, Boolean::logicalOr);
        }

        Map<Recipe<K>, Boolean> complete = new HashMap<>();
        // Example: target T with unnamed source A and sources B and C in group g, where B is
        // missing, gives groups {A: true, g: true}, so the recipe is complete when T exists; if A
        // were missing, its group is false and all three routes are hidden.
        recipeGroups.forEach((recipe, groups) -> complete.put(recipe,
                cache.computeIfAbsent(recipe.target(), exists)
                        && groups.values().stream().allMatch(Boolean::booleanValue)));

        List<R> result = new ArrayList<>();
        for (R record : records) {
            Recipe<K> recipe = new Recipe<>(target.apply(record), normalizeRecipeId(recipeId.apply(record)));
            // Continuing the example, A and C are kept and B is dropped, because each record's own
            // source must exist even when its group is satisfied.
            if (Boolean.TRUE.equals(complete.get(recipe))
                    && Boolean.TRUE.equals(cache.get(source.apply(record)))) {
                result.add(record);
            }
        }
        return List.copyOf(result);
    }

    private static String normalizeRecipeId(String recipeId) {
        return recipeId == null || recipeId.isBlank() ? "" : recipeId;
    }

    private record Recipe<K>(K target, String recipeId) {
    }

    private record InputGroup<K>(String name, K unnamedSource) {
    }
}
