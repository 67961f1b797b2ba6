// Stand-in for MineColonies' building module base: the building it belongs to.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;

public abstract class AbstractBuildingModule implements IBuildingModule {
    protected IBuilding building;

    @Override
    public IBuildingModule setBuilding(IBuilding building) {
        this.building = building;
        return this;
    }
}
