// Stand-in for AE2's AEItems: the upgrade cards, registered as ae2:* items when this class loads.
package appeng.core.definitions;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final Item SPEED_CARD = register("speed_card", new Item(new Item.Properties()));
    public static final Item CAPACITY_CARD = register("capacity_card", new Item(new Item.Properties()));

    static <T extends Item> T register(String id, T item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("ae2", id), item);
    }
}
