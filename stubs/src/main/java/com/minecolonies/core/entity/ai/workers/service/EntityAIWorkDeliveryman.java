// Stand-in for MineColonies' courier AI: its pickup from a rack (mixin target).
package com.minecolonies.core.entity.ai.workers.service;

import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.ai.workers.AbstractAISkeleton;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class EntityAIWorkDeliveryman extends AbstractAISkeleton<JobDeliveryman> {
    public EntityAIWorkDeliveryman(JobDeliveryman job) {
        super(job);
    }

    /** Moves up to {@code is.getCount()} items like {@code is} from a rack into the courier; true if any moved. */
    public boolean gatherIfInTileEntity(BlockEntity entity, ItemStack is) {
        if (!(entity instanceof AbstractTileEntityRack rack) || worker == null || is.isEmpty()) return false;
        IItemHandlerModifiable from = rack.getInventory();
        InventoryCitizen to = worker.getInventoryCitizen();
        int left = is.getCount();
        for (int slot = 0; slot < from.getSlots() && left > 0; slot++) {
            ItemStack stack = from.getStackInSlot(slot);
            if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, is)) continue;
            ItemStack offered = from.extractItem(slot, left, true);
            int moved = offered.getCount() - ItemHandlerHelper.insertItem(to, offered, true).getCount();
            if (moved <= 0) continue;
            ItemHandlerHelper.insertItem(to, from.extractItem(slot, moved, false), false);
            left -= moved;
        }
        return left < is.getCount();
    }
}
