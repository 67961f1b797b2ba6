// Stand-in for MineColonies' builder progress stages.
package com.minecolonies.core.entity.ai.workers.util;

public enum BuildingProgressStage {
    CLEAR, BUILD_SOLID, CLEAR_WATER, CLEAR_NON_SOLIDS, DECORATE, SPAWN, REMOVE_WATER, REMOVE, COMPLETE
}
