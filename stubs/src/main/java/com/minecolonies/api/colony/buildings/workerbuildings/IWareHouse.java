// Stand-in for MineColonies' warehouse.
package com.minecolonies.api.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;

public interface IWareHouse extends IBuilding {
    @Override
    AbstractTileEntityWareHouse getTileEntity();
}
