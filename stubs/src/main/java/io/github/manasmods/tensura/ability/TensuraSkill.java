// Stand-in for the host mod's TensuraSkill: a skill with a coloured display name.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.network.chat.MutableComponent;

public class TensuraSkill extends ManasSkill {
    private final MutableComponent coloredName;

    public TensuraSkill(MutableComponent coloredName) {
        this.coloredName = coloredName;
    }

    public MutableComponent getColoredName() {
        return coloredName == null ? null : coloredName.copy();
    }
}
