// Stand-in for MineColonies' civilian data (citizen or visitor).
package com.minecolonies.api.colony;

public interface ICivilianData {
    int getId();

    String getName();
}
