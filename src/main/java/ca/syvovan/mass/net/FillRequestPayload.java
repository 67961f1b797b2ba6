/*
 * Network payload pairing a bridge position, including its dimension, with a citizen id; the codec
 * writes the position and then the id, and reads them back in that same order.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FillRequestPayload(GlobalPos bridge, int citizenId) implements CustomPacketPayload {
    public static final Type<FillRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "fill_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FillRequestPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        GlobalPos.STREAM_CODEC.encode(buf, p.bridge());
                        // Var-int encoding keeps small ids short: id 5 takes one byte, while any
                        // negative id always takes five.
                        buf.writeVarInt(p.citizenId());
                    },
                    buf -> new FillRequestPayload(GlobalPos.STREAM_CODEC.decode(buf), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
