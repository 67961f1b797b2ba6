// Stand-in for a MineColonies raid: an id and a status the host moves along.
package com.minecolonies.core.colony.events.raid;

import com.minecolonies.api.colony.colonyEvents.EventStatus;
import com.minecolonies.api.colony.colonyEvents.IColonyRaidEvent;

public class RaidEvent implements IColonyRaidEvent {
    private final int id;
    private EventStatus status = EventStatus.STARTING;

    public RaidEvent(int id) {
        this.id = id;
    }

    @Override
    public int getID() { return id; }

    @Override
    public EventStatus getStatus() { return status; }

    public void setStatus(EventStatus status) { this.status = status; }
}
