// Stand-in for MineColonies' builder resource: an item, how many are needed, held and on the way.
package com.minecolonies.core.colony.buildings.utils;

import net.minecraft.world.item.ItemStack;

public class BuildingBuilderResource {
    private final ItemStack itemStack;
    private int amount;
    private int available;
    private int amountInDelivery;

    public BuildingBuilderResource(ItemStack itemStack, int amount) {
        this.itemStack = itemStack.copyWithCount(1);
        this.amount = amount;
    }

    public ItemStack getItemStack() { return itemStack; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    /**
     * With no setter, this stays 0 here, so nothing ever counts as already held.
     */
    public int getAvailable() { return available; }

    public int getAmountInDelivery() { return amountInDelivery; }

    public void setAmountInDelivery(int amountInDelivery) { this.amountInDelivery = amountInDelivery; }
}
