/*
 * Network payload naming a board position, a work order id and a boolean fromWarehouse flag,
 * encoded and decoded in that field order by a hand-written codec.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TurnInWorkOrderPayload(BlockPos board, int orderId, boolean fromWarehouse) implements CustomPacketPayload {
    public static final Type<TurnInWorkOrderPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "turn_in_work_order"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TurnInWorkOrderPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.board());
                        buf.writeVarInt(p.orderId());
                        // The order id is a var-int, so 300, for example, takes two bytes, and the
                        // flag takes a single byte; the packet's length after the position
                        // therefore varies with the size of the id.
                        buf.writeBoolean(p.fromWarehouse());
                    },
                    buf -> new TurnInWorkOrderPayload(BlockPos.STREAM_CODEC.decode(buf),
                            buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
