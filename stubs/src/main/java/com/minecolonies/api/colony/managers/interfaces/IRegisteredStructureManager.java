// Stand-in for MineColonies' building manager.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.workerbuildings.ITownHall;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public interface IRegisteredStructureManager {
    Map<BlockPos, IBuilding> getBuildings();

    ITownHall getTownHall();

    List<IWareHouse> getWareHouses();
}
