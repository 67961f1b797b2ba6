// Stand-in for MineColonies' raid event marker.
package com.minecolonies.api.colony.colonyEvents;

public interface IColonyRaidEvent extends IColonyEvent {
}
