// Stand-in for MineColonies' ItemStackUtils: item comparison.
package com.minecolonies.api.util;

import net.minecraft.world.item.ItemStack;

public final class ItemStackUtils {
    /** Same item, and with {@code matchNBT} the same components (damage included); counts ignored. */
    public static boolean compareItemStacksIgnoreStackSize(ItemStack a, ItemStack b, boolean matchDamage, boolean matchNBT) {
        if (a.isEmpty() || b.isEmpty() || !ItemStack.isSameItem(a, b)) return false;
        return !matchNBT || ItemStack.isSameItemSameComponents(a, b);
    }
}
