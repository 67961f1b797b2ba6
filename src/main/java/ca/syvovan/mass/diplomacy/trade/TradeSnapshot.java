/*
 * Describes what the trade contract terminal shows and moves it as a network payload. The server
 * fills it in, and the stream codec writes the fields in a fixed order that decoding must read
 * back in the same order.
 */
package ca.syvovan.mass.diplomacy.trade;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;

/**
 * The trade contract terminal's view: a status line, the active contract count
 * and its limit, and one entry per contract.
 */
public record TradeSnapshot(boolean shown, Component status, int active, int maxActive,
                            List<ContractEntry> contracts) {

    /**
     * Sent when trading is switched off; shown is false, and the counts and contract list are
     * empty.
     */
    public static final TradeSnapshot HIDDEN =
            new TradeSnapshot(false, Component.empty(), 0, 0, List.of());

    public static final StreamCodec<RegistryFriendlyByteBuf, TradeSnapshot> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                // The encoder's field order must match the reader's order in the decoder lambda
                // below, or every later field is misread.
                buf.writeBoolean(s.shown);
                ComponentSerialization.STREAM_CODEC.encode(buf, s.status);
                // The counts are written as variable-length ints, so small values take fewer
                // bytes.
                buf.writeVarInt(s.active);
                buf.writeVarInt(s.maxActive);
                ContractEntry.LIST_CODEC.encode(buf, s.contracts);
            },
            buf -> new TradeSnapshot(buf.readBoolean(),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    buf.readVarInt(), buf.readVarInt(),
                    ContractEntry.LIST_CODEC.decode(buf)));
}
