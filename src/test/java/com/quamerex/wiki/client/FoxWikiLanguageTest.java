/*
 * Checks that wiki text follows the game language. Lang files from a resource pack and from the
 * mod are merged key by key. Where the chosen language has a key it wins; otherwise the English
 * text fills the gap, including for a language with no file at all. The pack file is written
 * before the game starts so that it is present when the game loads its resources.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoxWikiLanguageTest {
    @TempDir
    static Path directory;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // A pack sorted before "test": "test" overrides its name, its description still counts.
        Path base = directory.resolve("resourcepacks/base/assets/quamerex_wiki/lang/en_us.json");
        // The pack folders must exist before the file is written, and the file must exist before
        // TestGame.start loads resources.
        Files.createDirectories(base.getParent());
        Files.writeString(base, "{\"quamerex_wiki.skill.tensura.glutton.name\": \"Old Gluttony\","
                + " \"quamerex_wiki.skill.tensura.glutton.description\": \"Eats all.\"}");
        // The pack's lang files sit on the same paths as the mod's own.
        game = TestGame.start("fabric", directory, Map.of(
                "lang/en_us.json", """
                        {"quamerex_wiki.skill.tensura.sage.name": "Great Sage",
                         "quamerex_wiki.skill.tensura.sage.description": "Sees all.",
                         "quamerex_wiki.skill.tensura.glutton.name": "Gluttony"}""",
                "lang/zh_cn.json", """
                        {"quamerex_wiki.skill.tensura.sage.name": "大贤者",
                         "quamerex_wiki.skill.tensura.sage.description": "解析一切。"}"""));
        // Both skills are learned so that both appear as list rows, and the "tick" opens the
        // screen queued by /foxwiki.
        game.run("skill tensura:sage Sage", "skill tensura:glutton Glutton", "learn tensura:sage",
                "learn tensura:glutton", "join", "/foxwiki", "tick");
    }

    @Test
    void textFollowsTheGameLanguageWithEnglishFallback() {
        // Rows: Gluttony, then the sage in either language.
        game.run("click 40 118");
        assertTrue(game.texts().containsAll(List.of("Skill Wiki", "Gluttony", "Great Sage", "Sees all.")));
        // Under zh_cn the screen title and the sage's name and text switch to Chinese. Gluttony
        // has no Chinese entry, so it keeps its English name.
        game.run("lang zh_cn");
        List<String> chinese = game.texts();
        assertTrue(chinese.containsAll(List.of("技能介绍", "Gluttony", "大贤者", "解析一切。")), chinese.toString());
        assertFalse(chinese.contains("Skill Wiki") || chinese.contains("Great Sage"), chinese.toString());
        // Selecting Gluttony at y 105 shows the description that only the base pack supplies,
        // while the name stays "Gluttony" from the mod's file.
        game.run("click 40 105");
        List<String> fallback = game.texts();
        assertTrue(fallback.contains("Eats all.") && !fallback.contains("Old Gluttony"), fallback.toString());
        // No ja_jp file exists, so every string falls back to English.
        game.run("lang ja_jp", "click 40 118");
        assertTrue(game.texts().containsAll(List.of("Skill Wiki", "Great Sage", "Sees all.")));
    }
}
