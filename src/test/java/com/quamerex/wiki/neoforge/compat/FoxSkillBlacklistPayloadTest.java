/*
 * Unit-tests the blacklist payload's constructor and stream codec without starting a game. It
 * covers round trips, the count range up to 8192, the 256-character id limit, the half-mebibyte
 * total, ids that do not parse, duplicates, and the copy held by the payload. raw() writes buffers
 * in the encoder's layout by hand, so the decoder's limits can be fed data the constructor would
 * refuse.
 */
package com.quamerex.wiki.neoforge.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class FoxSkillBlacklistPayloadTest {
    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer());
    }

    /** A buffer holding count, then the given strings, as the encoder writes them. */
    private static RegistryFriendlyByteBuf raw(int count, String... ids) {
        RegistryFriendlyByteBuf buffer = buffer();
        buffer.writeVarInt(count);
        for (String id : ids) {
            buffer.writeUtf(id, 1024);
        }
        return buffer;
    }

    private static FoxSkillBlacklistPayload decode(RegistryFriendlyByteBuf buffer) {
        return FoxSkillBlacklistPayload.STREAM_CODEC.decode(buffer);
    }

    private static FoxSkillBlacklistPayload roundTrip(FoxSkillBlacklistPayload payload) {
        RegistryFriendlyByteBuf buffer = buffer();
        FoxSkillBlacklistPayload.STREAM_CODEC.encode(buffer, payload);
        return decode(buffer);
    }

    /** count ids of 64 characters each. */
    private static Set<ResourceLocation> ids(int count) {
        Set<ResourceLocation> ids = new HashSet<>();
        for (int i = 0; i < count; i++) {
            ids.add(ResourceLocation.tryParse("t:" + "%062d".formatted(i)));
        }
        return ids;
    }

    @Test
    void skillsSurviveARoundTrip() {
        FoxSkillBlacklistPayload payload = new FoxSkillBlacklistPayload(
                Set.of(ResourceLocation.tryParse("t:a"), ResourceLocation.tryParse("other:deep/path")));
        assertEquals(payload, roundTrip(payload));
    }

    @ParameterizedTest
    @ValueSource(ints = {8193, -1})
    void countOutOfRangeIsRejectedBeforeAnyIdIsRead(int count) {
        RegistryFriendlyByteBuf buffer = raw(count, "t:a");
        assertThrows(DecoderException.class, () -> decode(buffer));
        // Four bytes remain: the one-byte length of "t:a" and its three characters. So the count
        // was read and rejected before any id was touched. The count of 8193 takes two bytes and
        // -1 takes five.
        assertEquals(4, buffer.source().readableBytes());
    }

    @Test
    void idOverTwoHundredFiftySixCharactersIsRejected() {
        // Two plus 255 makes a 257-character id, one past the limit. The constructor and the
        // decoder each reject it, with different exception types.
        String id = "t:" + "a".repeat(255);
        assertThrows(IllegalArgumentException.class,
                () -> new FoxSkillBlacklistPayload(Set.of(ResourceLocation.tryParse(id))));
        assertThrows(DecoderException.class, () -> decode(raw(1, id)));
    }

    @Test
    void totalLengthIsLimitedToHalfAMebibyte() {
        // 8192 ids of 64 characters total 524288 characters, exactly half a mebibyte, which is
        // still accepted.
        Set<ResourceLocation> full = ids(8192);
        assertEquals(full, roundTrip(new FoxSkillBlacklistPayload(full)).skills());

        Set<ResourceLocation> over = ids(8191);
        // The added id is "t:" plus 63 characters, 65 long, which lifts the total to 524289, one
        // over the limit.
        over.add(ResourceLocation.tryParse("t:" + "b".repeat(63)));
        assertThrows(IllegalArgumentException.class, () -> new FoxSkillBlacklistPayload(over));
        assertThrows(DecoderException.class,
                () -> decode(raw(over.size(), over.stream().map(ResourceLocation::toString).toArray(String[]::new))));
    }

    @Test
    void idThatDoesNotParseIsRejected() {
        // ResourceLocation accepts only lowercase namespaces and paths, so "T:A" does not parse.
        assertThrows(DecoderException.class, () -> decode(raw(1, "T:A")));
    }

    @Test
    void duplicateIdsCollapse() {
        // The count says two, but both entries are the same id, so the decoded set has one
        // element.
        assertEquals(Set.of(ResourceLocation.tryParse("t:a")), decode(raw(2, "t:a", "t:a")).skills());
    }

    @Test
    void constructedSetIsAnImmutableCopy() {
        // A mutable set is passed in, then changed afterwards. The payload keeps its own contents
        // and refuses to be cleared.
        Set<ResourceLocation> skills = new HashSet<>(Set.of(ResourceLocation.tryParse("t:a")));
        FoxSkillBlacklistPayload payload = new FoxSkillBlacklistPayload(skills);
        skills.add(ResourceLocation.tryParse("t:b"));
        assertEquals(Set.of(ResourceLocation.tryParse("t:a")), payload.skills());
        assertThrows(UnsupportedOperationException.class, () -> payload.skills().clear());
    }
}
