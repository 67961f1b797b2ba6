package ca.syvovan.mass.net;

import ca.syvovan.mass.board.BoardSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The answer to a {@link BoardRequestPayload} (or to right-clicking the board): the board's
 * position and everything its screen shows.
 */
public record BoardSnapshotPayload(BlockPos board, BoardSnapshot snapshot) implements CustomPacketPayload {
    public static final Type<BoardSnapshotPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "board_snapshot"));

    /**
     * Board position first, then the snapshot through its own codec, in constructor order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BoardSnapshotPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, BoardSnapshotPayload::board,
                    BoardSnapshot.STREAM_CODEC, BoardSnapshotPayload::snapshot,
                    BoardSnapshotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
