package ca.syvovan.mass.diplomacy.alliance;

import com.minecolonies.api.research.IResearchEffect;
import com.minecolonies.api.research.ModResearchEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

/// A MineColonies research effect carrying an absolute strength for one effect id, applied by
/// `AllianceManager` to write an alliance buff into the colony's research effects.
final class AllianceEffect implements IResearchEffect {
    /**
     * The research effect ID this entry is stored under. It is written to NBT as "id".
     */
    private final ResourceLocation id;
    /**
     * The full effect value, baseline included, not an amount added on top. It is written as
     * "effect".
     */
    private final double strength;

    AllianceEffect(final ResourceLocation id, final double strength) {
        this.id = id;
        this.strength = strength;
    }

    @Override
    public ModResearchEffects.ResearchEffectEntry getRegistryEntry() {
        // Registered under MineColonies' global research effect entry.
        return ModResearchEffects.globalResearchEffect.get();
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public TranslatableContents getName() {
        return new TranslatableContents("mass.alliance.effect", null, new Object[]{id.toString()});
    }

    @Override
    public TranslatableContents getSubtitle() {
        return new TranslatableContents("", null, TranslatableContents.NO_ARGS);
    }

    @Override
    public double getEffect() {
        return strength;
    }

    /// Always replaces whatever effect is stored under the same id.
    @Override
    public boolean overrides(final IResearchEffect other) {
        return true;
    }

    @Override
    public CompoundTag writeToNBT() {
        final var tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("effect", strength);
        return tag;
    }
}
