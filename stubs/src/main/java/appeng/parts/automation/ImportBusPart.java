// Stand-in for AE2's ImportBusPart: pulls items from the inventory it faces into the grid (powered).
package appeng.parts.automation;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public abstract class ImportBusPart extends IOBusPart {
    protected ImportBusPart(IPartItem<?> partItem) { super(partItem); }

    @Override
    protected boolean doBusWork(IGrid grid, IItemHandler target, int operations) {
        int left = operations;
        // This stub takes any item with no filter; AE2's import bus honours its filter slots and
        // also imports fluids.
        for (int slot = 0; slot < target.getSlots() && left > 0; slot++) {
            ItemStack offered = target.extractItem(slot, left, true);
            AEItemKey key = AEItemKey.of(offered);
            if (key == null) continue;
            long fits = StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(), key, offered.getCount(), SOURCE, Actionable.SIMULATE);
            if (fits <= 0) continue;
            ItemStack taken = target.extractItem(slot, (int) fits, false);
            left -= (int) StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(), key, taken.getCount(), SOURCE, Actionable.MODULATE);
        }
        return left < operations;
    }
}
