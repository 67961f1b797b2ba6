// Stand-in for AE2's Upgrades: how many of each card each upgradable item takes.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Upgrades {
    private static final Map<Item, Map<Item, Integer>> LIMITS = new HashMap<>();

    public static void add(ItemLike card, ItemLike upgradableObject, int maxSupported, String tooltipGroup) {
        LIMITS.computeIfAbsent(card.asItem(), c -> new HashMap<>()).put(upgradableObject.asItem(), maxSupported);
    }

    /** 0 when the object does not take the card. */
    public static int getMaxInstallable(ItemLike card, ItemLike upgradableObject) {
        return LIMITS.getOrDefault(card.asItem(), Map.of()).getOrDefault(upgradableObject.asItem(), 0);
    }
}
