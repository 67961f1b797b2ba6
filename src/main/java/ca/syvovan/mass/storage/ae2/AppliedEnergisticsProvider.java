package ca.syvovan.mass.storage.ae2;

import appeng.api.AECapabilities;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;

import ca.syvovan.mass.storage.NetworkStorage;
import ca.syvovan.mass.storage.NetworkStorageProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the ME network behind a block: any AE2 grid node host (cable, interface, drive...) whose
 * node on the given face belongs to a grid.
 */
public class AppliedEnergisticsProvider implements NetworkStorageProvider {

    @Override
    @Nullable
    public NetworkStorage lookup(ServerLevel level, BlockPos target, Direction facing) {
        IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, target, null);
        if (host == null) {
            return null;
        }
        // The node on the face toward the bridge; a cable part on another side does not count.
        IGridNode node = host.getGridNode(facing);
        IGrid grid = node == null ? null : node.getGrid();
        if (grid == null) {
            return null;
        }
        return new AppliedEnergisticsNetwork(level, node, grid);
    }
}
