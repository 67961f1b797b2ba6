/*
 * Builds the Applied Energistics 2 part items for the import and export buses of one tier; each
 * item's factory creates a part that holds that tier.
 */
package ca.syvovan.mass.bus.ae2;

import appeng.api.parts.IPartItem;
import appeng.items.parts.PartItem;

import ca.syvovan.mass.bus.BusTier;

import net.minecraft.world.item.Item;

public final class TieredBusItems {

    public static Item importBus(final BusTier tier, final Item.Properties properties) {
        // The lambda captures tier, so every part made from this item gets the same tier.
        return new PartItem(properties, MassImportBusPart.class, partItem -> new MassImportBusPart(partItem, tier));
    }

    public static Item exportBus(final BusTier tier, final Item.Properties properties) {
        return new PartItem(properties, MassExportBusPart.class, partItem -> new MassExportBusPart(partItem, tier));
    }

    private TieredBusItems() {}
}
