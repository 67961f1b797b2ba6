// Stand-in for MineColonies' building module.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;

public interface IBuildingModule {
    IBuildingModule setBuilding(IBuilding building);
}
