// Stand-in for MineColonies' colony event manager.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.colonyEvents.IColonyEvent;

import java.util.Map;

public interface IColonyEventManager {
    Map<Integer, IColonyEvent> getEvents();
}
