// Stand-in for MineColonies' visitor data: a citizen-to-be with a price.
package com.minecolonies.api.colony;

import net.minecraft.world.item.ItemStack;

public interface IVisitorData extends ICitizenData {
    ItemStack getRecruitCost();
}
