/*
 * Boots the game under Fabric and checks that the entrypoint wired up both the /foxwiki command,
 * which answers in chat, and the tick listener, which opens the screen on the following tick
 * rather than during the command.
 */
package com.quamerex.wiki.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricBootTest {
    @Test
    void theEntrypointRegistersTheCommandAndTheTickListener(@TempDir Path directory) throws Exception {
        TestGame game = TestGame.start("fabric", directory, Map.of());

        String command = game.run("/foxwiki");
        assertTrue(command.contains("[chat] Opening the skill wiki"), command);
        assertFalse(command.contains("[host] screen:"), command);

        String tick = game.run("tick");
        assertTrue(tick.contains("[host] screen: FoxWikiScreen"), tick);
    }
}
