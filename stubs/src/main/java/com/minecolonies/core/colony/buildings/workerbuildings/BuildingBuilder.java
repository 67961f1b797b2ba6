// Stand-in for MineColonies' builder's hut.
package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;

import net.minecraft.core.BlockPos;

public class BuildingBuilder extends AbstractBuildingStructureBuilder {
    public BuildingBuilder(IColony colony, BlockPos pos) {
        super(colony, pos, ModBuildings.builder.get());
    }
}
