// Stand-in for MineColonies' colony event lifecycle.
package com.minecolonies.api.colony.colonyEvents;

public enum EventStatus {
    STARTING, PREPARING, PROGRESSING, WAITING, CANCELED, DONE
}
