/*
 * Packs a bridge position and its MonitorSnapshot into one custom packet payload, writing the
 * position before the snapshot and reading them back in that same order.
 */
package ca.syvovan.mass.net;

import ca.syvovan.mass.monitor.MonitorSnapshot;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The answer to a {@link MonitorRequestPayload}: the bridge's readout, in one piece.
 */
public record MonitorSnapshotPayload(GlobalPos bridge, MonitorSnapshot snapshot)
        implements CustomPacketPayload {

    /**
     * Identifies this payload by the id mass:monitor_snapshot; type() returns it.
     */
    public static final Type<MonitorSnapshotPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "monitor_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MonitorSnapshotPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // The write order must match the decode lambda, which reads the GlobalPos
                        // first; swapping either side would misread the bytes.
                        GlobalPos.STREAM_CODEC.encode(buf, payload.bridge());
                        MonitorSnapshot.STREAM_CODEC.encode(buf, payload.snapshot());
                    },
                    buf -> new MonitorSnapshotPayload(
                            GlobalPos.STREAM_CODEC.decode(buf), MonitorSnapshot.STREAM_CODEC.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
