// Stand-in for MineColonies' research definition.
package com.minecolonies.api.research;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface IGlobalResearch {
    ResourceLocation getId();

    ResourceLocation getBranch();

    /** 1 for a branch root, one more per step down. */
    int getDepth();

    List<IResearchEffect> getEffects();

    List<ResourceLocation> getChildren();
}
