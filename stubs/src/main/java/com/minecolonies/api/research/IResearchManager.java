// Stand-in for MineColonies' colony research manager.
package com.minecolonies.api.research;

public interface IResearchManager {
    IResearchEffectManager getResearchEffects();

    ILocalResearchTree getResearchTree();
}
