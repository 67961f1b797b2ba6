/*
 * Network payload naming a block position and a visitor id, written and read in that fixed order
 * by a hand-built codec.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RecruitPayload(BlockPos board, int visitorId) implements CustomPacketPayload {
    public static final Type<RecruitPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "recruit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RecruitPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.board());
                        // The id goes out as a var-int, so ids from 0 to 127 take a single byte;
                        // the decoder must read it after the position or the fields misalign.
                        buf.writeVarInt(p.visitorId());
                    },
                    buf -> new RecruitPayload(BlockPos.STREAM_CODEC.decode(buf), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
