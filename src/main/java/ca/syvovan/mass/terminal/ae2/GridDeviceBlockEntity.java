/*
 * Base block entity for devices on an AE2 grid that builds the device's main grid node and reports
 * its status. Subclasses supply the item shown for the node and its idle power draw. The node is
 * flagged as needing a channel. Each node state change marks the entity for update, so the block's
 * ONLINE state can follow logicalOnline. network() wraps the level, node and grid only when all of
 * them are present and the node is online.
 */
package ca.syvovan.mass.terminal.ae2;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import ca.syvovan.mass.storage.ae2.AppliedEnergisticsNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class GridDeviceBlockEntity extends AENetworkedBlockEntity {
    protected GridDeviceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract ItemLike deviceItem();
    protected abstract double idlePower();

    @Override
    protected IManagedGridNode createMainNode() { return super.createMainNode().setVisualRepresentation(deviceItem()).setIdlePowerUsage(idlePower()).setFlags(GridFlags.REQUIRE_CHANNEL); }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State state) { super.onMainNodeStateChanged(state); markForUpdate(); }

    public boolean logicalOnline() { return getMainNode().isOnline(); }

    @Nullable
    public ServerLevel serverLevel() { return level instanceof ServerLevel serverLevel ? serverLevel : null; }

    @Nullable
    protected AppliedEnergisticsNetwork network() {
        var level = serverLevel();
        var node = getMainNode().getNode();
        var grid = getMainNode().getGrid();
        // Returns null unless every part is present and the node is online, so callers must check
        // for null. Each call builds a new wrapper.
        if (level == null || node == null || grid == null || !getMainNode().isOnline())
            return null;
        return new AppliedEnergisticsNetwork(level, node, grid);
    }
}
