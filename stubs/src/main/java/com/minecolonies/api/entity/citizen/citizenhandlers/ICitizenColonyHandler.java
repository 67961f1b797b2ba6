// Stand-in for MineColonies' link from a citizen entity to its colony.
package com.minecolonies.api.entity.citizen.citizenhandlers;

public interface ICitizenColonyHandler {
    int getColonyId();
}
