// Stand-in for Refined Storage's NetworkNodeContainerProvider: a block's node containers.
package com.refinedmods.refinedstorage.common.api.support.network;

import java.util.Set;

public interface NetworkNodeContainerProvider {
    Set<InWorldNetworkNodeContainer> getContainers();
}
