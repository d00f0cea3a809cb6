// Stand-in for ManasCore's per-player skill storage.
package io.github.manasmods.manascore.skill.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Skills {
    private final Map<ResourceLocation, ManasSkillInstance> learned = new LinkedHashMap<>();

    public Collection<ManasSkillInstance> getLearnedSkills() {
        return List.copyOf(learned.values());
    }

    public void learnSkill(ManasSkillInstance instance) {
        learned.put(instance.getSkillId(), instance);
    }

    public boolean forgetSkill(ResourceLocation id) {
        return learned.remove(id) != null;
    }
}
