// Stand-in for MineColonies' work order kinds.
package com.minecolonies.api.colony.workorders;

public enum WorkOrderType {
    BUILD, UPGRADE, REPAIR, REMOVE
}
