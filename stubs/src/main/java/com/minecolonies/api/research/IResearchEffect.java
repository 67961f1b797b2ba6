// Stand-in for MineColonies' research effect: an id with a strength.
package com.minecolonies.api.research;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

public interface IResearchEffect {
    ModResearchEffects.ResearchEffectEntry getRegistryEntry();

    ResourceLocation getId();

    TranslatableContents getName();

    TranslatableContents getSubtitle();

    double getEffect();

    /** Whether this effect replaces {@code other} stored under the same id. */
    boolean overrides(IResearchEffect other);

    CompoundTag writeToNBT();
}
