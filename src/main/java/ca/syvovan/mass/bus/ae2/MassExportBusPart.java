package ca.syvovan.mass.bus.ae2;

import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.core.definitions.AEItems;
import appeng.parts.automation.ExportBusPart;

import ca.syvovan.mass.bus.BusTier;

/** An export bus that runs on a constant rate ticker with the throughput of its tier. */
public class MassExportBusPart extends ExportBusPart {

    private final BusTier tier;

    public MassExportBusPart(IPartItem<?> partItem, BusTier tier) {
        super(partItem);
        this.tier = tier;
        // replaces the tickable service registered by the base part
        getMainNode().addService(IGridTickable.class,
                new ConstantRateTicker(this, () -> isSleeping()));
    }

    @Override
    protected int getOperationsPerTick() {
        // The tier's rate scales with speed cards instead of the stock rate; with no cards the bus
        // still runs at the tier's base rate.
        return tier.operationsPerTick(getInstalledUpgrades(AEItems.SPEED_CARD));
    }

    @Override
    protected int getUpgradeSlots() {
        return BusTier.UPGRADE_SLOTS;
    }
}
