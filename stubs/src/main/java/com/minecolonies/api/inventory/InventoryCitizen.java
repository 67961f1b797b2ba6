// Stand-in for MineColonies' citizen inventory: a fixed row of slots with real insert and extract
// (racks use the same slot store).
package com.minecolonies.api.inventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InventoryCitizen implements IItemHandlerModifiable {
    private final ItemStack[] slots;

    public InventoryCitizen(int size) {
        slots = new ItemStack[size];
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() { return slots.length; }

    @Override
    public ItemStack getStackInSlot(int slot) { return slots[slot]; }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) { slots[slot] = stack; }

    @Override
    public int getSlotLimit(int slot) { return 64; }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return true; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack present = slots[slot];
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) return stack;
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - present.getCount();
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) slots[slot] = stack.copyWithCount(present.getCount() + moved);
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = slots[slot];
        if (amount <= 0 || present.isEmpty()) return ItemStack.EMPTY;
        int moved = Math.min(amount, present.getCount());
        if (!simulate) slots[slot] = moved == present.getCount() ? ItemStack.EMPTY : present.copyWithCount(present.getCount() - moved);
        return present.copyWithCount(moved);
    }
}
