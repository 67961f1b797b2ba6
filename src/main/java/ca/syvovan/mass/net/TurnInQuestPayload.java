/*
 * Network payload naming a board position, a quest id and a skill value, written and read in that
 * order by a hand-written codec.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TurnInQuestPayload(BlockPos board, int questId, int skill) implements CustomPacketPayload {
    public static final Type<TurnInQuestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "turn_in_quest"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TurnInQuestPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.board());
                        buf.writeVarInt(p.questId());
                        // Unlike the id, skill is a fixed four-byte int, so every value, negatives
                        // included, costs exactly four bytes; the decoder must use readInt to
                        // match, because readVarInt here would misread the stream.
                        buf.writeInt(p.skill());
                    },
                    buf -> new TurnInQuestPayload(BlockPos.STREAM_CODEC.decode(buf),
                            buf.readVarInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
