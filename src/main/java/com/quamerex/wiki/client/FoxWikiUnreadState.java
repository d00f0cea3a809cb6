package com.quamerex.wiki.client;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side record of which skill wiki pages the current player has viewed. Like
 * FoxItemWikiUnlockState, it holds one player at a time in static state and is stored as JSON per
 * player UUID. A learned skill that the wiki can open and that was never viewed is unread.
 */
public final class FoxWikiUnreadState {
    private static final Set<ResourceLocation> viewedSkillIds = new HashSet<>();
    private static final Set<ResourceLocation> learnedWikiSkillIds = new HashSet<>();

    private static UUID loadedPlayerId;
    private static boolean loaded;

    private FoxWikiUnreadState() {
    }

    /**
     * Loads the player's viewed pages when the player changes and notes which learned skills the
     * wiki can open. A null player drops all loaded state.
     */
    public static void observeLearnedWikiSkills(Player player) {
        if (player == null) {
            loaded = false;
            loadedPlayerId = null;
            viewedSkillIds.clear();
            learnedWikiSkillIds.clear();
            return;
        }
        ensureLoaded(player);
        learnedWikiSkillIds.clear();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (FoxWikiData.canOpen(instance.getSkillId())) {
                learnedWikiSkillIds.add(instance.getSkillId());
            }
        }
    }

    public static boolean isUnread(ResourceLocation id) {
        return learnedWikiSkillIds.contains(id) && !viewedSkillIds.contains(id);
    }

    /**
     * Writes the file only when the id was not viewed before, and only once a player is loaded.
     */
    public static void markViewed(ResourceLocation id) {
        if (id != null && loaded && viewedSkillIds.add(id)) {
            save();
        }
    }

    private static void ensureLoaded(Player player) {
        UUID playerId = player.getUUID();
        if (loaded && Objects.equals(loadedPlayerId, playerId)) {
            return;
        }
        // Marked loaded before reading, so a missing or unreadable file is not read again.
        loaded = true;
        loadedPlayerId = playerId;
        viewedSkillIds.clear();

        FoxItemWikiUnlockState.readIdSet(statePath(playerId), "viewed", viewedSkillIds);
    }

    private static void save() {
        // A failed write is dropped; the page stays read for this session.
        FoxItemWikiUnlockState.writeIdSet(statePath(loadedPlayerId), "viewed", viewedSkillIds);
    }

    /**
     * Example: config/quamerex_wiki/skill_wiki_viewed_&lt;uuid&gt;.json under the game directory.
     */
    private static Path statePath(UUID playerId) {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("quamerex_wiki")
                .resolve("skill_wiki_viewed_" + playerId + ".json");
    }
}
