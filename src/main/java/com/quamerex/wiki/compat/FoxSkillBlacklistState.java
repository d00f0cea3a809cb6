package com.quamerex.wiki.compat;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * The client's copy of the skill ids that the server's blacklist disables. The revision moves
 * only when the set changes, so readers can rebuild lazily.
 */
public final class FoxSkillBlacklistState {
    private static Set<ResourceLocation> skills = Set.of();
    private static long revision;

    private FoxSkillBlacklistState() {
    }

    public static void update(Set<ResourceLocation> newSkills) {
        Set<ResourceLocation> copy = Set.copyOf(newSkills);
        if (!copy.equals(skills)) {
            skills = copy;
            revision++;
        }
    }

    public static void clear() {
        update(Set.of());
    }

    /**
     * Immutable, so callers may keep it.
     */
    public static Set<ResourceLocation> snapshot() {
        return skills;
    }

    public static long revision() {
        return revision;
    }
}
