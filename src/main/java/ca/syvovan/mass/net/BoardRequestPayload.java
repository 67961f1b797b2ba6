package ca.syvovan.mass.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server for a fresh {@link BoardSnapshotPayload} of the board at {@code board}. Sent by
 * the open board screen; the first snapshot comes from right-clicking the block.
 */
public record BoardRequestPayload(BlockPos board) implements CustomPacketPayload {
    public static final Type<BoardRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "board_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BoardRequestPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, BoardRequestPayload::board, BoardRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
