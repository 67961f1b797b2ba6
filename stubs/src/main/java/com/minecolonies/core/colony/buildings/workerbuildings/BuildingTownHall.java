// Stand-in for MineColonies' town hall building.
package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.buildings.workerbuildings.ITownHall;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

public class BuildingTownHall extends AbstractBuilding implements ITownHall {
    public BuildingTownHall(IColony colony, BlockPos pos) {
        super(colony, pos, ModBuildings.townHall.get());
    }
}
