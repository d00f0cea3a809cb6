// Stand-in for ManasCore's ManasSkillInstance: a skill as one player has learned it.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private final int mastery;

    public ManasSkillInstance(ManasSkill skill, int mastery) {
        this.skill = skill;
        this.mastery = mastery;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public MutableComponent getDisplayName() {
        return skill.getName();
    }

    public int getMastery() {
        return mastery;
    }
}
