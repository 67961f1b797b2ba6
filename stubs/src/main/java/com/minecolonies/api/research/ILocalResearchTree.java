// Stand-in for MineColonies' colony research progress.
package com.minecolonies.api.research;

import net.minecraft.resources.ResourceLocation;

public interface ILocalResearchTree {
    boolean hasCompletedResearch(ResourceLocation research);
}
