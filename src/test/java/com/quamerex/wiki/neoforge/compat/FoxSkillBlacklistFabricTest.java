/*
 * Sets up the NeoForge blacklist conditions, with the disabling mod marked present and t:b
 * blacklisted, but under Fabric. It then checks that no network message is sent and that the route
 * panel from t:a still shows Beta and Gamma.
 */
package com.quamerex.wiki.neoforge.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoxSkillBlacklistFabricTest {
    @TempDir
    Path directory;

    @Test
    void onFabricTheServerBlacklistIsNeverApplied() throws Exception {
        TestGame game = TestGame.start("fabric", directory, Map.of(
                "wiki/skill_evolutions.json",
                "{\"routes\":[{\"source\":\"t:a\",\"target\":\"t:b\"},{\"source\":\"t:b\",\"target\":\"t:c\"}]}",
                "lang/en_us.json", "{\"quamerex_wiki.skill.t.a.description\":\"First.\","
                        + "\"quamerex_wiki.skill.t.b.name\":\"Beta\",\"quamerex_wiki.skill.t.c.name\":\"Gamma\"}"));
        // "tick 20" lets one whole blacklist polling interval pass. The click at 245,75 then shows
        // the routes out of t:a, where a blacklist would have hidden Beta.
        String output = game.run("skill t:a", "skill t:b", "skill t:c", "learn t:a", "mod tensura_skill_disabled",
                "blacklist t:b", "join", "/foxwiki t:a", "tick 20", "click 245 75");
        assertFalse(output.contains("[network]"));
        assertTrue(game.texts().containsAll(Set.of("Beta", "Gamma")));
    }
}
