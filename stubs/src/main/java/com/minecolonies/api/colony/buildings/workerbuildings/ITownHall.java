// Stand-in for MineColonies' town hall.
package com.minecolonies.api.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.buildings.IBuilding;

public interface ITownHall extends IBuilding {
}
