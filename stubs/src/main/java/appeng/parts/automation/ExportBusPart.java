// Stand-in for AE2's ExportBusPart: pushes the configured keys from the grid into the inventory it faces (powered).
package appeng.parts.automation;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public abstract class ExportBusPart extends IOBusPart {
    private final List<AEKey> config = new ArrayList<>();

    protected ExportBusPart(IPartItem<?> partItem) { super(partItem); }

    /** The keys this bus exports (its filter slots). */
    public List<AEKey> getConfig() { return config; }

    @Override
    protected boolean doBusWork(IGrid grid, IItemHandler target, int operations) {
        int left = operations;
        for (AEKey what : config) {
            // Keys other than items are skipped in this stub, while AE2's export bus also exports
            // fluids.
            if (left <= 0 || !(what instanceof AEItemKey key)) continue;
            int have = (int) StorageHelper.poweredExtraction(grid.getEnergyService(), grid.getStorageService().getInventory(), key, left, SOURCE, Actionable.SIMULATE);
            if (have <= 0) continue;
            int fits = have - ItemHandlerHelper.insertItem(target, key.toStack(have), true).getCount();
            if (fits <= 0) continue;
            int got = (int) StorageHelper.poweredExtraction(grid.getEnergyService(), grid.getStorageService().getInventory(), key, fits, SOURCE, Actionable.MODULATE);
            ItemHandlerHelper.insertItem(target, key.toStack(got), false);
            left -= got;
        }
        return left < operations;
    }
}
