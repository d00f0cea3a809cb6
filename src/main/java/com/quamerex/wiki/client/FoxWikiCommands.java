/*
 * Registers the client chat command foxwiki with Brigadier, generic over the command source so
 * that each loader passes its own source type with feedback and error callbacks. Without an
 * argument it queues the main wiki screen. With an argument it checks the text as a skill id and
 * queues that skill's page. Screens go through FoxWikiClientEvents.openNextTick rather than
 * opening at once, because the chat screen closes right after the command runs.
 */
package com.quamerex.wiki.client;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The client command /foxwiki [skill id], generic over each loader's command source.
 */
public final class FoxWikiCommands {
    private FoxWikiCommands() {
    }

    public static <S> void register(CommandDispatcher<S> dispatcher, BiConsumer<S, Component> feedback,
            BiConsumer<S, Component> error) {
        // The greedy string argument takes the rest of the line, spaces included, and it is
        // trimmed before parsing.
        dispatcher.register(LiteralArgumentBuilder.<S>literal("foxwiki")
                .executes(context -> {
                    FoxWikiClientEvents.openNextTick(new FoxWikiScreen());
                    feedback.accept(context.getSource(), Component.translatable("quamerex_wiki.command.open"));
                    return Command.SINGLE_SUCCESS;
                })
                .then(RequiredArgumentBuilder.<S, String>argument("skill", StringArgumentType.greedyString())
                        .executes(context -> openSkill(context.getSource(),
                                StringArgumentType.getString(context, "skill").trim(), feedback, error))));
    }

    /**
     * The skill must parse, be registered and have a page or routes; it need not be learned.
     */
    private static <S> int openSkill(S source, String value, BiConsumer<S, Component> feedback,
            BiConsumer<S, Component> error) {
        // tryParse returns null instead of throwing on malformed text, such as an id with a space
        // or an uppercase letter.
        ResourceLocation id = ResourceLocation.tryParse(value);
        // Each failed check reports through the error callback and returns 0, so the command does
        // not count as a success.
        if (id == null) {
            error.accept(source, Component.translatable("quamerex_wiki.command.invalid_id", value));
            return 0;
        }
        ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
        if (skill == null) {
            error.accept(source, Component.translatable("quamerex_wiki.command.unknown_skill", id.toString()));
            return 0;
        }
        // canOpen asks for a description or evolution routes; it never checks whether the player
        // has learned the skill.
        if (!FoxWikiData.canOpen(id)) {
            error.accept(source, Component.translatable("quamerex_wiki.command.no_page", id.toString()));
            return 0;
        }
        FoxWikiClientEvents.openNextTick(new FoxWikiScreen(skill));
        feedback.accept(source, Component.translatable("quamerex_wiki.command.open_skill", id.toString()));
        return Command.SINGLE_SUCCESS;
    }
}
