/*
 * Checks that an item data file cut off in the middle of an entry loads no entries and raises no
 * error. The game joins, opens the skill wiki through the command, then clicks where the item
 * archive tab is expected.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoxItemWikiDataTest {
    @TempDir
    static Path directory;

    @Test
    void aTruncatedDataFileOpensAnEmptyArchive() throws Exception {
        TestGame game = TestGame.start("fabric", directory,
                Map.of("wiki/item_descriptions.json", "{\"entries\":[{\"id\":\"ore\",\"item_id\":\"tensura:magic_ore\""));
        String output = game.run("join", "tick", "/foxwiki", "tick", "click 150 30");
        // The archive must still open, empty, and nothing printed may mention a failure.
        assertTrue(output.contains("screen: FoxItemWikiScreen"), output);
        assertFalse(output.contains("failed"), output);
        assertTrue(FoxItemWikiData.getEntries().isEmpty());
    }
}
