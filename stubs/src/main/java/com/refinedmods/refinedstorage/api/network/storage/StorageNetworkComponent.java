// Stand-in for Refined Storage's StorageNetworkComponent: the network's storage, real amounts by resource.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StorageNetworkComponent {
    private final Map<ResourceKey, Long> amounts = new LinkedHashMap<>();

    /**
     * Accepts any positive amount in full, whereas in Refined Storage the amount taken depends on
     * the storages attached to the network and their free space.
     */
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        if (amount <= 0) return 0;
        if (action == Action.EXECUTE) amounts.merge(resource, amount, Long::sum);
        return amount;
    }

    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long taken = Math.max(0, Math.min(amount, get(resource)));
        if (action == Action.EXECUTE && taken > 0) {
            if (taken == get(resource)) amounts.remove(resource); else amounts.merge(resource, -taken, Long::sum);
        }
        return taken;
    }

    public long get(ResourceKey resource) { return amounts.getOrDefault(resource, 0L); }

    public Collection<ResourceAmount> getAll() {
        List<ResourceAmount> out = new ArrayList<>();
        amounts.forEach((resource, amount) -> out.add(new ResourceAmount(resource, amount)));
        return out;
    }
}
