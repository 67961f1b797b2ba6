// Stand-in for MineColonies' Food request: any edible item, told apart by vanilla item id.
package com.minecolonies.api.colony.requestsystem.requestable;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

public class Food extends AbstractDeliverable {
    private static final Set<String> FOODS = Set.of("apple", "bread", "carrot", "potato", "baked_potato", "beetroot",
            "melon_slice", "sweet_berries", "cookie", "pumpkin_pie", "golden_apple", "golden_carrot", "mushroom_stew",
            "beetroot_soup", "rabbit_stew", "dried_kelp", "honey_bottle", "beef", "porkchop", "chicken", "mutton", "cod", "salmon");

    public Food(int count) {
        super(count);
    }

    /**
     * Matches by item id in this stub, unlike MineColonies, which tests whether the item is
     * edible.
     */
    @Override
    public boolean matches(ItemStack stack) {
        String path = path(stack);
        return path.startsWith("cooked_") || FOODS.contains(path);
    }
}
