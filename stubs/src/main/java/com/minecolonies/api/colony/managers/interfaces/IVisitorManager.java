// Stand-in for MineColonies' visitor manager.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.ICivilianData;
import com.minecolonies.api.colony.IVisitorData;

import java.util.Map;

public interface IVisitorManager {
    Map<Integer, IVisitorData> getCivilianDataMap();

    /** The visitor with this id, or null. */
    IVisitorData getCivilian(int id);

    void removeCivilian(ICivilianData data);
}
