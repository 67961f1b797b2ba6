// Stand-in for MineColonies' warehouse block entity: stock checks, matching stacks and the dump of a
// citizen's inventory, over its building's racks (mixin target).
package com.minecolonies.core.tileentities;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.api.util.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class TileEntityWareHouse extends AbstractTileEntityWareHouse {
    public TileEntityWareHouse(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    private List<AbstractTileEntityRack> racks() {
        List<AbstractTileEntityRack> racks = new ArrayList<>();
        IBuilding building = getBuilding();
        if (building == null || level == null) return racks;
        for (BlockPos pos : building.getContainers()) {
            if (level.getBlockEntity(pos) instanceof AbstractTileEntityRack rack) racks.add(rack);
        }
        return racks;
    }

    /** Whether the racks hold at least {@code count} items passing the test. */
    public boolean hasMatchingItemStackInWarehouse(Predicate<ItemStack> filter, int count) {
        int total = 0;
        for (AbstractTileEntityRack rack : racks()) {
            total += rack.getItemCount(filter);
            if (total >= count) return true;
        }
        return false;
    }

    /** Whether the racks hold at least {@code count} of {@code stack} beyond {@code leftOver}; ignoreNBT compares the item only. */
    public boolean hasMatchingItemStackInWarehouse(ItemStack stack, int count, boolean ignoreNBT, int leftOver) {
        return hasMatchingItemStackInWarehouse(other -> ItemStackUtils.compareItemStacksIgnoreStackSize(stack, other, false, !ignoreNBT), count + leftOver);
    }

    /** Copies of the rack stacks passing the test, each with its rack's position (a list callers may extend). */
    public List<Tuple<ItemStack, BlockPos>> getMatchingItemStacksInWarehouse(Predicate<ItemStack> filter) {
        List<Tuple<ItemStack, BlockPos>> found = new ArrayList<>();
        for (AbstractTileEntityRack rack : racks()) {
            IItemHandlerModifiable inventory = rack.getInventory();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (!stack.isEmpty() && filter.test(stack)) found.add(new Tuple<>(stack.copy(), rack.getBlockPos()));
            }
        }
        return found;
    }

    /** Moves the citizen's inventory into the racks, as far as they have room. */
    public void dumpInventoryIntoWareHouse(InventoryCitizen inventory) {
        List<AbstractTileEntityRack> racks = racks();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack left = inventory.getStackInSlot(slot);
            for (int i = 0; i < racks.size() && !left.isEmpty(); i++) {
                left = ItemHandlerHelper.insertItemStacked(racks.get(i).getInventory(), left, false);
            }
            inventory.setStackInSlot(slot, left);
        }
    }
}
