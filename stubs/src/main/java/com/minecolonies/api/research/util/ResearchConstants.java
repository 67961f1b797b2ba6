// Stand-in for MineColonies' research effect ids.
package com.minecolonies.api.research.util;

import net.minecraft.resources.ResourceLocation;

public final class ResearchConstants {
    public static final ResourceLocation BLOCK_BREAK_SPEED = effect("blockbreakspeed");
    public static final ResourceLocation BLOCK_PLACE_SPEED = effect("blockplacespeed");
    public static final ResourceLocation FARMING = effect("farming");
    public static final ResourceLocation SATURATION = effect("saturation");
    public static final ResourceLocation MORE_ORES = effect("moreores");
    public static final ResourceLocation HEALTH_BOOST = effect("healthboost");
    public static final ResourceLocation WALKING = effect("walking");
    public static final ResourceLocation MELEE_DAMAGE = effect("meleedamageaddition");
    public static final ResourceLocation ARCHER_DAMAGE = effect("archerdamageaddition");

    private static ResourceLocation effect(String name) {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", "effects/" + name);
    }
}
