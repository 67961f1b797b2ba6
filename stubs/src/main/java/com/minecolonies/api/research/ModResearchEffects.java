// Stand-in for MineColonies' research effect registry entries.
package com.minecolonies.api.research;

import java.util.function.Supplier;

public final class ModResearchEffects {
    private static final ResearchEffectEntry GLOBAL = new ResearchEffectEntry();
    public static final Supplier<ResearchEffectEntry> globalResearchEffect = () -> GLOBAL;

    /** The kind of a research effect (the stand-in knows one: plain numeric effects). */
    public static class ResearchEffectEntry {}
}
