/*
 * Copies the upgrade limits of AE2's stock import and export buses onto the four tiered buses.
 * register walks the item registry and, for each item, calls mirror once per tiered bus. mirror
 * reads the stock bus's limit for that card and adds the same limit for the tiered bus, skipping
 * speed cards on warp buses. Each pairing that is added returns 1, and the summed count is logged.
 */
package ca.syvovan.mass.bus.ae2;

import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;
import appeng.core.localization.GuiText;

import ca.syvovan.mass.Mass;
import ca.syvovan.mass.Registration;
import ca.syvovan.mass.bus.BusTier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * Lets the tiered buses take whatever upgrades the stock buses take, by walking every
 * registered item and mirroring its limit. Warp buses take no speed cards.
 */
public final class TieredBusUpgrades {

    public static void register() {
        int pairings = 0;
        // Only items already in the registry when this runs are checked, so the tiered buses only
        // ever mirror those cards.
        for (Item card : BuiltInRegistries.ITEM) {
            pairings += mirror(card, AEParts.IMPORT_BUS, BusTier.SUPERCHARGED,
                    Registration.SUPERCHARGED_IMPORT_BUS.get());
            pairings += mirror(card, AEParts.EXPORT_BUS, BusTier.SUPERCHARGED,
                    Registration.SUPERCHARGED_EXPORT_BUS.get());
            pairings += mirror(card, AEParts.IMPORT_BUS, BusTier.WARP,
                    Registration.WARP_IMPORT_BUS.get());
            pairings += mirror(card, AEParts.EXPORT_BUS, BusTier.WARP,
                    Registration.WARP_EXPORT_BUS.get());
        }
        Mass.LOGGER.info("Registered {} upgrade card pairings for the tiered buses", pairings);
    }

    private static int mirror(Item card, ItemLike stockBus, BusTier tier, Item bus) {
        int max = Upgrades.getMaxInstallable(card, stockBus);
        // A limit of zero or less means the stock bus does not accept this card, so nothing is
        // added and nothing is counted.
        if (max <= 0) {
            return 0;
        }
        // speed cards are not offered on warp buses
        if (tier == BusTier.WARP && card == AEItems.SPEED_CARD.asItem()) {
            return 0;
        }
        // The limit is copied unchanged and grouped under the same I/O bus tooltip key as the
        // stock buses.
        Upgrades.add(card, bus, max, GuiText.IOBuses.getTranslationKey());
        return 1;
    }

    private TieredBusUpgrades() {
    }
}
