package ca.syvovan.mass.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The mod-neutral view of whatever storage network this pod is paired with.
 */
public interface NetworkStorage {

    /** A short name for messages to the player, e.g. "Applied Energistics 2". */
    String describe();

    /** False when the network cannot currently be used. */
    boolean isValid();

    /** Takes items out of the network. Returns how many were (or, when simulating, would be) taken. */
    int extract(ItemStack prototype, int amount, boolean simulate);

    /** Puts items into the network. Returns how much actually fitted. */
    int insert(ItemStack prototype, int amount, boolean simulate);

    /**
     * Something that can <em>order</em> from this network, or {@code null} on a network that has no
     * notion of one.
     */
    @Nullable
    default NetworkCrafting crafting() {
        // Callers must handle null here: a network without ordering cannot be asked to craft at
        // all.
        return null;
    }

    /**
     * Up to {@code max} distinct item stacks (count 1 each) that match the filter.
     */
    List<ItemStack> scan(Predicate<ItemStack> filter, int max);

    /**
     * Units held of this exact item, or zero when there are none.
     * <p>
     * The default simulates an unbounded extraction; a network with a cheap exact lookup overrides
     * this.
     */
    default long count(ItemStack prototype) {
        // This is simulated, so nothing leaves the network. Because extract returns an int, this
        // default can never report more than Integer.MAX_VALUE.
        return extract(prototype, Integer.MAX_VALUE, true);
    }

    /**
     * Matching stacks, each carrying its network-wide count (capped at {@code Integer.MAX_VALUE});
     * stacks with nothing held are left out.
     */
    default List<ItemStack> tally(Predicate<ItemStack> filter, int max) {
        // scan already stops at max, so the result never holds more than max stacks. It may hold
        // fewer once keys with nothing held are dropped.
        List<ItemStack> keys = scan(filter, max);
        List<ItemStack> out = new ArrayList<>(keys.size());
        for (ItemStack key : keys) {
            long n = count(key);
            if (n > 0) {
                // This only clamps counts from an override. Example: 5,000,000,000 held becomes a
                // stack of 2,147,483,647.
                out.add(key.copyWithCount((int) Math.min(n, Integer.MAX_VALUE)));
            }
        }
        return out;
    }

    /** Does the network hold an active Architect's Cutter? */
    default boolean hasArchitectsCutter() {
        return false;
    }
}
