// Stand-in for MineColonies' Burnable request: any furnace fuel, told apart by vanilla item id.
package com.minecolonies.api.colony.requestsystem.requestable;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

public class Burnable extends AbstractDeliverable {
    private static final Set<String> FUELS = Set.of("coal", "charcoal", "coal_block", "stick", "blaze_rod", "lava_bucket", "dried_kelp_block");

    public Burnable(int count) {
        super(count);
    }

    @Override
    public boolean matches(ItemStack stack) {
        String path = path(stack);
        return FUELS.contains(path) || path.endsWith("_log") || path.endsWith("_planks") || path.endsWith("_wood");
    }
}
