// Stand-in for MineColonies' colony statistics.
package com.minecolonies.api.colony.managers.interfaces;

public interface IStatisticsManager {
    void increment(String id, int day);
}
