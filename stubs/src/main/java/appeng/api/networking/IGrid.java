// Stand-in for AE2's IGrid: a network of nodes with storage, energy and crafting services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import java.util.Set;

public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();

    ICraftingService getCraftingService();

    /** The owners of the online nodes of this class. */
    <T> Set<T> getActiveMachines(Class<T> machineClass);
}
