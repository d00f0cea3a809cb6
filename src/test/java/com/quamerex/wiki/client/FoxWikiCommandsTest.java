/*
 * Checks the /foxwiki command with an id argument. A good id prints a chat line at once and opens
 * the screen only on the next tick. Whitespace around the id is trimmed. Each kind of bad id gets
 * its own chat error and opens nothing. The shared game gives test:fire a wiki name and
 * description through the lang file and leaves test:blank without either.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoxWikiCommandsTest {
    @TempDir
    static Path directory;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // The lang entry names the page "Fire Wiki", which differs from the registered name
        // "Fire", so the assertions below can tell which source the title came from.
        game = TestGame.start("fabric", directory, Map.of("lang/en_us.json", """
                {
                  "quamerex_wiki.skill.test.fire.name": "Fire Wiki",
                  "quamerex_wiki.skill.test.fire.description": "Burns things."
                }
                """));
        game.run("join", "skill test:fire Fire", "skill test:blank Blank");
    }

    @Test
    void opensAtAnUnlearnedSkillOnTheNextTick() {
        // The command output must hold only the chat line; the screen itself opens later.
        String command = game.run("/foxwiki test:fire");
        assertTrue(command.contains("[chat] Opening the wiki at test:fire"), command);
        assertFalse(command.contains("[host] screen:"), command);

        // The queued opening happens on this tick, and the page shows the wiki name and
        // description rather than the registered name.
        String tick = game.run("tick");
        assertTrue(tick.contains("[host] screen: FoxWikiScreen"), tick);
        List<String> texts = game.texts();
        assertTrue(texts.contains("Fire Wiki"), texts.toString());
        assertTrue(texts.contains("Burns things."), texts.toString());
    }

    @Test
    void theIdIsTrimmed() {
        String command = game.run("/foxwiki  test:fire ");
        assertTrue(command.contains("[chat] Opening the wiki at test:fire"), command);
        assertTrue(game.run("tick").contains("[host] screen: FoxWikiScreen"));
    }

    @Test
    void badIdsPrintAnErrorAndOpenNothing() {
        // The three ids fail at three different stages: one is not an id at all, one parses but is
        // not registered, and one is registered but has no wiki text.
        String out = game.run("/foxwiki Not An Id", "tick", "/foxwiki test:nothing", "tick",
                "/foxwiki test:blank", "tick");
        assertTrue(out.contains("[chat] error: Not a skill id: Not An Id"), out);
        assertTrue(out.contains("[chat] error: No skill is registered as test:nothing"), out);
        assertTrue(out.contains("[chat] error: The wiki has no page for test:blank"), out);
        assertFalse(out.contains("Opening"), out);
        assertFalse(out.contains("FoxWikiScreen"), out);
    }
}
