/*
 * Boots the game under NeoForge and checks that the mod class wires up the same command and tick
 * behaviour as under Fabric. The login listener sends the blacklist payload on join, and leaving
 * the world prints no failure.
 */
package com.quamerex.wiki.neoforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeBootTest {
    @Test
    void theModClassRegistersThePayloadTheServerAndTheClientListeners(@TempDir Path directory) throws Exception {
        TestGame game = TestGame.start("neoforge", directory, Map.of());

        String command = game.run("/foxwiki");
        assertTrue(command.contains("[chat] Opening the skill wiki"), command);
        assertFalse(command.contains("[host] screen:"), command);
        String tick = game.run("tick");
        assertTrue(tick.contains("[host] screen: FoxWikiScreen"), tick);

        // The login listener sends the (empty) list on the registered payload channel.
        String join = game.run("join");
        // The match ends right after the channel name, so it holds whatever byte count follows.
        assertTrue(join.contains("[network] quamerex_wiki:skill_blacklist: "), join);

        String leave = game.run("leave");
        assertTrue(leave.contains("[host] left the world"), leave);
        // No "failed" text in the leave output means none of the logout listeners reported an
        // error.
        assertFalse(leave.contains("failed"), leave);
    }
}
