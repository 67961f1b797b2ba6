// Stand-in for MineColonies' building work order: plain values set by the host.
package com.minecolonies.core.colony.workorders;

import com.minecolonies.api.colony.workorders.IBuilderWorkOrder;
import com.minecolonies.api.colony.workorders.WorkOrderType;

import net.minecraft.network.chat.Component;

public record WorkOrderBuilding(int getID, Component getDisplayName, WorkOrderType getWorkOrderType, int getCurrentLevel,
                                int getTargetLevel, int getAmountOfResources) implements IBuilderWorkOrder {
}
