/*
 * Keeps one completed delivery: the item sample, an optional display name, the requester, the
 * supplied and requested counts, and the game time. save writes these fields under fixed NBT keys
 * and load rebuilds a shipment from those same keys. toEntry turns a shipment into a monitor row
 * that is marked handled.
 */
package ca.syvovan.mass.engine;

import ca.syvovan.mass.monitor.MonitorEntry;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A completed delivery — one row in the monitor's history. */
public record Shipment(ItemStack sample,
                       String name,
                       String requester,
                       int supplied,
                       int requested,
                       long gameTime) {

    private static final String TAG_ITEM = "item";
    private static final String TAG_NAME = "name";
    private static final String TAG_REQUESTER = "requester";
    private static final String TAG_SUPPLIED = "supplied";
    private static final String TAG_REQUESTED = "requested";
    private static final String TAG_TIME = "time";

    /** Converts to a {@link MonitorEntry} for display; a shipment is always a fulfilled request. */
    public MonitorEntry toEntry() {
        // MonitorEntry takes requested before supplied, the reverse of this record's order. An
        // empty name falls back to the item's hover name.
        return new MonitorEntry(
                sample,
                name.isEmpty() ? sample.getHoverName() : Component.literal(name),
                Component.literal(requester),
                requested,
                supplied,
                gameTime,
                true);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        final CompoundTag tag = new CompoundTag();
        // An empty sample writes no item key, so load finds nothing under that key and restores
        // ItemStack.EMPTY.
        if (!sample.isEmpty()) {
            tag.put(TAG_ITEM, sample.saveOptional(registries));
        }
        tag.putString(TAG_NAME, name);
        tag.putString(TAG_REQUESTER, requester);
        tag.putInt(TAG_SUPPLIED, supplied);
        tag.putInt(TAG_REQUESTED, requested);
        tag.putLong(TAG_TIME, gameTime);
        return tag;
    }

    public static Shipment load(HolderLookup.Provider registries, CompoundTag tag) {
        // Missing keys come back as the CompoundTag defaults: an empty string, 0 or 0L.
        return new Shipment(
                tag.contains(TAG_ITEM) ? ItemStack.parseOptional(registries, tag.getCompound(TAG_ITEM)) : ItemStack.EMPTY,
                tag.getString(TAG_NAME),
                tag.getString(TAG_REQUESTER),
                tag.getInt(TAG_SUPPLIED),
                tag.getInt(TAG_REQUESTED),
                tag.getLong(TAG_TIME));
    }
}
