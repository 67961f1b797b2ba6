/*
 * Network payload naming a bridge position, with an int bit mask that selects which extra data
 * sections to include; the codec writes the position and then the mask as a var-int.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MonitorRequestPayload(GlobalPos bridge, int extras) implements CustomPacketPayload {
    /** Extras flag: include citizen data. */
    public static final int CITIZENS = 0x1;
    /** Extras flag: include build data. */
    public static final int BUILD = 0x2;

    public static final Type<MonitorRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "monitor_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MonitorRequestPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        GlobalPos.STREAM_CODEC.encode(buf, p.bridge());
                        // Flags combine with bitwise OR, so CITIZENS | BUILD gives 3, which still
                        // fits in one var-int byte; bits beyond the defined flags pass through the
                        // codec unchanged.
                        buf.writeVarInt(p.extras());
                    },
                    buf -> new MonitorRequestPayload(GlobalPos.STREAM_CODEC.decode(buf), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
