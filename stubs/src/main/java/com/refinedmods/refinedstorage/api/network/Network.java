// Stand-in for Refined Storage's Network: a network with its components (a storage component here).
package com.refinedmods.refinedstorage.api.network;

import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import org.jetbrains.annotations.Nullable;

public class Network {
    private final StorageNetworkComponent storage = new StorageNetworkComponent();

    @Nullable
    public <T> T getComponent(Class<T> componentType) {
        return componentType.isInstance(storage) ? componentType.cast(storage) : null;
    }
}
