// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour and 1 offhand, with real adding.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> slots(int size) { return new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    private List<ItemStack> listFor(int slot) {
        if (slot < items.size()) return items;
        return slot < items.size() + armor.size() ? armor : offhand;
    }

    private int indexFor(int slot) {
        if (slot < items.size()) return slot;
        return slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
    }

    @Override
    public ItemStack getItem(int slot) { return listFor(slot).get(indexFor(slot)); }

    @Override
    public void setItem(int slot, ItemStack stack) { listFor(slot).set(indexFor(slot), stack); }

    /** Merges into matching stacks, then fills empty main slots; the stack shrinks by what fit. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack inSlot = items.get(i);
                // Unlike Minecraft, neither the selected slot nor the offhand is tried first; only
                // main slots are scanned, in index order.
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                    int moved = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize()) - inSlot.getCount());
                    if (moved > 0) {
                        inSlot.grow(moved);
                        stack.shrink(moved);
                    }
                } else if (pass == 1 && inSlot.isEmpty()) {
                    items.set(i, stack.split(Math.min(stack.getMaxStackSize(), getMaxStackSize())));
                }
            }
        }
        return stack.getCount() < before;
    }

    /** Adds the stack; what does not fit drops at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        // Leftovers go through Containers.dropItemStack at the player's position, not through the
        // player's own drop as in Minecraft.
        if (!stack.isEmpty()) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
    }
}
