/*
 * Hooks shared client code into Fabric at client start-up: a handler that runs at the end of each
 * client tick, and the shared commands.
 */
package com.quamerex.wiki.fabric;

import com.quamerex.wiki.client.FoxWikiClientEvents;
import com.quamerex.wiki.client.FoxWikiCommands;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class FoxWikiFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(FoxWikiClientEvents::onClientTick);
        // Fabric's sendFeedback and sendError are passed as method references, so the shared
        // command code reports results and errors through Fabric's command source.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                FoxWikiCommands.register(
                        dispatcher,
                        FabricClientCommandSource::sendFeedback,
                        FabricClientCommandSource::sendError
                )
        );
    }
}
