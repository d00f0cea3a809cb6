// Stand-in for NeoForge's PayloadRegistrar: records each play-to-client payload's codec and
// handler, which PacketDistributor uses.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps only play-to-client payloads; NeoForge also registers play-to-server and bidirectional
 * ones.
 */
public final class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version, boolean optional) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();

    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration<>(codec, handler, version, optional));
        return this;
    }

    /**
     * Version and optional flag are stored but never compared; NeoForge checks them when a client
     * connects.
     */
    public static Registration<?> toClient(ResourceLocation id) {
        return TO_CLIENT.get(id);
    }

    /** The channels that a client with the same mods negotiates. */
    public static Set<ResourceLocation> channels() {
        return Set.copyOf(TO_CLIENT.keySet());
    }
}
