/*
 * Holds the most recent Shipment records in a deque, newest at the head, 48 at most. push adds at
 * the head and trims from the tail, entries maps each shipment to a MonitorEntry in that order,
 * and save and load carry the deque through an NBT list without changing the order.
 */
package ca.syvovan.mass.engine;

import ca.syvovan.mass.monitor.MonitorEntry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A fixed-size record of recently delivered orders; newest first. */
public class ShipmentHistory
{
    public static final String TAG_HISTORY = "history";

    private static final int CAPACITY = 48;

    private final Deque<Shipment> shipments = new ArrayDeque<>();

    public void push(final Shipment shipment)
    {
        this.shipments.addFirst(shipment);
        // With 48 held, a 49th push removes the oldest, so the size stays at 48.
        while (this.shipments.size() > CAPACITY)
        {
            this.shipments.removeLast();
        }
    }

    /** Newest first, ready for the monitor screen. */
    public List<MonitorEntry> entries()
    {
        final List<MonitorEntry> entries = new ArrayList<>(this.shipments.size());
        for (final Shipment shipment : this.shipments)
        {
            entries.add(shipment.toEntry());
        }
        return entries;
    }

    public int size()
    {
        return this.shipments.size();
    }

    public void clear()
    {
        this.shipments.clear();
    }

    public ListTag save(final HolderLookup.Provider registries)
    {
        final ListTag list = new ListTag();
        for (final Shipment shipment : this.shipments)
        {
            list.add(shipment.save(registries));
        }
        return list;
    }

    public void load(final HolderLookup.Provider registries, final ListTag list)
    {
        this.shipments.clear();
        for (final Tag element : list)
        {
            if (element instanceof CompoundTag tag)
            {
                // save wrote the head first, so appending at the tail gives back the same
                // newest-first order.
                this.shipments.addLast(Shipment.load(registries, tag));
            }
        }
    }
}
