/*
 * An import bus whose throughput and upgrade capacity come from its BusTier. The constructor
 * attaches a ConstantRateTicker, and the per-tick operation count and upgrade slot count come from
 * the tier rather than the base part.
 */
package ca.syvovan.mass.bus.ae2;

import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.core.definitions.AEItems;
import appeng.parts.automation.ImportBusPart;

import ca.syvovan.mass.bus.BusTier;

/** An import bus that runs on a constant rate ticker with the throughput of its tier. */
public class MassImportBusPart extends ImportBusPart {

    private final BusTier tier;

    public MassImportBusPart(IPartItem<?> partItem, BusTier tier) {
        super(partItem);
        this.tier = tier;
        // Registers a ConstantRateTicker as this node's tickable service, passing a supplier that
        // reports whether the bus is currently sleeping.
        getMainNode().addService(IGridTickable.class,
                new ConstantRateTicker(this, () -> isSleeping()));
    }

    @Override
    protected int getOperationsPerTick() {
        // The tier's base rate times one plus the installed speed cards. For example, a
        // supercharged bus with two cards does 480 × 3 = 1440 operations.
        return tier.operationsPerTick(getInstalledUpgrades(AEItems.SPEED_CARD));
    }

    @Override
    protected int getUpgradeSlots() {
        return BusTier.UPGRADE_SLOTS;
    }
}
