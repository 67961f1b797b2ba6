// Stand-in for MineColonies' rack block entity: a block entity holding a slot inventory.
// Concrete here so that a host can place one.
package com.minecolonies.api.tileentities;

import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.ItemStackUtils;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class AbstractTileEntityRack extends BlockEntity {
    public static final int DEFAULT_SIZE = 27;

    private final InventoryCitizen inventory = new InventoryCitizen(DEFAULT_SIZE);

    public AbstractTileEntityRack(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IItemHandlerModifiable getInventory() { return inventory; }

    public boolean isEmpty() {
        for (int slot = 0; slot < inventory.getSlots(); slot++) if (!inventory.getStackInSlot(slot).isEmpty()) return false;
        return true;
    }

    public int getItemCount(Predicate<ItemStack> filter) {
        return InventoryUtils.getItemCountInItemHandler(inventory, filter);
    }

    /** Whether at least {@code count} items like {@code stack} (components compared) are held. */
    public boolean hasItemStack(ItemStack stack, int count, boolean ignoreDamage) {
        return getItemCount(other -> ItemStackUtils.compareItemStacksIgnoreStackSize(stack, other, !ignoreDamage, true)) >= count;
    }

    /** Whether any item of the same kind, whatever its components, is held. */
    public boolean hasSimilarStack(ItemStack stack) {
        return getItemCount(other -> ItemStack.isSameItem(stack, other)) > 0;
    }
}
