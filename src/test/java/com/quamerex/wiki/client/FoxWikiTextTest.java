/*
 * Checks how a page's description is laid out. Selecting a skill shows its title and text. The
 * text scrolls by whole lines and cannot run past its end. A skill without wiki text shows a
 * placeholder. Heading labels in English or Chinese text become bracketed headings, with blank
 * rows between sections. description() rebuilds the drawn text from the y positions in a frame.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.quamerex.wiki.TestGame;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoxWikiTextTest {
    /**
     * Matches any text drawn at x 153, capturing its y position and its string.
     */
    private static final Pattern LINE = Pattern.compile("text 153,(\\d+) #\\w+ \"(.*)\"");

    @TempDir
    static Path directory;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // Escaped line breaks ("\\n", "\\r\\n") count like real ones.
        String english = "\\nIntro: plain\\r\\nActive: Scan.\\nPassive-On: Calm.\n\\nNote：Rest.\\n-Active: dash"
                + "\\nUsage:Tap.\\nRatio: 1:2";
        // The Chinese headings repeat words, put spaces around a hyphen and use full-width colons.
        // One section is joined by a bare "n" with no backslash.
        String chinese = "主动-主动：冲刺。\\n被动 - 再生被动：回复\\n主动-按下-冲刺：冲刺：向前\\n被动：常驻被动：免疫"
                + "\\n模式：[模式]切换\\n效果：无\\n结束。n[被动]常驻";
        String lang = new Gson().toJson(Map.of(
                "quamerex_wiki.skill.tensura.sage.name", "Great Sage",
                "quamerex_wiki.skill.tensura.sage.description", "One.\\nTwo.\\nThree.",
                "quamerex_wiki.skill.tensura.english.description", english,
                "quamerex_wiki.skill.tensura.chinese.description", chinese));
        game = TestGame.start("fabric", directory, Map.of("lang/en_us.json", lang, "wiki/skill_evolutions.json",
                "{\"routes\": [{\"source\": \"tensura:wisdom\", \"target\": \"tensura:raphael\"}]}"));
        // Each skill is registered with its id in capitals as its display name. Only raphael and
        // wisdom have no lang text; raphael takes part in the route.
        for (String id : new String[] {"sage", "raphael", "wisdom", "english", "chinese"}) {
            game.run("skill tensura:" + id + " " + id.toUpperCase());
        }
        // Only sage and raphael are learned, so the list holds exactly those two rows.
        game.run("learn tensura:sage", "learn tensura:raphael", "join");
    }

    /** The description lines drawn below the title, one a row, with empty rows as empty lines. */
    private static String description() {
        TreeMap<Integer, String> rows = new TreeMap<>();
        Matcher matcher = LINE.matcher(game.run("screen"));
        while (matcher.find()) {
            // Description rows start at y 97 and are 7 pixels apart. For example, y 104 maps to
            // row 1 and y 111 to row 2, while anything above 97, such as the title, is skipped.
            if (Integer.parseInt(matcher.group(1)) >= 97) {
                rows.put((Integer.parseInt(matcher.group(1)) - 97) / 7, matcher.group(2));
            }
        }
        StringBuilder text = new StringBuilder();
        // Row numbers that drew nothing become empty lines. An empty map yields "" because the
        // loop does not run.
        for (int row = 0; !rows.isEmpty() && row <= rows.lastKey(); row++) {
            text.append(row == 0 ? "" : "\n").append(rows.getOrDefault(row, ""));
        }
        return text.toString();
    }

    @Test
    void selectionShowsTitleAndScrollableTextOrThePlaceholder() {
        game.run("/foxwiki", "tick");
        // Nothing is selected right after opening, so no description rows are drawn.
        assertEquals("", description());
        // Rows: Great Sage, RAPHAEL (routes only).
        game.run("click 40 105");
        assertTrue(game.run("screen").contains("text 174,74 #55FFFF \"Great Sage\""));
        assertEquals("One.\nTwo.\nThree.", description());
        // One notch over the text scrolls it by one line.
        game.run("scroll 200 120 -1");
        assertEquals("Two.\nThree.", description());
        // A hundred notches clamp at the last line, offset 2. One notch back up then gives offset
        // 1 again.
        game.run("scroll 200 120 -100", "screen", "scroll 200 120 1");
        assertEquals("Two.\nThree.", description());
        // Clicking the same row again resets the scroll to the top.
        game.run("click 40 105");
        assertEquals("One.\nTwo.\nThree.", description());
        game.run("click 40 118");
        // RAPHAEL has a route but no description, so the placeholder is shown, wrapped over two
        // lines.
        assertTrue(game.texts().containsAll(List.of("RAPHAEL", "This page has not", "been written yet.")));
    }

    @Test
    void englishModeLinesAreBracketedAndSeparated() {
        game.run("/foxwiki tensura:english", "tick");
        // The leading break is dropped. The doubled break before Note leaves a single blank row.
        // Active, Passive-On, Note and Usage become bracketed headings whatever their colon style.
        // Intro, Ratio and the dash-led Active line stay as written.
        assertEquals("Intro: plain\n[Active]Scan.\n\n[Passive-On]Calm.\n\n[Note]Rest.\n-Active: dash\n\n[Usage]Tap."
                + "\nRatio: 1:2", description());
    }

    @Test
    void chineseHeadingsAreNormalised() {
        game.run("/foxwiki tensura:chinese", "tick");
        // Traced line by line: a repeated heading word is dropped, so "主动-主动" becomes "[主动]". The
        // spaces around the hyphen go, giving "[被动-再生]". The repeated "冲刺：" falls away. "[模式]"
        // already in brackets is kept once. "效果：无" stays plain. The bare "n" before "[被动]" is
        // treated as a break.
        assertEquals("[主动]冲刺。\n\n[被动-再生]回复\n\n[主动-按下-冲刺]向前\n\n[被动]免疫\n\n[模式]切换\n效果：无\n结束。\n\n[被动]常驻",
                description());
    }
}
