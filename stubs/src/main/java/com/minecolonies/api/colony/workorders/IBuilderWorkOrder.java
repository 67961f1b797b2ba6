// Stand-in for MineColonies' builder work order.
package com.minecolonies.api.colony.workorders;

import net.minecraft.network.chat.Component;

public interface IBuilderWorkOrder {
    int getID();

    Component getDisplayName();

    WorkOrderType getWorkOrderType();

    int getCurrentLevel();

    int getTargetLevel();

    /** How many items the whole order uses. */
    int getAmountOfResources();
}
