// Stand-in for AE2's KeyCounter: amounts by key, iterable as fastutil entries.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import java.util.Iterator;

public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEKey key) { return amounts.getLong(key); }

    /**
     * An amount that falls to zero or below drops its key at once, whereas AE2 keeps such entries
     * until they are cleared.
     */
    public void add(AEKey key, long amount) {
        long now = amounts.getLong(key) + amount;
        if (now <= 0) amounts.removeLong(key); else amounts.put(key, now);
    }

    public void remove(AEKey key, long amount) { add(key, -amount); }

    public int size() { return amounts.size(); }

    public boolean isEmpty() { return amounts.isEmpty(); }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() { return amounts.object2LongEntrySet().iterator(); }
}
