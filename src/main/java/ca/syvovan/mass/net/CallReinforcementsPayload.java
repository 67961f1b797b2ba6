/*
 * Carries a single bulletin-board position from client to server, where the handler answers only
 * if the board is still within reach.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent when the player calls for reinforcements from the bulletin board at {@code board}. */
public record CallReinforcementsPayload(BlockPos board) implements CustomPacketPayload {

    /**
     * The mass:call_reinforcements ID is what the registrar matches this payload by.
     */
    public static final Type<CallReinforcementsPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("mass", "call_reinforcements")
    );

    /**
     * The wire form is just the position, encoded and decoded with BlockPos's own codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CallReinforcementsPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, payload) -> BlockPos.STREAM_CODEC.encode(buf, payload.board()),
            buf -> new CallReinforcementsPayload(BlockPos.STREAM_CODEC.decode(buf))
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
