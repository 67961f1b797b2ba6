/*
 * Network payload carrying a board position, a contract id and an on/off flag, encoded field by
 * field in declaration order and decoded in the same sequence.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Deactivate ({@code activate=false}) or activate a contract. */
public record ToggleContractPayload(BlockPos board, ResourceLocation contract, boolean activate) implements CustomPacketPayload {
    public static final Type<ToggleContractPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "toggle_contract"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleContractPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.board());
                        // The id travels as its string form and is parsed back into a
                        // ResourceLocation on read.
                        buf.writeResourceLocation(p.contract());
                        // The flag costs one byte and comes last, so it is read only after the
                        // variable-length id string has been consumed.
                        buf.writeBoolean(p.activate());
                    },
                    buf -> new ToggleContractPayload(
                            BlockPos.STREAM_CODEC.decode(buf), buf.readResourceLocation(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
