/*
 * Holds one request row for the tablet screen and carries it over the network. writeEntry and
 * readEntry must handle the fields in the same order, and STREAM_CODEC pairs the two. LIST_CODEC
 * builds on STREAM_CODEC for whole row lists, which are capped at MonitorSnapshot.MAX_ROWS.
 */
package ca.syvovan.mass.monitor;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One request as the monitor shows it: what is wanted, who ordered it, and how much of it
 * has been supplied.
 */
public record MonitorEntry(
    ItemStack icon,
    Component name,
    Component requester,
    int requested,
    int supplied,
    long gameTime,
    boolean handled) {

    /** The outstanding quantity, never negative. */
    public int outstanding() {
        // Over-delivery clamps to zero: requested 10 and supplied 12 gives -2, which becomes 0.
        return Math.max(0, requested - supplied);
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, MonitorEntry> STREAM_CODEC =
        StreamCodec.of(MonitorEntry::writeEntry, MonitorEntry::readEntry);

    /**
     * A list longer than MAX_ROWS (128) is refused by the length-limited list codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<MonitorEntry>> LIST_CODEC =
        STREAM_CODEC.apply(ByteBufCodecs.list(MonitorSnapshot.MAX_ROWS));

    /**
     * The fields are read in exactly the order writeEntry writes them.
     */
    private static MonitorEntry readEntry(RegistryFriendlyByteBuf buf) {
        final ItemStack icon = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        final Component name = ComponentSerialization.STREAM_CODEC.decode(buf);
        final Component requester = ComponentSerialization.STREAM_CODEC.decode(buf);
        final int requested = buf.readVarInt();
        final int supplied = buf.readVarInt();
        final long gameTime = buf.readVarLong();
        final boolean handled = buf.readBoolean();
        return new MonitorEntry(icon, name, requester, requested, supplied, gameTime, handled);
    }

    private static void writeEntry(RegistryFriendlyByteBuf buf, MonitorEntry entry) {
        // The optional codec lets an empty icon through, as from a shipment saved without an item.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, entry.icon());
        ComponentSerialization.STREAM_CODEC.encode(buf, entry.name());
        ComponentSerialization.STREAM_CODEC.encode(buf, entry.requester());
        buf.writeVarInt(entry.requested());
        buf.writeVarInt(entry.supplied());
        buf.writeVarLong(entry.gameTime());
        buf.writeBoolean(entry.handled());
    }
}
