/*
 * Tests the item archive screen against one game that is started and joined once for the whole
 * class, so every test reopens the screen through open() and reads the texts of a drawn frame.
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

class FoxItemWikiScreenTest {
    /**
     * The axe entry has only zh and en keys and the ghost entry has no id. The first four entries
     * share the Schematics category, which also carries a zh_cn name in the sword entry.
     */
    private static final String ENTRIES = """
            {"entries":[
             {"id":"sword","item_id":"tensura:plan_sword","name":{"en_us":"Sword Plan"},
              "description":{"en_us":"A blade."},"category":{"en_us":"Schematics","zh_cn":"图纸"}},
             {"id":"shield","item_id":"tensura:plan_shield","name":{"en_us":"Shield Plan"},
              "category":{"en_us":"Schematics"}},
             {"id":"axe","item_id":"tensura:plan_axe","name":{"zh":"斧图纸"},"category":{"en":"Schematics"}},
             {"item_id":"tensura:plan_ghost","name":{"en_us":"Ghost Plan"},"category":{"en_us":"Schematics"}},
             {"id":"ore","item_id":"tensura:magic_ore","name":{"en_us":"Magic Ore","zh_cn":"魔矿"},
              "category":{"en_us":"Materials"}}
            ]}""";

    private static TestGame game;

    @TempDir
    static Path directory;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("fabric", directory, Map.of("wiki/item_descriptions.json", ENTRIES));
        game.run("join");
    }

    /**
     * Queues the skill wiki, ticks so that it opens, then clicks the item archive tab. Each click
     * builds a new archive screen before the extra lines run.
     */
    private static List<String> open(String... lines) {
        game.run("/foxwiki", "tick", "click 150 30");
        game.run(lines);
        return game.texts();
    }

    @Test
    void schematicsSitInACollapsedGroupAndOtherEntriesNeedAnUnlock() {
        List<String> texts = open();
        assertTrue(texts.containsAll(List.of("Schematics", "▶")), texts.toString());
        assertFalse(texts.contains("Sword Plan") || texts.contains("Magic Ore"), texts.toString());

        // The click at 60 110 lands on the Schematics header and expands it.
        texts = open("click 60 110");
        assertTrue(texts.containsAll(List.of("▼", "Sword Plan", "Shield Plan")), texts.toString());

        // Magic Ore sits outside the group and shows only once the ore has been in the inventory.
        game.run("give tensura:magic_ore", "tick");
        texts = game.texts();
        assertTrue(texts.contains("Magic Ore"), texts.toString());
    }

    @Test
    void searchingForcesTheGroupOpen() {
        List<String> texts = open("click 60 92", "type shield");
        // After the click at 60 92, typing must open the group without its header being clicked
        // and keep only the matching rows.
        assertTrue(texts.containsAll(List.of("▼", "Shield Plan")), texts.toString());
        assertFalse(texts.contains("Sword Plan"), texts.toString());
    }

    @Test
    void selectingARowShowsItsDescription() {
        // The row at y 122 is the first one under the header, Sword Plan.
        List<String> texts = open("click 60 110", "click 60 122");
        assertTrue(texts.contains("A blade."), texts.toString());
    }

    @Test
    void entriesWithoutIdAreSkippedAndTextFallsBackBetweenLanguages() {
        List<String> texts = open("click 60 110");
        assertTrue(texts.contains("斧图纸"), texts.toString());
        assertFalse(texts.contains("Ghost Plan"), texts.toString());

        game.run("lang zh_cn");
        texts = open("click 60 110");
        // English is restored before the assertion, so a failed check does not leave the shared
        // game in Chinese.
        game.run("lang en_us");
        assertTrue(texts.containsAll(List.of("图纸", "Sword Plan")), texts.toString());
    }
}
