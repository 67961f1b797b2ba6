// Shared count and result of the stand-in deliverables.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractDeliverable implements IDeliverable {
    protected final int count;
    /**
     * Nothing in this stub ever sets result, so getResult stays empty, unlike MineColonies, whose
     * deliverables record what was delivered.
     */
    private ItemStack result = ItemStack.EMPTY;

    protected AbstractDeliverable(int count) {
        this.count = count;
    }

    @Override
    public int getCount() { return count; }

    @Override
    public ItemStack getResult() { return result; }

    static String path(ItemStack stack) {
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }
}
