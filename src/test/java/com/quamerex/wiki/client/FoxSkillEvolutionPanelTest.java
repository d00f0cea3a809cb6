/*
 * Drives a scripted client through the evolution panel and checks the drawn frame text for route
 * nodes, edge labels, paged tooltips, panning and closing. One game is started once for both
 * tests. Its routes file gives Raphael two recipes: a lone source, and recipe "b" whose two
 * sources share input group "g" and so are alternatives. Raphael also has one route out to Wisdom.
 * Fusion has an ungrouped source plus a group "h" of two. Frames come from the "screen" command,
 * and labels() pulls the edge labels out of them.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoxSkillEvolutionPanelTest {
    @TempDir
    static Path directory;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // The Gluttony route carries twenty description lines so that its tooltip needs two pages.
        // Rows sharing recipe_id "b" and input_group "g" form one recipe whose sources are
        // alternatives.
        String routes = """
                {"routes": [
                  {"source": "tensura:sage", "target": "tensura:raphael", "recipe_id": "a", "description": {"en_us": "Ascend"}},
                  {"source": "tensura:glutton", "target": "tensura:raphael", "recipe_id": "b", "input_group": "g",
                   "description": {"en_us": "L1\\nL2\\nL3\\nL4\\nL5\\nL6\\nL7\\nL8\\nL9\\nL10\\nL11\\nL12\\nL13\\nL14\\nL15\\nL16\\nL17\\nL18\\nL19\\nL20"}},
                  {"source": "tensura:envy", "target": "tensura:raphael", "recipe_id": "b", "input_group": "g"},
                  {"source": "tensura:raphael", "target": "tensura:wisdom"},
                  {"source": "tensura:ax", "target": "tensura:fusion"},
                  {"source": "tensura:bx", "target": "tensura:fusion", "input_group": "h"},
                  {"source": "tensura:cx", "target": "tensura:fusion", "input_group": "h"}
                ]}""";
        game = TestGame.start("fabric", directory, Map.of("wiki/skill_evolutions.json", routes));
        // Every skill named in the routes is registered, but only Raphael is learned, so it is the
        // row the wiki list offers. "join" runs last, once the skills exist.
        game.run("skill tensura:sage Great Sage", "skill tensura:glutton Gluttony", "skill tensura:envy Envy",
                "skill tensura:raphael Raphael", "skill tensura:wisdom Wisdom", "skill tensura:ax Ax",
                "skill tensura:bx Bx", "skill tensura:cx Cx", "skill tensura:fusion Fusion", "learn tensura:raphael", "join");
    }

    /** The recipe labels drawn on the edges. */
    private static List<String> labels(String frame) {
        // The dot does not match line breaks, so each match stays inside one frame line and yields
        // one label, in drawing order.
        return Pattern.compile("#FFD86A \"(.*)\"").matcher(frame).results().map(result -> result.group(1)).toList();
    }

    @Test
    void panelShowsRoutesToAndFromTheSkill() {
        // Chosen without a description, the panel opens by itself below the GUI moved up, fitted on the skill.
        game.run("/foxwiki", "tick", "click 40 105");
        String frame = game.run("screen");
        assertTrue(frame.contains("text 153,48 #55FFFF \"Raphael\"") && frame.contains("\"Wisdom\""), frame);
        assertFalse(frame.contains("\"Envy\""), frame);
        // Ten wheel notches down, over the panel, zoom out far enough that Raphael's sources come
        // into view. The mouse stays at 100,195 over the Raphael node, so its tooltip is in the
        // frame.
        frame = game.run("scroll 100 195 -10", "screen");
        assertTrue(frame.contains("\"Great Sage\"") && frame.contains("\"Envy\"") && frame.contains("\"Any route\""));
        // Recipe 1 has a single edge labelled "1". Both edges of recipe 2 are alternatives, so
        // each is labelled "2 or".
        assertEquals(List.of("1", "2 or", "2 or"), labels(frame));
        assertTrue(frame.contains("[Raphael, Route 1, Great Sage, Ascend, Route 2, (Gluttony or Envy), L1,"), frame);
        assertTrue(frame.contains(", L14, Page 1/2 (scroll)]"), frame);
        // Over a paged tooltip the wheel turns the page instead of zooming.
        frame = game.run("scroll 100 195 -1", "screen");
        assertTrue(frame.contains("[Raphael, L15, L16, L17, L18, L19, L20, Page 2/2 (scroll)]"), frame);
        // After the page turn the zoom is unchanged: Raphael's node label is still drawn at
        // 87,194.
        assertTrue(frame.contains("text 87,194 #FFFFFF \"Raphael\""), frame);
        // Dragging 30 pixels right pans the graph by the same amount, so the label moves from x 87
        // to 117 while y stays 194.
        frame = game.run("click 150 200", "drag 150 200 30 0", "release 180 200", "screen");
        assertTrue(frame.contains("text 117,194 #FFFFFF \"Raphael\""), frame);
        assertFalse(game.run("click 245 49", "screen").contains("Wisdom"));
        assertTrue(game.run("click 245 75", "screen").contains("Wisdom"));
        // Key 256 is Escape. The first press closes the panel, and the title drops back from y 48
        // to y 74 because the GUI is no longer moved up.
        frame = game.run("key 256", "screen");
        assertTrue(frame.contains("text 153,74 #55FFFF \"Raphael\"") && !frame.contains("Wisdom"), frame);
        // A second Escape, with the panel already shut, closes the screen itself.
        assertTrue(game.run("key 256").contains("[host] screen: none"));
    }

    @Test
    void oneRecipeWithAlternativesIsLabelledOrAndAllOf() {
        // The release at 130,196 leaves the mouse over the Fusion node, which is where the tooltip
        // below is anchored.
        game.run("/foxwiki tensura:fusion", "tick", "screen", "scroll 100 195 -10", "release 130 196");
        String frame = game.run("screen");
        // Fusion has a single recipe, so its edges carry no numbers. Only the two grouped edges
        // from Bx and Cx get "or"; the edge from Ax has no label.
        assertEquals(List.of("or", "or"), labels(frame));
        // With one recipe every input is required, so the panel says "All of" rather than "Any
        // route". The tooltip joins the inputs with "+" and puts the alternatives in parentheses.
        assertTrue(frame.contains("\"All of\"") && !frame.contains("Any route"), frame);
        assertTrue(frame.contains("tooltip 130,196 [Fusion, Ax + (Bx or Cx)]"), frame);
    }
}
