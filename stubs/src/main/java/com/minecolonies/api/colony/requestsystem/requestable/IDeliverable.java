// Stand-in for MineColonies' deliverable request: an amount of items matching a test.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

public interface IDeliverable {
    int getCount();

    boolean matches(ItemStack stack);

    /** What was delivered for it, empty until then. */
    ItemStack getResult();
}
