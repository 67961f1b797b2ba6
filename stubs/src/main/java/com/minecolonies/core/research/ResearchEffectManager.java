// Stand-in for MineColonies' research effect manager: effects by id, strongest or overriding kept.
package com.minecolonies.core.research;

import com.minecolonies.api.research.IResearchEffect;
import com.minecolonies.api.research.IResearchEffectManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ResearchEffectManager implements IResearchEffectManager {
    private final Map<ResourceLocation, IResearchEffect> effects = new HashMap<>();

    @Override
    public double getEffectStrength(ResourceLocation id) {
        IResearchEffect effect = effects.get(id);
        return effect == null ? 0 : effect.getEffect();
    }

    @Override
    public void applyEffect(IResearchEffect effect) {
        IResearchEffect old = effects.get(effect.getId());
        if (old == null || effect.overrides(old)) effects.put(effect.getId(), effect);
    }

    /** Host setter: stores a plain effect of this strength, replacing whatever was there. */
    public void setEffectStrength(ResourceLocation id, double strength) {
        effects.put(id, new GlobalResearchEffect(id, strength));
    }
}
