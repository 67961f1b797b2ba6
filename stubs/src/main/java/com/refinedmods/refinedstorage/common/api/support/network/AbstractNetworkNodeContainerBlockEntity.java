// Stand-in for Refined Storage's AbstractNetworkNodeContainerBlockEntity: a block entity holding one network node.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractNetworkNodeContainerBlockEntity<T extends NetworkNode> extends BlockEntity implements NetworkNodeContainerProvider {
    private final InWorldNetworkNodeContainer container;

    protected AbstractNetworkNodeContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, T node) {
        super(type, pos, state);
        // The container only hands back the node: the connection handling, saving and network
        // joining that Refined Storage's block entity does are absent, so the node's network stays
        // unset until setNetwork is called.
        this.container = () -> node;
    }

    public NetworkNodeContainerProvider getContainerProvider() { return this; }

    @Override
    public Set<InWorldNetworkNodeContainer> getContainers() { return Set.of(container); }
}
