/*
 * Carries one trade contract row from the server to the town's trade tab. It uses a hand-written
 * stream codec that writes each field in a fixed order, plus a list codec capped at MAX. The
 * writer and reader lambdas must agree field by field, in both order and encoding. Adding or
 * reordering a record component means changing the record, the writer and the reader together, or
 * every later field is misread.
 */
package ca.syvovan.mass.diplomacy.trade;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One contract as the town's trade tab draws it.
 *
 * <p>All names arrive as resolved {@link Component}s, and the goods stay item
 * stacks so the tooltip works.
 */
public record ContractEntry(
        String id,
        Component factionName,
        Component title,
        ItemStack exportStack,
        ItemStack importStack,
        Component tierName,
        long interval,
        int upkeep,
        boolean active,
        boolean available,
        long nextRunIn,
        int runs,
        long exported,
        long imported,
        Component lastResult,
        int inWarehouse) {

    /** Hard cap on the list sent to the client. */
    public static final int MAX = 32;

    /**
     * The reader passes its values to the constructor in the same order the writer emits them. The
     * varint and varlong forms keep small numbers to a few bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ContractEntry> STREAM_CODEC =
            StreamCodec.of(
                    (buf, c) -> {
                        // Both sides cap the id at 128 characters; a longer id makes encoding fail
                        // rather than be cut short.
                        buf.writeUtf(c.id(), 128);
                        ComponentSerialization.STREAM_CODEC.encode(buf, c.factionName());
                        ComponentSerialization.STREAM_CODEC.encode(buf, c.title());
                        // The optional stack codec accepts an empty stack, so a contract with an
                        // empty export or import still encodes.
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, c.exportStack());
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, c.importStack());
                        ComponentSerialization.STREAM_CODEC.encode(buf, c.tierName());
                        // Negative longs take the full varlong width, so nextRunIn still works
                        // when negative, just at ten bytes.
                        buf.writeVarLong(c.interval());
                        buf.writeVarInt(c.upkeep());
                        buf.writeBoolean(c.active());
                        buf.writeBoolean(c.available());
                        buf.writeVarLong(c.nextRunIn());
                        buf.writeVarInt(c.runs());
                        buf.writeVarLong(c.exported());
                        buf.writeVarLong(c.imported());
                        ComponentSerialization.STREAM_CODEC.encode(buf, c.lastResult());
                        buf.writeVarInt(c.inWarehouse());
                    },
                    buf -> new ContractEntry(
                            buf.readUtf(128),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            buf.readVarLong(),
                            buf.readVarInt(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readVarLong(),
                            buf.readVarInt(),
                            buf.readVarLong(),
                            buf.readVarLong(),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            buf.readVarInt()));

    /**
     * Encoding and decoding both fail on a list longer than MAX, so the producer must trim to 32
     * entries before sending.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ContractEntry>> LIST_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list(MAX));
}
