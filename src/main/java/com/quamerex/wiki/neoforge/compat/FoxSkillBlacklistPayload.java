/*
 * Carries the set of disabled skill ids from server to client. The wire form is a VarInt count
 * followed by each id as a UTF string. Decoding applies the same limits as the compact
 * constructor: at most 8,192 ids, each at most 256 characters, 524,288 characters in total. Bad
 * input throws DecoderException on decode and IllegalArgumentException on construction.
 */
package com.quamerex.wiki.neoforge.compat;

import io.netty.handler.codec.DecoderException;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FoxSkillBlacklistPayload(Set<ResourceLocation> skills) implements CustomPacketPayload {
    private static final int MAX_SKILLS = 8_192;
    private static final int MAX_ID_LENGTH = 256;
    /**
     * 512 * 1024 = 524,288 characters summed over all ids. Since 8,192 ids of 256 characters would
     * total 2,097,152, this cap binds first for large sets.
     */
    private static final int MAX_TOTAL_LENGTH = 512 * 1024;

    public static final Type<FoxSkillBlacklistPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("quamerex_wiki", "skill_blacklist")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, FoxSkillBlacklistPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public FoxSkillBlacklistPayload decode(RegistryFriendlyByteBuf buffer) {
                    int count = buffer.readVarInt();
                    // The count is checked before any loop runs, so a negative or huge VarInt
                    // fails at once.
                    if (count < 0 || count > MAX_SKILLS) {
                        throw new DecoderException("Invalid wiki blacklist size");
                    }

                    Set<ResourceLocation> skills = new HashSet<>();
                    int totalLength = 0;
                    for (int i = 0; i < count; i++) {
                        String value = buffer.readUtf(MAX_ID_LENGTH);
                        // The total is checked after each id, so reading stops as soon as the cap
                        // is crossed.
                        totalLength += value.length();
                        if (totalLength > MAX_TOTAL_LENGTH) {
                            throw new DecoderException("Wiki blacklist payload too large");
                        }
                        // Text that does not parse as a resource location is treated as a
                        // malformed packet, not skipped.
                        ResourceLocation id = ResourceLocation.tryParse(value);
                        if (id == null) {
                            throw new DecoderException("Invalid wiki blacklist skill id");
                        }
                        // Duplicates collapse in the set, so the result can hold fewer ids than
                        // count.
                        skills.add(id);
                    }
                    return new FoxSkillBlacklistPayload(skills);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, FoxSkillBlacklistPayload payload) {
                    // The constructor has already bounded each id, so writeUtf never meets an id
                    // over the limit the decoder reads with.
                    buffer.writeVarInt(payload.skills.size());
                    for (ResourceLocation id : payload.skills) {
                        buffer.writeUtf(id.toString(), MAX_ID_LENGTH);
                    }
                }
            };

    public FoxSkillBlacklistPayload {
        if (skills.size() > MAX_SKILLS) {
            throw new IllegalArgumentException("Wiki blacklist contains too many skills");
        }

        int totalLength = 0;
        for (ResourceLocation id : skills) {
            int length = id.toString().length();
            if (length > MAX_ID_LENGTH) {
                throw new IllegalArgumentException("Wiki blacklist skill id too long");
            }
            totalLength += length;
            if (totalLength > MAX_TOTAL_LENGTH) {
                throw new IllegalArgumentException("Wiki blacklist payload too large");
            }
        }
        // Stored as an unmodifiable copy, so the set cannot change after validation.
        skills = Set.copyOf(skills);
    }

    @Override
    public Type<FoxSkillBlacklistPayload> type() {
        return TYPE;
    }
}
