/*
 * Network payload pairing a terminal position with a TerminalSnapshot. A composite codec writes
 * the position and then hands the snapshot to that type's own codec. On decode it reads both
 * values in the same order before calling the constructor.
 */
package ca.syvovan.mass.net;

import ca.syvovan.mass.terminal.TerminalSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TerminalSnapshotPayload(BlockPos terminal, TerminalSnapshot snapshot) implements CustomPacketPayload {
    public static final Type<TerminalSnapshotPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "terminal_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalSnapshotPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, TerminalSnapshotPayload::terminal,
                    TerminalSnapshot.STREAM_CODEC, TerminalSnapshotPayload::snapshot,
                    TerminalSnapshotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
