// Stand-in for Refined Storage's NetworkNode: a node, on a network once one is set.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.Network;
import org.jetbrains.annotations.Nullable;

public class NetworkNode {
    @Nullable private Network network;

    @Nullable
    public Network getNetwork() { return network; }

    public void setNetwork(@Nullable Network network) { this.network = network; }
}
