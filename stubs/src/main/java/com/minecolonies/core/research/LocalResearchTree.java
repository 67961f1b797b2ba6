// Stand-in for MineColonies' colony research tree: the completed research ids.
package com.minecolonies.core.research;

import com.minecolonies.api.research.IGlobalResearch;
import com.minecolonies.api.research.ILocalResearchTree;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class LocalResearchTree implements ILocalResearchTree {
    /** Depth of the researches a branch allows only one of. */
    public static final int MAX_DEPTH = 6;

    private final Set<ResourceLocation> completed = new HashSet<>();

    /** Host setter: marks a research as done. */
    public void finishResearch(ResourceLocation research) {
        completed.add(research);
    }

    @Override
    public boolean hasCompletedResearch(ResourceLocation research) {
        return completed.contains(research);
    }

    /** Whether a research of the deepest level in this branch is already done (mixin target). */
    public boolean branchFinishedHighestLevel(ResourceLocation branch) {
        for (ResourceLocation id : completed) {
            IGlobalResearch research = GlobalResearchTree.INSTANCE.getResearch(branch, id);
            if (research != null && research.getDepth() >= MAX_DEPTH) return true;
        }
        return false;
    }
}
