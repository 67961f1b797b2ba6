// Stand-in for MineColonies' InventoryUtils: counting and removing items in an item handler.
package com.minecolonies.api.util;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class InventoryUtils {
    public static int getItemCountInItemHandler(IItemHandler handler, Predicate<ItemStack> filter) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty() && filter.test(stack)) count += stack.getCount();
        }
        return count;
    }

    /** Removes {@code count} items like {@code stack} if the handler holds that many; otherwise removes nothing. */
    public static boolean attemptReduceStackInItemHandler(IItemHandler handler, ItemStack stack, int count, boolean ignoreDamage, boolean ignoreNBT) {
        Predicate<ItemStack> same = other -> ItemStackUtils.compareItemStacksIgnoreStackSize(stack, other, !ignoreDamage, !ignoreNBT);
        if (getItemCountInItemHandler(handler, same) < count) return false;
        int left = count;
        for (int slot = 0; slot < handler.getSlots() && left > 0; slot++) {
            if (same.test(handler.getStackInSlot(slot))) left -= handler.extractItem(slot, left, false).getCount();
        }
        return left <= 0;
    }
}
