// Stand-in for a player's server connection: the payload channels its client negotiated.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class ServerGamePacketListenerImpl {
    private final Set<ResourceLocation> channels;

    public ServerGamePacketListenerImpl(Set<ResourceLocation> channels) {
        this.channels = Set.copyOf(channels);
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.contains(type.id());
    }
}
