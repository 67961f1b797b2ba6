// Stand-in for MineColonies' global research tree: researches by branch, depth-1 ones as roots.
package com.minecolonies.core.research;

import com.minecolonies.api.research.IGlobalResearch;
import com.minecolonies.api.research.IGlobalResearchTree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class GlobalResearchTree implements IGlobalResearchTree {
    public static final GlobalResearchTree INSTANCE = new GlobalResearchTree();

    private final Map<ResourceLocation, Map<ResourceLocation, IGlobalResearch>> branches = new LinkedHashMap<>();

    /** Host setter: adds a research to its branch. */
    public void addResearch(IGlobalResearch research) {
        branches.computeIfAbsent(research.getBranch(), b -> new LinkedHashMap<>()).put(research.getId(), research);
    }

    @Override
    public List<ResourceLocation> getBranches() { return new ArrayList<>(branches.keySet()); }

    @Override
    public List<ResourceLocation> getPrimaryResearch(ResourceLocation branch) {
        List<ResourceLocation> roots = new ArrayList<>();
        for (IGlobalResearch research : branches.getOrDefault(branch, Map.of()).values()) {
            if (research.getDepth() <= 1) roots.add(research.getId());
        }
        return roots;
    }

    @Override
    public IGlobalResearch getResearch(ResourceLocation branch, ResourceLocation id) {
        return branches.getOrDefault(branch, Map.of()).get(id);
    }
}
