// Stand-in for MineColonies' structure builder hut: its current work order and build progress.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.workorders.IBuilderWorkOrder;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;

import net.minecraft.core.BlockPos;

public abstract class AbstractBuildingStructureBuilder extends AbstractBuilding {
    private IBuilderWorkOrder workOrder;
    private Tuple<BlockPos, BuildingProgressStage> progress;

    protected AbstractBuildingStructureBuilder(IColony colony, BlockPos pos, BuildingEntry type) {
        super(colony, pos, type);
    }

    public IBuilderWorkOrder getWorkOrder() { return workOrder; }

    public void setWorkOrder(IBuilderWorkOrder workOrder) { this.workOrder = workOrder; }

    /** Where the build got to and in which stage, or null before it starts. */
    public Tuple<BlockPos, BuildingProgressStage> getProgress() { return progress; }

    public void setProgressPos(BlockPos pos, BuildingProgressStage stage) {
        progress = pos == null ? null : new Tuple<>(pos, stage);
    }
}
