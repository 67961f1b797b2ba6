/*
 * Exposes one Refined Storage storage component as a NetworkStorage. Insert and extract both turn
 * the ItemStack template into an ItemResource, map the simulate flag to an Action, act as the
 * shared ACTOR, and clamp the long result to an int. Scan lists the distinct item types the
 * component reports. All calls read the two references captured at construction.
 */
package ca.syvovan.mass.storage.rs;

import ca.syvovan.mass.storage.NetworkStorage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * {@link NetworkStorage} backend for a Refined Storage network.
 *
 * <p>Bound to a {@link Network} + {@link StorageNetworkComponent} pair captured
 * at lookup time.
 */
public class RefinedStorageNetwork implements NetworkStorage {

    private final Network network;
    /**
     * The component that every insert, extract and scan call acts on; the network reference is
     * only checked by isValid.
     */
    private final StorageNetworkComponent storage;

    RefinedStorageNetwork(Network network, StorageNetworkComponent storage) {
        this.network = network;
        this.storage = storage;
    }

    @Override
    public String describe() {
        return "Refined Storage";
    }

    @Override
    public boolean isValid() {
        // Valid only while both captured references are set.
        return this.network != null && this.storage != null;
    }

    @Override
    public int extract(ItemStack template, int amount, boolean simulate) {
        // An empty template or a non-positive amount returns 0 without calling into storage.
        if (template.isEmpty() || amount <= 0) return 0;
        long extracted = this.storage.extract(
                ItemResource.ofItemStack(template),
                amount,
                simulate ? Action.SIMULATE : Action.EXECUTE,
                ACTOR);
        // The long result is capped at Integer.MAX_VALUE before the cast so it cannot wrap to a
        // negative count.
        return (int) Math.min(extracted, Integer.MAX_VALUE);
    }

    @Override
    public int insert(ItemStack template, int amount, boolean simulate) {
        if (template.isEmpty() || amount <= 0) return 0;
        long inserted = this.storage.insert(
                ItemResource.ofItemStack(template),
                amount,
                simulate ? Action.SIMULATE : Action.EXECUTE,
                ACTOR);
        return (int) Math.min(inserted, Integer.MAX_VALUE);
    }

    @Override
    public List<ItemStack> scan(Predicate<ItemStack> filter, int maxDistinct) {
        List<ItemStack> results = new ArrayList<>();
        for (ResourceAmount entry : this.storage.getAll()) {
            // Resources that are not ItemResource are skipped.
            if (!(entry.resource() instanceof ItemResource itemResource)) continue;
            // Each result is a one-item prototype of the type, so the entry's stored amount is not
            // reported.
            ItemStack proto = itemResource.toItemStack(1);
            if (proto.isEmpty()) continue;
            if (!filter.test(proto)) continue;
            results.add(proto);
            // Because the check comes after the add, a maxDistinct of 0 or less still returns up
            // to one stack.
            if (results.size() >= maxDistinct) break;
        }
        return results;
    }

    /**
     * {@link Actor} passed to every {@code insert}/{@code extract}; its constant
     * name identifies the bridge.
     */
    private static final Actor ACTOR = () -> "Colony Network Bridge";
}
