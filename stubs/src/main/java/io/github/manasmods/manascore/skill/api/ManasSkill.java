// Stand-in for ManasCore's ManasSkill: a registered skill type.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class ManasSkill {
    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getId(this);
    }

    /** The translated name, under the key "namespace.skill.path". */
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id.getNamespace() + ".skill." + id.getPath());
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }
}
