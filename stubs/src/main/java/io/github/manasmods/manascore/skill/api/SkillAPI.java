// Stand-in for ManasCore's SkillAPI: the skill registry and each player's learned skills.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class SkillAPI {
    private static final Registrar<ManasSkill> REGISTRY = new Registrar<>();
    private static final Map<UUID, Skills> STORAGE = new HashMap<>();

    private SkillAPI() {
    }

    public static Registrar<ManasSkill> getSkillRegistry() {
        return REGISTRY;
    }

    public static Skills getSkillsFrom(Player player) {
        return STORAGE.computeIfAbsent(player.getUUID(), ignored -> new Skills());
    }
}
