// Stand-in for MineColonies' citizen happiness.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;

public interface ICitizenHappinessHandler {
    double getHappiness(IColony colony, ICitizenData citizen);
}
