// Stand-in for MineColonies' global research tree.
package com.minecolonies.api.research;

import com.minecolonies.core.research.GlobalResearchTree;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface IGlobalResearchTree {
    static IGlobalResearchTree getInstance() {
        return GlobalResearchTree.INSTANCE;
    }

    List<ResourceLocation> getBranches();

    List<ResourceLocation> getPrimaryResearch(ResourceLocation branch);

    IGlobalResearch getResearch(ResourceLocation branch, ResourceLocation id);
}
