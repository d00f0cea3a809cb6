/*
 * Tests that item archive unlocks persist per player in a JSON file named with the player id. The
 * game starts without a player, and each test rejoins after writing the file. That way the first
 * tick after joining reads the file instead of state kept in memory.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInClient;

class FoxItemWikiUnlockStateTest {
    private static final String ENTRIES = """
            {"entries":[
             {"id":"ingot","item_id":"tensura:magisteel_ingot","category":{"en_us":"Materials"}},
             {"id":"relic","item_id":"tensura:old_relic","category":{"en_us":"Materials"}}
            ]}""";

    private static TestGame game;
    private static Path file;

    @TempDir
    static Path directory;

    @BeforeAll
    static void start() throws Exception {
        file = directory.resolve("config/quamerex_wiki/item_wiki_unlocked_" + StandInClient.PLAYER_ID + ".json");
        game = TestGame.start("fabric", directory, Map.of("wiki/item_descriptions.json", ENTRIES));
    }

    /**
     * True only when an entry with that id exists and is currently visible.
     */
    private static boolean visible(String id) {
        return FoxItemWikiData.getEntries().stream()
                .anyMatch(entry -> entry.id().equals(id) && FoxItemWikiUnlockState.isVisible(entry));
    }

    /** Joins as the player with the given unlock file; the first tick in the world reads it. */
    private static String rejoinWith(String json) throws Exception {
        // The tick after leaving runs with no player, which drops the loaded unlocks. The output
        // of both runs is returned so that callers can check it for failures.
        String output = game.run("leave", "tick");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return output + game.run("join", "tick");
    }

    @Test
    void anItemInTheInventoryStaysUnlockedAcrossSessions() throws Exception {
        rejoinWith("{}");
        assertFalse(visible("ingot"));

        // Giving the item and ticking must write its id to the file at once.
        game.run("give tensura:magisteel_ingot", "tick");
        assertTrue(Files.readString(file).contains("\"tensura:magisteel_ingot\""));

        // Removing the item keeps it unlocked. After leaving it is hidden, and rejoining reads it
        // back from the file.
        game.run("take tensura:magisteel_ingot", "tick");
        assertTrue(visible("ingot"));
        game.run("leave", "tick");
        assertFalse(visible("ingot"));
        game.run("join", "tick");
        assertTrue(visible("ingot"));
    }

    @Test
    void theSavedFileOfThePlayerIsRead() throws Exception {
        rejoinWith("{\"unlocked\":[\"tensura:old_relic\"]}");
        assertTrue(visible("relic"));
        assertFalse(visible("ingot"));
    }

    @Test
    void aBrokenFileGivesNoUnlocks() throws Exception {
        // A root array, a truncated object and an unlocked value that is an object must each give
        // no unlocks and print no failure.
        for (String json : new String[] {"[\"tensura:old_relic\"]", "{\"unlocked\":[\"tensura:old_relic\"",
                "{\"unlocked\":{\"id\":\"tensura:old_relic\"}}"}) {
            String output = rejoinWith(json);
            assertFalse(visible("relic"), json);
            assertFalse(output.contains("failed"), output);
        }
    }
}
