/*
 * Tests loading of evolution routes from the pack's wiki/skill_evolutions.json. The game registers
 * skills t:a to t:e and t:goal once and never joins. load() rewrites the file, empties the
 * blacklist and reloads, so each test starts from its own routes with no blacklist.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quamerex.wiki.TestGame;
import com.quamerex.wiki.compat.FoxSkillBlacklistState;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoxSkillEvolutionDataTest {
    @TempDir
    static Path directory;
    private static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("fabric", directory, Map.of("wiki/skill_evolutions.json", "{}"));
        game.run("skill t:a", "skill t:b", "skill t:c", "skill t:d", "skill t:e", "skill t:goal");
    }

    private static void load(String json) {
        TestGame.writePack(directory, Map.of("wiki/skill_evolutions.json", json));
        FoxSkillBlacklistState.clear();
        FoxSkillEvolutionData.reload();
    }

    /**
     * The extra text is appended raw after the target, so it starts with a comma: route a to goal
     * with ,"input_group":"g" gives {"source":"t:a","target":"t:goal","input_group":"g"}.
     */
    private static String route(String source, String target, String extra) {
        return "{\"source\":\"t:" + source + "\",\"target\":\"t:" + target + "\"" + extra + "}";
    }

    private static String routes(String... routes) {
        return "{\"routes\":[" + String.join(",", routes) + "]}";
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("t", path);
    }

    private static List<String> sources(String target) {
        return FoxSkillEvolutionData.incoming(id(target)).stream()
                .map(route -> route.source().getPath()).toList();
    }

    @Test
    void routesNeedRegisteredSkillsAndLoadedRequiredMods() {
        load(routes(route("a", "b", ""), route("a", "ghost", ""), route("ghost", "c", ""),
                route("c", "d", ",\"required_mod\":\"extra_mod\"")));

        assertEquals(List.of(id("b")), FoxSkillEvolutionData.outgoing(id("a")).stream()
                .map(FoxSkillEvolutionData.Route::target).toList());
        // t:ghost is never registered, so both routes that touch it are dropped. t:c is left with
        // none, because its route to d needs extra_mod.
        assertFalse(FoxSkillEvolutionData.hasRoutes(id("ghost")));
        assertFalse(FoxSkillEvolutionData.hasRoutes(id("c")));

        // Marking the mod as loaded and reloading, without rewriting the file, brings back the
        // route from c to d.
        game.run("mod extra_mod");
        FoxSkillEvolutionData.reload();
        assertEquals(List.of("c"), sources("d"));
    }

    @Test
    void inputGroupsAndTheBlacklistDecideWhichInputsShow() {
        load(routes(route("a", "goal", ",\"input_group\":\"g\""), route("b", "goal", ",\"input_group\":\"g\""),
                route("c", "goal", "")));
        // a and b are alternatives in group g, while c is an ungrouped input and so is always
        // required.
        assertEquals(List.of("a", "b", "c"), sources("goal"));

        // Blacklisting one alternative keeps the other one and removes the blacklisted skill's own
        // routes.
        FoxSkillBlacklistState.update(Set.of(id("a")));
        assertEquals(List.of("b", "c"), sources("goal"));
        assertEquals(List.of(), FoxSkillEvolutionData.outgoing(id("a")));

        // Blacklisting the required c makes the recipe impossible, so every input route to goal is
        // dropped and b keeps no routes.
        FoxSkillBlacklistState.update(Set.of(id("c")));
        assertEquals(List.of(), sources("goal"));
        assertFalse(FoxSkillEvolutionData.hasRoutes(id("b")));

        FoxSkillBlacklistState.clear();
        assertEquals(List.of("a", "b", "c"), sources("goal"));
    }

    @Test
    void brokenEntriesAreSkippedAndTheRestLoad() {
        load(routes(route("a", "b", ""), "{\"source\":\"t:c\"}", "{\"target\":\"t:d\"}", route("e", "e", ""),
                "7", route("a", "b", ""), route("c", "d", "")));

        // An entry missing a source, one missing a target, a route from e to itself, a bare number
        // and a repeated route from a to b are all skipped. The valid routes load once each.
        assertEquals(List.of("a"), sources("b"));
        assertEquals(List.of("c"), sources("d"));
        assertFalse(FoxSkillEvolutionData.hasRoutes(id("e")));
    }

    @Test
    void aBrokenRootLoadsNoRoutesWithoutFailing() {
        for (String json : Arrays.asList("[" + route("a", "b", "") + "]", "{\"routes\":" + route("a", "b", "") + "}")) {
            // Valid routes are loaded first, so the check shows that a root array, or routes given
            // as a single object, clears them.
            load(routes(route("a", "b", "")));
            load(json);
            assertFalse(FoxSkillEvolutionData.hasRoutes(id("a")), json);
        }
    }
}
