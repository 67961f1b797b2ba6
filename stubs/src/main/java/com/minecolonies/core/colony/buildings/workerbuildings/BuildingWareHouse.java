// Stand-in for MineColonies' warehouse building: its racks are its registered containers.
package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

public class BuildingWareHouse extends AbstractBuilding implements IWareHouse {
    public BuildingWareHouse(IColony colony, BlockPos pos) {
        super(colony, pos, ModBuildings.wareHouse.get());
    }

    @Override
    public AbstractTileEntityWareHouse getTileEntity() {
        return tileEntity instanceof AbstractTileEntityWareHouse warehouse ? warehouse : null;
    }
}
