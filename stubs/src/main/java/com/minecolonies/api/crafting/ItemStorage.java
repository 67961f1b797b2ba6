// Stand-in for MineColonies' ItemStorage: an item identity (item and components) usable as a map key.
package com.minecolonies.api.crafting;

import net.minecraft.world.item.ItemStack;

public class ItemStorage {
    private final ItemStack stack;

    public ItemStorage(ItemStack stack) {
        this.stack = stack.copyWithCount(1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStorage other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() { return stack.getItem().hashCode(); }
}
