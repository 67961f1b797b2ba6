// Stand-in for MineColonies' colony event.
package com.minecolonies.api.colony.colonyEvents;

public interface IColonyEvent {
    int getID();

    EventStatus getStatus();
}
