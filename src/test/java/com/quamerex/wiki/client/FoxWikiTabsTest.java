/*
 * Checks the tab strips around the wiki screens. The top tabs switch between the skill and item
 * wikis. The right-hand tabs ask for a menu switch by index, except the third, which reopens the
 * skill wiki. With trbeyond marked present, the tab at x 284, y 150 is drawn from this mod's
 * texture. The tests run in order because the last one turns on a mod for the game they share.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Window 320x240: guiLeft 32, guiTop 38. Top tabs at y 22-37, skill x 40-123, item x 126-209;
 * right tabs at x 284-311, y 42 + i * 27.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FoxWikiTabsTest {
    @TempDir
    static Path directory;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("fabric", directory, Map.of());
    }

    private static String open() {
        return game.run("/foxwiki", "tick");
    }

    @Test
    @Order(1)
    void theTopTabsSwitchBetweenTheWikis() {
        open();
        // The point 41,22 lies on the skill tab, which is the screen already open, so the click is
        // passed on as not handled.
        String current = game.run("click 41 22");
        assertTrue(current.contains("[host] click not handled"), current);
        // The trailing 1 makes this a right click, which the item tab ignores.
        String right = game.run("click 208 37 1");
        assertTrue(right.contains("[host] click not handled"), right);
        assertFalse(right.contains("[host] screen:"), right);

        // The point 208,37 is the bottom-right corner of the item tab, so the tab's bounds include
        // both ends.
        String item = game.run("click 208 37");
        assertTrue(item.contains("[host] screen: FoxItemWikiScreen"), item);
        // The point 123,37 is the matching corner of the skill tab, which switches back.
        assertTrue(game.run("click 123 37").contains("[host] screen: FoxWikiScreen"));
    }

    @Test
    @Order(2)
    void theThirdRightTabIsTheWikisOwn() {
        open();
        game.run("click 208 30");
        // With tabs at y 42 + i * 27, i = 2 gives y 96. That tab reopens FoxWikiScreen without
        // asking for a menu switch.
        String wiki = game.run("click 284 96");
        assertTrue(wiki.contains("[host] screen: FoxWikiScreen"), wiki);
        assertFalse(wiki.contains("menu switch"), wiki);

        // The point 284,42 is tab i = 0, which asks for menu 4. The point 311,148 is the last
        // pixel row of tab i = 3 (y 123 to 148, 26 tall), which asks for menu 7. So the menu index
        // is i + 4.
        String out = game.run("click 284 42", "click 311 148");
        assertTrue(out.contains("[host] menu switch: 4"), out);
        assertTrue(out.contains("[host] menu switch: 7"), out);
    }

    @Test
    @Order(3)
    void trBeyondsTabIsReplaced() {
        game.run("mod trbeyond");
        open();
        String frame = game.run("screen");
        // Tab i = 4 sits at y 42 + 4 * 27 = 150. It is drawn from the wiki's own texture and still
        // asks for menu 8.
        assertTrue(frame.contains("blit 284,150 28x26 quamerex_wiki:textures/gui/trbeyond_tab.png"), frame);
        assertFalse(frame.contains("blit 284,150 28x26 tensura:"), frame);
        String out = game.run("click 284 150");
        assertTrue(out.contains("[host] menu switch: 8"), out);
    }
}
