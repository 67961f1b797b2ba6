// Stand-in for MineColonies' colony research manager.
package com.minecolonies.core.research;

import com.minecolonies.api.research.IResearchManager;

public class ResearchManager implements IResearchManager {
    private final ResearchEffectManager effects = new ResearchEffectManager();
    private final LocalResearchTree tree = new LocalResearchTree();

    @Override
    public ResearchEffectManager getResearchEffects() { return effects; }

    @Override
    public LocalResearchTree getResearchTree() { return tree; }
}
