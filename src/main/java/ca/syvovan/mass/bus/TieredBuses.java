package ca.syvovan.mass.bus;

import ca.syvovan.mass.Mass;
import ca.syvovan.mass.bus.ae2.TieredBusItems;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

/**
 * The loader bridge for the tiered buses. Applied Energistics 2 is optional,
 * so the {@code ca.syvovan.mass.bus.ae2} package is only reached behind a
 * {@code ModList} guard. With AE2 absent the item degrades to a plain item
 * instead of failing the mod constructor.
 */
public final class TieredBuses {

    /**
     * The lambda keeps TieredBusItems and its AE2 classes unloaded until create has confirmed AE2
     * is present.
     */
    public static Item importBus(final BusTier tier) {
        return create(() -> TieredBusItems.importBus(tier, properties()), tier.importBusId());
    }

    public static Item exportBus(final BusTier tier) {
        return create(() -> TieredBusItems.exportBus(tier, properties()), tier.exportBusId());
    }

    private static Item.Properties properties() {
        // The fallback item and the part item share these properties.
        return new Item.Properties().stacksTo(64);
    }

    private static Item create(final Supplier<Item> factory, final String id) {
        // Without AE2 the item is still registered under the same id, but as a plain item.
        if (!ModList.get().isLoaded("ae2")) {
            return new Item(properties());
        }
        // Throwable also covers linkage errors, which are not Exceptions.
        try {
            return factory.get();
        } catch (final Throwable throwable) {
            // AE2 is present but its part API failed to load. Fall back to an
            // inert item rather than take the whole server down.
            Mass.LOGGER.error(
                    "Applied Energistics 2 is installed but its part API did not load; {} will be inert",
                    id,
                    throwable);
            return new Item(properties());
        }
    }

    private TieredBuses() {}
}
