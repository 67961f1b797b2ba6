// Stand-in for AE2's AEParts: the stock import and export bus items, registered with their card limits.
package appeng.core.definitions;

import appeng.api.upgrades.Upgrades;
import appeng.core.localization.GuiText;
import net.minecraft.world.item.Item;

public final class AEParts {
    public static final Item IMPORT_BUS = AEItems.register("import_bus", new Item(new Item.Properties()));
    public static final Item EXPORT_BUS = AEItems.register("export_bus", new Item(new Item.Properties()));

    static {
        for (Item bus : new Item[] {IMPORT_BUS, EXPORT_BUS}) {
            Upgrades.add(AEItems.SPEED_CARD, bus, 4, GuiText.IOBuses.getTranslationKey());
            Upgrades.add(AEItems.CAPACITY_CARD, bus, 1, GuiText.IOBuses.getTranslationKey());
        }
    }

    /** Loads (and so registers) AE2's parts. */
    public static void init() {}
}
