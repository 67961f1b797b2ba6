// Stand-in for MineColonies' farm: the farmer's position in its working spiral (mixin resets it).
package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

public class BuildingFarmer extends AbstractBuilding {
    private BlockPos workingOffset;
    private int cell = -1;
    private BlockPos prevPos;

    public BuildingFarmer(IColony colony, BlockPos pos) {
        super(colony, pos, ModBuildings.farmer.get());
    }

    public void setWorkingOffset(BlockPos workingOffset) { this.workingOffset = workingOffset; }

    public void setCell(int cell) { this.cell = cell; }

    public void setPrevPos(BlockPos prevPos) { this.prevPos = prevPos; }
}
