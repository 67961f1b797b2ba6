package ca.syvovan.mass.colony;

import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Defensive access to a MineColonies building's inventory.
 */
public final class BuildingAccess {

    /**
     * The inventory capability of a building, or nothing when the building has no block entity or reading it fails.
     *
     * @param building Any building of the colony, or nothing.
     * @return Its inventory, or nothing.
     */
    @Nullable
    public static IItemHandler inventory(@Nullable final IBuilding building) {
        if (building == null) {
            return null;
        }
        try {
            // With no block entity, the capability is not asked for. Any failure also comes back
            // as no inventory.
            return building.getTileEntity() == null ? null : building.getItemHandlerCap();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * How many items of the prototype still fit into an inventory, at most {@code limit}.
     *
     * <p>Empty slots that accept the prototype and partially-filled matching stacks both count.</p>
     *
     * @param inventory The inventory, or nothing.
     * @param prototype The stack whose kind is sought (its count is not read).
     * @param limit     The upper bound.
     * @return How much more goes in (capped at {@code limit}).
     */
    public static int spaceFor(@Nullable final IItemHandler inventory, final ItemStack prototype, final int limit) {
        if (inventory == null || prototype.isEmpty() || limit <= 0) {
            return 0;
        }
        int space = 0;
        // Counting stops once the limit is reached, so the raw sum can pass the limit only within
        // the last slot.
        for (int slot = 0; slot < inventory.getSlots() && space < limit; slot++) {
            final ItemStack inSlot = inventory.getStackInSlot(slot);
            // A slot takes no more than one stack of the prototype. A 64-item slot and a 16-stack
            // item give 16.
            final int slotCap = Math.min(inventory.getSlotLimit(slot), prototype.getMaxStackSize());
            if (inSlot.isEmpty()) {
                // An empty slot counts only if the handler accepts the item there.
                if (inventory.isItemValid(slot, prototype)) {
                    space += slotCap;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, prototype)) {
                // A slot already holding more than the cap adds nothing instead of a negative
                // amount.
                space += Math.max(0, slotCap - inSlot.getCount());
            }
        }
        return Math.min(space, limit);
    }

    /**
     * Puts items into an inventory in stack-sized batches, stopping as soon as a batch is refused entirely.
     *
     * @param inventory The inventory, or nothing.
     * @param prototype The stack to be added (its count is not read).
     * @param amount    How much.
     * @return How much did fit; the rest stays with the caller.
     */
    public static int insert(@Nullable final IItemHandler inventory, final ItemStack prototype, final int amount) {
        if (inventory == null || prototype.isEmpty() || amount <= 0) {
            return 0;
        }
        int remaining = amount;
        // Keeps a batch from ever being zero, which would loop forever.
        final int perStack = Math.max(1, prototype.getMaxStackSize());
        while (remaining > 0) {
            final int batch = Math.min(remaining, perStack);
            // Not a simulation: items really go in. copyWithCount leaves the prototype untouched.
            final ItemStack leftover = ItemHandlerHelper.insertItemStacked(inventory, prototype.copyWithCount(batch), false);
            final int accepted = batch - leftover.getCount();
            // A partly accepted batch keeps the loop going. With 100 items in 64-stacks, taking
            // 64, then 10, then 0 returns 74.
            if (accepted <= 0) {
                break;
            }
            remaining -= accepted;
        }
        return amount - remaining;
    }

    private BuildingAccess() {
    }
}
