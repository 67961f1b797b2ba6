// Stand-in for MineColonies' Stack request: an amount of one exact item.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.util.ItemStackUtils;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Stack extends AbstractDeliverable implements IConcreteDeliverable {
    private final ItemStack stack;
    private final boolean matchNBT;

    public Stack(ItemStack stack) {
        this(stack, stack.getCount(), true);
    }

    public Stack(ItemStack stack, int count, boolean matchNBT) {
        super(count);
        this.stack = stack.copyWithCount(1);
        this.matchNBT = matchNBT;
    }

    public ItemStack getStack() { return stack; }

    /** Whether the item's components must match too. */
    public boolean matchNBT() { return matchNBT; }

    @Override
    public boolean matches(ItemStack other) {
        return ItemStackUtils.compareItemStacksIgnoreStackSize(stack, other, false, matchNBT);
    }

    @Override
    public List<ItemStack> getRequestedItems() { return List.of(stack); }
}
