// Stand-in for MineColonies' per-colony research effect store.
package com.minecolonies.api.research;

import net.minecraft.resources.ResourceLocation;

public interface IResearchEffectManager {
    /** The strength of the effect stored under {@code id}, 0 when none is. */
    double getEffectStrength(ResourceLocation id);

    void applyEffect(IResearchEffect effect);
}
