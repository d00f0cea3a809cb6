/*
 * Tests the skill list: which skills appear, their order by wiki name, unread markers, search, and
 * saving viewed skills to a per-player JSON file. The methods run in a fixed order because the
 * third one clears a marker and rewrites the file. The first two read the markers as seeded. Setup
 * marks glutton as already viewed before the game starts.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.quamerex.wiki.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInClient;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FoxWikiSkillListTest {
    @TempDir
    static Path directory;
    static TestGame game;
    static Path viewed;

    @BeforeAll
    static void start() throws Exception {
        // The viewed file carries the player id in its name. It is written before start so the
        // game begins with glutton already read.
        viewed = directory.resolve("config/quamerex_wiki/skill_wiki_viewed_" + StandInClient.PLAYER_ID + ".json");
        Files.createDirectories(viewed.getParent());
        Files.writeString(viewed, "{\"viewed\": [\"tensura:glutton\"]}");
        // Wiki names sort differently from the skills' own names and ids; plain has a name but no page.
        Map<String, String> lang = new HashMap<>(Map.of("tensura.skill.glutton", "Beelzebub",
                "quamerex_wiki.skill.tensura.plain.name", "Plain Page"));
        // The array holds pairs of id and wiki name. The wiki names are chosen so that their
        // alphabetical order differs from the order of the ids and of the registered names.
        String[] names = {"alpha", "Wrath", "beta", "Sloth", "delta", "Pride", "epsilon", "Lust", "gamma", "Envy",
                "glutton", "Gluttony", "sage", "Great Sage"};
        // Stepping by two reads each pair. Every id gets a name and a "Text." description, so each
        // has a page.
        for (int i = 0; i < names.length; i += 2) {
            lang.put("quamerex_wiki.skill.tensura." + names[i] + ".name", names[i + 1]);
            lang.put("quamerex_wiki.skill.tensura." + names[i] + ".description", "Text.");
        }
        game = TestGame.start("fabric", directory, Map.of("lang/en_us.json", new Gson().toJson(lang),
                "wiki/skill_evolutions.json",
                "{\"routes\": [{\"source\": \"tensura:sage\", \"target\": \"tensura:raphael\"}]}"));
        // Delta, Epsilon, Gamma, Glutton, Sage and Alpha list under their wiki names. Beta lists
        // as Sloth. Raphael lists through its route even though it has no lang entry. Plain does
        // not list at all. That makes eight rows.
        for (String name : List.of("Alpha", "Beta", "Delta", "Epsilon", "Gamma", "Glutton", "Plain", "Raphael",
                "Sage")) {
            game.run("skill tensura:" + name.toLowerCase() + " " + name, "learn tensura:" + name.toLowerCase());
        }
        game.run("join");
    }

    /** The list rows from the top, each followed by "*" when it has an unread marker. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (String line : game.run("screen").split("\n")) {
            // List row text is drawn at x 41. The quoted part runs from the first quote to the
            // closing quote at the end of the line.
            if (line.startsWith("  text 41,")) {
                rows.add(line.substring(line.indexOf('"') + 1, line.length() - 1));
            } else if (line.contains("quamerex_wiki:textures/gui/unread_marker.png")) {
                // The marker is drawn after its row's text, so it belongs to the last row
                // collected so far.
                rows.add(rows.removeLast() + "*");
            }
        }
        return rows;
    }

    @Test
    @Order(1)
    void listsOpenableSkillsByWikiNameAndScrolls() {
        game.run("/foxwiki", "tick");
        // Seven of the eight rows fit. Only Gluttony lacks the star, because the seeded file
        // already lists it as viewed.
        assertEquals(List.of("Envy*", "Gluttony", "Great Sage*", "Lust*", "Pride*", "Raphael*", "Sloth*"), rows());
        game.run("scroll 60 120 -1");
        // One wheel notch moves the list down by one row, bringing Wrath in and dropping Envy.
        assertEquals(List.of("Gluttony", "Great Sage*", "Lust*", "Pride*", "Raphael*", "Sloth*", "Wrath*"), rows());
    }

    @Test
    @Order(2)
    void searchMatchesWikiNameDisplayNameOrId() {
        // The cases match, in order: the wiki name ignoring case, the registered display name, and
        // a prefix of the id. The id tensura:epsilon lists as Lust.
        Map<String, List<String>> searches = Map.of("GREAT", List.of("Great Sage*"), "beelz", List.of("Gluttony"),
                "tensura:eps", List.of("Lust*"));
        searches.forEach((search, expected) -> {
            // Each search reopens the screen first, so no earlier text is left in the box at
            // 60,92.
            game.run("/foxwiki", "tick", "click 60 92", "type " + search);
            assertEquals(expected, rows(), search);
        });
    }

    @Test
    @Order(3)
    void clickingARowMarksItViewedAndSavesIt() throws Exception {
        // The second row of the scrolled list.
        game.run("/foxwiki", "tick", "scroll 60 120 -1", "click 40 118");
        assertEquals(List.of("Gluttony", "Great Sage", "Lust*", "Pride*", "Raphael*", "Sloth*", "Wrath*"), rows());
        // The saved array holds both ids, with the seeded glutton first.
        assertEquals("[\"tensura:glutton\",\"tensura:sage\"]",
                JsonParser.parseString(Files.readString(viewed)).getAsJsonObject().get("viewed").toString());
    }
}
