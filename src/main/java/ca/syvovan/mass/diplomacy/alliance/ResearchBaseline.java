package ca.syvovan.mass.diplomacy.alliance;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.research.IGlobalResearch;
import com.minecolonies.api.research.IGlobalResearchTree;
import com.minecolonies.api.research.ILocalResearchTree;
import com.minecolonies.api.research.IResearchEffect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The effect values this colony's completed research already grants, keyed by effect id. Walks
 * the global research tree once per research id; where several completed researches share an
 * effect id, the value with the largest magnitude wins. */
final class ResearchBaseline {
    static Map<ResourceLocation, Double> of(final IColony colony) {
        final Map<ResourceLocation, Double> base = new HashMap<>();
        final IGlobalResearchTree global = IGlobalResearchTree.getInstance();
        final ILocalResearchTree local = colony.getResearchManager().getResearchTree();
        // If either tree is missing, the result is an empty map.
        if (global == null || local == null) return base;

        final Set<ResourceLocation> seen = new HashSet<>();
        for (final ResourceLocation branch : global.getBranches()) {
            for (final ResourceLocation root : global.getPrimaryResearch(branch)) {
                walk(global, local, branch, root, seen, base);
            }
        }
        return base;
    }

    private static void walk(final IGlobalResearchTree global,
                             final ILocalResearchTree local, final ResourceLocation branch,
                             final ResourceLocation id, final Set<ResourceLocation> seen,
                             final Map<ResourceLocation, Double> base) {
        // A research reachable from several parents is visited only once, which also ends any loop
        // in the tree.
        if (!seen.add(id)) return;
        final IGlobalResearch research = global.getResearch(branch, id);
        // An id unknown to the global tree skips its whole subtree.
        if (research == null) return;
        // Completion from the local tree; the effect values from the global one.
        if (local.hasCompletedResearch(id)) {
            for (final IResearchEffect effect : research.getEffects()) {
                // On a shared effect id the larger magnitude wins, so -0.3 beats 0.2. On equal
                // magnitudes the first value found stays.
                base.merge(effect.getId(), effect.getEffect(),
                    (a, b) -> Math.abs(b) > Math.abs(a) ? b : a);
            }
        }
        // Children are walked even when this research is not completed.
        for (final ResourceLocation child : research.getChildren()) {
            walk(global, local, branch, child, seen, base);
        }
    }

    private ResearchBaseline() {}
}
