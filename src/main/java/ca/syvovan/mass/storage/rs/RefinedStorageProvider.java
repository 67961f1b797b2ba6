package ca.syvovan.mass.storage.rs;

import ca.syvovan.mass.storage.NetworkStorage;
import ca.syvovan.mass.storage.NetworkStorageProvider;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.common.api.support.network.AbstractNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Walks a {@link BlockEntity} to find an attached Refined Storage
 * {@link Network}. Accepts any {@link AbstractNetworkNodeContainerBlockEntity}
 * subclass.
 *
 * <p>Iterates each container in order and returns the first whose network
 * reports a non-null {@link StorageNetworkComponent}. Returns {@code null} for
 * any block entity that isn't a part of an RS network or whose network has no
 * storage component.
 */
public class RefinedStorageProvider implements NetworkStorageProvider {

    @Override
    @Nullable
    public NetworkStorage lookup(ServerLevel level, BlockPos pos, Direction face) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Anything other than a Refined Storage node container yields null. The face is not used.
        if (!(blockEntity instanceof AbstractNetworkNodeContainerBlockEntity<?> holder)) return null;

        // The first container whose network has a storage component wins, and later containers are
        // not checked.
        for (InWorldNetworkNodeContainer container : holder.getContainerProvider().getContainers()) {
            Network network = container.getNode().getNetwork();
            // A node that has no network yet is skipped, not treated as a failure.
            if (network == null) continue;
            StorageNetworkComponent storage = network.getComponent(StorageNetworkComponent.class);
            if (storage != null) {
                return new RefinedStorageNetwork(network, storage);
            }
        }
        return null;
    }
}
