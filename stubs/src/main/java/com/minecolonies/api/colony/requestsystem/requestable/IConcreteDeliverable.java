// Stand-in for MineColonies' deliverable that names the exact items it accepts.
package com.minecolonies.api.colony.requestsystem.requestable;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IConcreteDeliverable extends IDeliverable {
    List<ItemStack> getRequestedItems();
}
