package ca.syvovan.mass.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the items sitting in a building's <em>racks</em>.
 */
public final class WarehouseAccess {

    /** The first warehouse next to a spot, or else anywhere within {@code radius} of it. */
    @Nullable
    public static AbstractTileEntityWareHouse findWarehouse(ServerLevel level, BlockPos origin, int radius) {
        // The six face neighbours are tried first, so an adjacent warehouse wins over any the
        // wider scan would reach earlier.
        for (Direction direction : Direction.values()) {
            AbstractTileEntityWareHouse warehouse = warehouseAt(level, origin.relative(direction));
            if (warehouse != null) return warehouse;
        }
        // A radius of 1 or less stops at the face neighbours; diagonal positions are never
        // searched.
        if (radius <= 1) return null;
        // The cube holds (2r+1)^3 positions, e.g. 125 at radius 2, and it includes the origin and
        // the neighbours already tried.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-radius, -radius, -radius),
                origin.offset(radius, radius, radius))) {
            AbstractTileEntityWareHouse warehouse = warehouseAt(level, pos);
            if (warehouse != null) return warehouse;
        }
        return null;
    }

    @Nullable
    private static AbstractTileEntityWareHouse warehouseAt(ServerLevel level, BlockPos pos) {
        // Unloaded positions count as having no warehouse rather than being read.
        if (!level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos) instanceof AbstractTileEntityWareHouse warehouse ? warehouse : null;
    }

    /**
     * The warehouse's racks: the loaded racks among its building's registered containers.
     */
    public static List<AbstractTileEntityRack> racks(AbstractTileEntityWareHouse warehouse) {
        IBuilding building = warehouse.getBuilding();
        // Without a building or a level there are no racks, so this returns an empty immutable
        // list.
        if (building == null || warehouse.getLevel() == null) return List.of();
        List<AbstractTileEntityRack> racks = new ArrayList<>();
        for (BlockPos pos : building.getContainers()) {
            // Unloaded containers are skipped, so every total below covers only loaded racks.
            if (!warehouse.getLevel().isLoaded(pos)) continue;
            BlockEntity blockEntity = warehouse.getLevel().getBlockEntity(pos);
            // Registered containers that are not racks are ignored.
            if (blockEntity instanceof AbstractTileEntityRack rack) {
                racks.add(rack);
            }
        }
        return racks;
    }

    /** Rack items matching a filter, saturating at {@link Integer#MAX_VALUE}. */
    public static int count(AbstractTileEntityWareHouse warehouse, Predicate<ItemStack> filter) {
        int total = 0;
        for (AbstractTileEntityRack rack : racks(warehouse)) {
            if (rack.isEmpty()) continue;
            total += rack.getItemCount(filter);
            // An int sum past the maximum wraps negative, e.g. MAX_VALUE - 10 plus 20, so the
            // first negative total means saturation.
            if (total < 0) return Integer.MAX_VALUE;
        }
        return total;
    }

    /** Every distinct item the racks hold, totalled. */
    public static Map<ItemStorage, Integer> tally(@Nullable AbstractTileEntityWareHouse warehouse) {
        if (warehouse == null) return Map.of();
        Map<ItemStorage, Integer> totals = new HashMap<>();
        for (AbstractTileEntityRack rack : racks(warehouse)) {
            if (rack.isEmpty()) continue;
            IItemHandlerModifiable inventory = rack.getInventory();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack stored = inventory.getStackInSlot(slot);
                if (!stored.isEmpty()) {
                    // Equal items from different slots and racks share one ItemStorage key and
                    // their counts add up.
                    totals.merge(new ItemStorage(stored), stored.getCount(), Integer::sum);
                }
            }
        }
        return totals;
    }

    /**
     * Items of one kind that would fit when deposited: empty slots at the slot's own cap, and room left in
     * stacks already holding this item.
     *
     * <p>Capped at {@code limit}.
     */
    public static int spaceFor(AbstractTileEntityWareHouse warehouse, ItemStack prototype, int limit) {
        if (prototype.isEmpty() || limit <= 0) return 0;
        int space = 0;
        for (AbstractTileEntityRack rack : racks(warehouse)) {
            IItemHandlerModifiable inventory = rack.getInventory();
            // Scanning stops once the limit is reached, so space may overshoot by up to one slot
            // cap before the final clamp.
            for (int slot = 0; slot < inventory.getSlots() && space < limit; slot++) {
                ItemStack inSlot = inventory.getStackInSlot(slot);
                // An empty slot holds the lower of its own limit and the item's stack size, e.g. a
                // 64 slot takes only 16 of a 16-stack item.
                int slotCap = Math.min(inventory.getSlotLimit(slot), prototype.getMaxStackSize());
                if (inSlot.isEmpty()) {
                    space += slotCap;
                } else if (ItemStack.isSameItemSameComponents(inSlot, prototype)) {
                    // An over-full slot contributes zero, never a negative amount.
                    space += Math.max(0, slotCap - inSlot.getCount());
                }
            }
            if (space >= limit) break;
        }
        return Math.min(space, limit);
    }

    /** Removes matching items, returning how many came out. Never more than asked, never more than held. */
    public static int extract(AbstractTileEntityWareHouse warehouse, ItemStack prototype, int amount, boolean simulate) {
        if (prototype.isEmpty()) return 0;
        return extract(warehouse, stack -> ItemStack.isSameItemSameComponents(stack, prototype), amount, simulate);
    }

    /**
     * Removes whatever matches a filter across every rack, returning how many came out.
     */
    public static int extract(AbstractTileEntityWareHouse warehouse, Predicate<ItemStack> filter,
                              int amount, boolean simulate) {
        if (amount <= 0) return 0;
        int taken = 0;
        for (AbstractTileEntityRack rack : racks(warehouse)) {
            if (rack.isEmpty()) continue;
            IItemHandlerModifiable inventory = rack.getInventory();
            for (int slot = 0; slot < inventory.getSlots() && taken < amount; slot++) {
                ItemStack inSlot = inventory.getStackInSlot(slot);
                if (inSlot.isEmpty() || !filter.test(inSlot)) continue;
                // Only the remaining amount is requested, and a slot may give less, so the loop
                // moves on to further slots.
                ItemStack pulled = inventory.extractItem(slot, amount - taken, simulate);
                taken += pulled.getCount();
            }
            if (taken >= amount) break;
        }
        return taken;
    }

    /**
     * Files items into the warehouse, returning how many were accepted.
     *
     * <p>Two passes: the first places into racks that already hold this item, the second into whatever
     * accepts it at all.
     */
    public static int insert(AbstractTileEntityWareHouse warehouse, ItemStack prototype, int amount) {
        if (prototype.isEmpty() || amount <= 0) return 0;
        List<AbstractTileEntityRack> racks = racks(warehouse);
        if (racks.isEmpty()) return 0;

        int remaining = amount;
        for (int pass = 0; pass < 2 && remaining > 0; pass++) {
            for (AbstractTileEntityRack rack : racks) {
                if (remaining <= 0) break;
                // Pass 0 visits only racks already holding this item. Pass 1 visits every rack,
                // including those pass 0 already topped up.
                if (pass == 0 && !rack.hasItemStack(prototype, 1, true) && !rack.hasSimilarStack(prototype)) {
                    continue;
                }
                // Both loops end as soon as nothing remains, so an accepted amount never exceeds
                // what was asked.
                remaining -= insertIntoRack(rack, prototype, remaining);
            }
        }
        return amount - remaining;
    }

    private static int insertIntoRack(AbstractTileEntityRack rack, ItemStack prototype, int amount) {
        IItemHandlerModifiable inventory = rack.getInventory();
        int moved = 0;
        // Stack at a time: one insert call per stack, not one per item.
        int perStack = Math.max(1, prototype.getMaxStackSize());
        int remaining = amount;
        while (remaining > 0) {
            // Batches for 150 items of a 64-stack item are 64, 64 and 22.
            int batch = Math.min(remaining, perStack);
            ItemStack leftover = ItemHandlerHelper
                    .insertItemStacked(inventory, prototype.copyWithCount(batch), false);
            int accepted = batch - leftover.getCount();
            // Nothing accepted means the rack is full; stopping here keeps the loop from spinning
            // forever.
            if (accepted <= 0) break;
            moved += accepted;
            remaining -= accepted;
        }
        return moved;
    }

    private WarehouseAccess() {}
}
