// Stand-in for MineColonies' plain numeric research effect.
package com.minecolonies.core.research;

import com.minecolonies.api.research.IResearchEffect;
import com.minecolonies.api.research.ModResearchEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

public class GlobalResearchEffect implements IResearchEffect {
    private final ResourceLocation id;
    private final double effect;

    public GlobalResearchEffect(ResourceLocation id, double effect) {
        this.id = id;
        this.effect = effect;
    }

    @Override
    public ModResearchEffects.ResearchEffectEntry getRegistryEntry() { return ModResearchEffects.globalResearchEffect.get(); }

    @Override
    public ResourceLocation getId() { return id; }

    @Override
    public TranslatableContents getName() {
        return new TranslatableContents("com.minecolonies.research." + id.getPath().replace('/', '.') + ".description", null, TranslatableContents.NO_ARGS);
    }

    @Override
    public TranslatableContents getSubtitle() { return new TranslatableContents("", null, TranslatableContents.NO_ARGS); }

    @Override
    public double getEffect() { return effect; }

    /** A stronger effect replaces a weaker one. */
    @Override
    public boolean overrides(IResearchEffect other) { return Math.abs(effect) > Math.abs(other.getEffect()); }

    @Override
    public CompoundTag writeToNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("effect", effect);
        return tag;
    }
}
