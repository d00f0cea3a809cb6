/*
 * Tests syncing the blacklist through the NeoForge integrated server. The list is sent on login
 * and polled every 20 ticks, with a send only when it changes. The client applies it to the route
 * panel and clears it on logout. Ids that do not parse are dropped. Events from a different server
 * instance are ignored. Setup registers a chain t:a to t:b to t:c and marks the disabling mod
 * present once for all tests.
 */
package com.quamerex.wiki.neoforge.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamerex.wiki.TestGame;
import com.quamerex.wiki.compat.FoxSkillBlacklistState;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test joins a fresh integrated server and leaves it afterwards. */
class FoxSkillBlacklistSyncTest {
    @TempDir
    static Path directory;
    private static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("neoforge", directory, Map.of(
                "wiki/skill_evolutions.json",
                "{\"routes\":[{\"source\":\"t:a\",\"target\":\"t:b\"},{\"source\":\"t:b\",\"target\":\"t:c\"}]}",
                "lang/en_us.json", "{\"quamerex_wiki.skill.t.a.name\":\"Alpha\",\"quamerex_wiki.skill.t.a.description\":\"First.\","
                        + "\"quamerex_wiki.skill.t.b.name\":\"Beta\",\"quamerex_wiki.skill.t.c.name\":\"Gamma\"}"));
        game.run("skill t:a", "skill t:b", "skill t:c", "learn t:a", "mod tensura_skill_disabled");
    }

    @AfterEach
    void leave() {
        game.run("leave");
    }

    @Test
    void blacklistIsSentOnLoginAndChangeAppliedOnTheClientAndClearedOnLogout() {
        // Five bytes are a one-byte count, a one-byte length and the three characters of "t:b". An
        // empty list, as sent below, takes only the one-byte count.
        assertTrue(game.run("blacklist t:b", "join").contains("skill_blacklist: 5 bytes to the client"));
        // The click at 245,75 shows the routes out of t:a, and with t:b blacklisted Beta is
        // absent.
        game.run("/foxwiki t:a", "tick", "click 245 75");
        assertFalse(game.texts().contains("Beta"));

        // "blacklist" with no ids empties the list, and the next poll sends the change.
        assertTrue(game.run("blacklist", "tick 20").contains("skill_blacklist: 1 bytes to the client"));
        game.run("click 245 75");
        assertTrue(game.texts().containsAll(Set.of("Beta", "Gamma")));

        // The panel is still open, so the next poll hides Beta again without another click.
        game.run("blacklist t:b", "tick 20");
        assertFalse(game.texts().contains("Beta"));

        // After leaving, the client's copy is cleared, so Beta shows again while no server is
        // joined.
        game.run("leave", "/foxwiki t:a", "tick", "click 245 75");
        assertTrue(game.texts().contains("Beta"));
    }

    @Test
    void serverPollsEveryTwentyTicksAndSendsOnlyChanges() {
        game.run("blacklist t:x", "join", "blacklist t:y");
        // Counting starts at the join: the change waits 19 ticks and goes out on the 20th. The
        // next 20 ticks bring no change and so no message.
        assertFalse(game.run("tick 19").contains("[network]"));
        assertTrue(game.run("tick").contains("[network]"));
        assertFalse(game.run("tick 20").contains("[network]"));
        game.run("blacklist t:z", "tick 19");
        assertTrue(game.run("tick").contains("[network]"));
    }

    @Test
    void idsThatDoNotParseAreDropped() {
        // "T:Bad" fails to parse and is dropped, while "t:ok" still reaches the client's snapshot.
        game.run("blacklist T:Bad t:ok", "join");
        assertEquals(Set.of(ResourceLocation.tryParse("t:ok")), FoxSkillBlacklistState.snapshot());
    }

    @Test
    void eventsForAnotherServerAreIgnored() {
        game.run("blacklist t:x", "join", "blacklist t:y");
        MinecraftServer other = new MinecraftServer();
        // Twenty ticks from another server do not trigger a poll of the joined server, so the
        // client still holds t:x.
        for (int i = 0; i < 20; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(other));
        }
        assertEquals(Set.of(ResourceLocation.tryParse("t:x")), FoxSkillBlacklistState.snapshot());
        // A stop event from that other server does not clear the state. The joined server's next
        // poll then delivers t:y.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(other));
        game.run("tick 20");
        assertEquals(Set.of(ResourceLocation.tryParse("t:y")), FoxSkillBlacklistState.snapshot());
    }
}
