/*
 * Keeps a running total of amounts promised under each request key, plus the latest request
 * details for that key. record adds to a key's total and, past 512 keys, drops the least recently
 * updated one, while promised reads a total back. retireCompleted pushes each key that is no
 * longer open into a ShipmentHistory once but keeps it in the map, so its amount still counts
 * until expire removes it by age. save and load turn the map into an NBT list of compounds, one
 * per key, and back.
 */
package ca.syvovan.mass.engine;

import ca.syvovan.mass.BridgeConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * What we have already promised away, by request key.
 */
public class PromiseLedger
{
    public static final String TAG_PROMISES = "promises";

    /**
     * record keeps to this cap by evicting one entry whenever an insert pushes the count past it.
     */
    private static final int MAX_ENTRIES = 512;

    private static final String TAG_KEY = "key";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_UPDATED = "updated";
    private static final String TAG_REQUESTED = "requested";
    private static final String TAG_NAME = "name";
    private static final String TAG_REQUESTER = "requester";
    private static final String TAG_ITEM = "item";
    private static final String TAG_RETIRED = "retired";

    private final Map<String, Promise> promises = new HashMap<>();

    /**
     * amount adds up across record calls, while the other fields hold only the latest call's
     * values.
     */
    private static final class Promise
    {
        private int amount;
        private long updatedAt;
        private int requested;
        private String name = "";
        private String requester = "";
        private ItemStack sample = ItemStack.EMPTY;
        /** Already pushed into the shipment history. */
        private boolean retired;

        private Shipment toShipment()
        {
            return new Shipment(this.sample, this.name, this.requester, this.amount, this.requested, this.updatedAt);
        }
    }

    /**
     * Returns 0 for a key never recorded, or one since expired, evicted or cleared.
     */
    public int promised(final String key)
    {
        final Promise promise = this.promises.get(key);
        return promise == null ? 0 : promise.amount;
    }

    /** Adds to anything already promised under this key. */
    public void record(
        final String key,
        final int amount,
        final long gameTime,
        final ItemStack sample,
        final String name,
        final String requester,
        final int requested)
    {
        // A zero or negative amount changes nothing, including the timestamp, so it cannot keep an
        // old key from expiring.
        if (amount <= 0)
        {
            return;
        }

        final Promise promise = this.promises.computeIfAbsent(key, k -> new Promise());
        // Recording 5 and then 3 under one key gives promised() == 8, while name, requester,
        // requested and timestamp take the second call's values.
        promise.amount += amount;
        promise.updatedAt = gameTime;
        promise.requested = requested;
        promise.name = name;
        promise.requester = requester;
        // New delivery, new entry in the monitor.
        promise.retired = false;
        // An empty sample keeps the earlier one, so a key keeps showing the first item it was
        // given.
        if (!sample.isEmpty())
        {
            promise.sample = sample.copyWithCount(1);
        }

        // Each call adds at most one key, so one eviction is enough to bring the size back to the
        // cap.
        if (this.promises.size() > MAX_ENTRIES)
        {
            this.evictOldest();
        }
    }

    /**
     * Entries that are not on the open list any more have been delivered: retire them into the monitor
     * history.
     */
    public void retireCompleted(final Set<String> openKeys, final ShipmentHistory history)
    {
        // Each entry is pushed at most once, because it is flagged before the push and only a
        // later record call clears the flag again.
        for (final Map.Entry<String, Promise> entry : this.promises.entrySet())
        {
            final Promise promise = entry.getValue();
            if (promise.retired || openKeys.contains(entry.getKey()))
            {
                continue;
            }

            promise.retired = true;
            history.push(promise.toShipment());
        }
    }

    /** Drop anything older than the configured expiry, or stamped later than the current game time. */
    public void expire(final long gameTime)
    {
        final long maxAge = BridgeConfig.PROMISE_EXPIRY_TICKS.get();
        final Iterator<Map.Entry<String, Promise>> iterator = this.promises.entrySet().iterator();

        while (iterator.hasNext())
        {
            final Promise promise = iterator.next().getValue();
            // With an expiry of 1200 ticks and updatedAt 1000, the entry is kept through game time
            // 2200 and dropped at 2201; an entry stamped later than the current game time is
            // dropped at once.
            if (gameTime - promise.updatedAt > maxAge || promise.updatedAt > gameTime)
            {
                iterator.remove();
            }
        }
    }

    private void evictOldest()
    {
        // Linear scan for the smallest updatedAt; the strict less-than keeps the first of any tied
        // entries in HashMap order, and the map is never empty here because record has just
        // inserted.
        String oldestKey = null;
        long oldest = Long.MAX_VALUE;

        for (final Map.Entry<String, Promise> entry : this.promises.entrySet())
        {
            if (entry.getValue().updatedAt < oldest)
            {
                oldest = entry.getValue().updatedAt;
                oldestKey = entry.getKey();
            }
        }

        if (oldestKey != null)
        {
            this.promises.remove(oldestKey);
        }
    }

    public int size()
    {
        return this.promises.size();
    }

    public void clear()
    {
        this.promises.clear();
    }

    public ListTag save(final HolderLookup.Provider registries)
    {
        final ListTag list = new ListTag();

        for (final Map.Entry<String, Promise> entry : this.promises.entrySet())
        {
            final Promise promise = entry.getValue();
            final CompoundTag tag = new CompoundTag();
            tag.putString(TAG_KEY, entry.getKey());
            tag.putInt(TAG_AMOUNT, promise.amount);
            tag.putLong(TAG_UPDATED, promise.updatedAt);
            tag.putInt(TAG_REQUESTED, promise.requested);
            tag.putString(TAG_NAME, promise.name);
            tag.putString(TAG_REQUESTER, promise.requester);
            tag.putBoolean(TAG_RETIRED, promise.retired);
            // The item tag is left out when there is no sample, and load reads a missing tag back
            // as EMPTY.
            if (!promise.sample.isEmpty())
            {
                tag.put(TAG_ITEM, promise.sample.saveOptional(registries));
            }
            list.add(tag);
        }

        return list;
    }

    public void load(final HolderLookup.Provider registries, final ListTag list)
    {
        // Replaces the whole ledger rather than merging into it.
        this.promises.clear();

        for (final Tag element : list)
        {
            if (!(element instanceof CompoundTag tag))
            {
                continue;
            }

            final Promise promise = new Promise();
            // Missing fields read as 0, an empty string or false through the CompoundTag getters.
            promise.amount = tag.getInt(TAG_AMOUNT);
            promise.updatedAt = tag.getLong(TAG_UPDATED);
            promise.requested = tag.getInt(TAG_REQUESTED);
            promise.name = tag.getString(TAG_NAME);
            promise.requester = tag.getString(TAG_REQUESTER);
            promise.retired = tag.getBoolean(TAG_RETIRED);
            promise.sample = tag.contains(TAG_ITEM) ? ItemStack.parseOptional(registries, tag.getCompound(TAG_ITEM)) : ItemStack.EMPTY;
            // If the list repeats a key, the later compound overwrites the earlier one.
            this.promises.put(tag.getString(TAG_KEY), promise);
        }
    }
}
