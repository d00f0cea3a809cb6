/*
 * Client-side listeners on the game event bus. Each post-tick passes the client instance to the
 * shared tick handler, command registration routes feedback through the command source, and
 * logging out clears the cached skill blacklist. register must run once, before these events fire.
 */
package com.quamerex.wiki.neoforge.client;

import com.quamerex.wiki.client.FoxWikiClientEvents;
import com.quamerex.wiki.client.FoxWikiCommands;
import com.quamerex.wiki.compat.FoxSkillBlacklistState;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class FoxWikiNeoForgeClient {
    private FoxWikiNeoForgeClient() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(FoxWikiNeoForgeClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(FoxWikiNeoForgeClient::onRegisterClientCommands);
        NeoForge.EVENT_BUS.addListener(FoxWikiNeoForgeClient::onLoggingOut);
    }

    /**
     * Clearing here stops a blacklist received from one server from lingering after disconnecting
     * and joining another.
     */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        FoxSkillBlacklistState.clear();
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        FoxWikiClientEvents.onClientTick(Minecraft.getInstance());
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Success messages go to the source with the broadcast-to-admins flag set to false.
        // Failures use the source's own sendFailure.
        FoxWikiCommands.register(
                event.getDispatcher(),
                (source, message) -> source.sendSuccess(() -> message, false),
                CommandSourceStack::sendFailure
        );
    }
}
