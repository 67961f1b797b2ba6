// Stand-in for MineColonies' citizen manager.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.ICitizenData;

import java.util.List;

public interface ICitizenManager {
    List<ICitizenData> getCitizens();

    /** The citizen with this id, or null. */
    ICitizenData getCivilian(int id);

    ICitizenData createAndRegisterCivilianData();

    int getCurrentCitizenCount();

    int getPotentialMaxCitizens();
}
