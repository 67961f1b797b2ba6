// Stand-in for MineColonies' research definition: id, branch, depth, effects and children.
package com.minecolonies.core.research;

import com.minecolonies.api.research.IGlobalResearch;
import com.minecolonies.api.research.IResearchEffect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GlobalResearch implements IGlobalResearch {
    private final ResourceLocation id;
    private final ResourceLocation branch;
    private final int depth;
    private final List<IResearchEffect> effects = new ArrayList<>();
    private final List<ResourceLocation> children = new ArrayList<>();

    public GlobalResearch(ResourceLocation id, ResourceLocation branch, int depth) {
        this.id = id;
        this.branch = branch;
        this.depth = depth;
    }

    public GlobalResearch addEffect(IResearchEffect effect) {
        effects.add(effect);
        return this;
    }

    @Override
    public ResourceLocation getId() { return id; }

    @Override
    public ResourceLocation getBranch() { return branch; }

    @Override
    public int getDepth() { return depth; }

    @Override
    public List<IResearchEffect> getEffects() { return effects; }

    /**
     * No code here adds children, so this list stays empty, unlike MineColonies, whose researches
     * list their child researches.
     */
    @Override
    public List<ResourceLocation> getChildren() { return children; }
}
