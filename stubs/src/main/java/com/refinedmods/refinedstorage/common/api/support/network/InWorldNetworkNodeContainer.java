// Stand-in for Refined Storage's InWorldNetworkNodeContainer: holds a block's network node.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

@FunctionalInterface
public interface InWorldNetworkNodeContainer {
    NetworkNode getNode();
}
