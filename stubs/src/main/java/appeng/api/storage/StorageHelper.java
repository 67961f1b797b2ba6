// Stand-in for AE2's StorageHelper: storage moves paid with grid energy (1 AE per unit moved).
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    public static long poweredExtraction(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src, Actionable mode) {
        return powered(energy, inv, what, amount, src, mode, false);
    }

    public static long poweredInsert(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src, Actionable mode) {
        return powered(energy, inv, what, amount, src, mode, true);
    }

    private static long powered(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src, Actionable mode, boolean insert) {
        long possible = insert ? inv.insert(what, amount, Actionable.SIMULATE, src) : inv.extract(what, amount, Actionable.SIMULATE, src);
        long paid = Math.min(possible, (long) (energy.extractAEPower(possible, Actionable.SIMULATE, PowerMultiplier.CONFIG) + 1e-9));
        if (paid <= 0 || mode == Actionable.SIMULATE) return Math.max(paid, 0);
        long moved = insert ? inv.insert(what, paid, Actionable.MODULATE, src) : inv.extract(what, paid, Actionable.MODULATE, src);
        energy.extractAEPower(moved, Actionable.MODULATE, PowerMultiplier.CONFIG);
        return moved;
    }
}
