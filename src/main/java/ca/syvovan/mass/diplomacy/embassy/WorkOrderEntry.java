package ca.syvovan.mass.diplomacy.embassy;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One slot on the embassy orders board, in the form the screen draws it.
 *
 * <p>Every name is already resolved to a {@link Component} by the producer.
 *
 * @param id              order id
 * @param factionId       the faction
 * @param factionName     display name of the faction
 * @param title           the ask, already resolved
 * @param description     the pitch, already resolved
 * @param wanted          the item and exact count the order asks for
 * @param notoriety       the notoriety the faction gives back on delivery
 * @param reward          the item(s) the order pays
 * @param ticksLeft       game ticks left before the order lapses
 * @param inInventory     matching items the player is carrying
 * @param inWarehouse     matching items stored in the colony's warehouses
 * @param standing        the faction's notoriety at the moment this was built
 */
public record WorkOrderEntry(
        int id,
        String factionId,
        Component factionName,
        Component title,
        Component description,
        ItemStack wanted,
        int notoriety,
        ItemStack reward,
        long ticksLeft,
        int inInventory,
        int inWarehouse,
        int standing) {

    /** Hard cap on the list sent to the client. */
    public static final int MAX_ORDERS = 16;

    /**
     * The decoder reads the fields in exactly this order. Any field added, moved or re-typed must
     * change both sides together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkOrderEntry> STREAM_CODEC =
            StreamCodec.of(
                    (buf, e) -> {
                        buf.writeVarInt(e.id());
                        // Ids longer than 128 characters fail to encode, and the reader enforces
                        // the same limit.
                        buf.writeUtf(e.factionId(), 128);
                        ComponentSerialization.STREAM_CODEC.encode(buf, e.factionName());
                        ComponentSerialization.STREAM_CODEC.encode(buf, e.title());
                        ComponentSerialization.STREAM_CODEC.encode(buf, e.description());
                        // The optional codec lets an empty stack cross the wire for both wanted
                        // and reward.
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.wanted());
                        buf.writeVarInt(e.notoriety());
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.reward());
                        buf.writeVarLong(e.ticksLeft());
                        buf.writeVarInt(e.inInventory());
                        // inWarehouse is sent as a fixed four-byte int, not a VarInt. The reader
                        // uses readInt to match, and the two must stay paired.
                        buf.writeInt(e.inWarehouse());
                        buf.writeVarInt(e.standing());
                    },
                    buf -> new WorkOrderEntry(
                            buf.readVarInt(),
                            buf.readUtf(128),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                            buf.readVarInt(),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                            buf.readVarLong(),
                            buf.readVarInt(),
                            buf.readInt(),
                            buf.readVarInt()));

    /**
     * Lists with more than MAX_ORDERS entries fail to encode or decode, so the producer has to
     * trim to that size first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<WorkOrderEntry>> LIST_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ORDERS));

    /** The count the button is enabled against. */
    public int target() {
        // An empty wanted stack counts as 0, so both ready checks below are then true.
        return wanted.getCount();
    }

    public boolean readyFromInventory() {
        return inInventory >= target();
    }

    public boolean readyFromWarehouse() {
        return inWarehouse >= target();
    }
}
