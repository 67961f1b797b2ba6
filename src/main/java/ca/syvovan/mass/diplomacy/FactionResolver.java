package ca.syvovan.mass.diplomacy;

import com.minecolonies.api.colony.IColony;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/** Decides which faction rules the ground a colony stands on. */
public final class FactionResolver {
  private FactionResolver() {}

  /**
   * The enabled faction whose biomes include the biome at the colony's center, or
   * {@code null} when none claims it.
   *
   * <p>The highest priority wins; on a tie the first loaded faction is kept.
   */
  @Nullable
  public static ResourceLocation home(ServerLevel level, IColony colony) {
    // Only the biome at the colony's single center position is consulted.
    final Holder<Biome> biome = level.getBiome(colony.getCenter());
    ResourceLocation best = null;
    Faction bestFaction = null;
    for (final var entry : FactionDefinitions.enabled().entrySet()) {
      final var faction = entry.getValue();
      if (!faction.matches(biome)) continue;
      // The strict comparison keeps the earlier faction in enabled()'s iteration when priorities
      // tie.
      if (bestFaction == null || faction.priority() > bestFaction.priority()) {
        best = entry.getKey();
        bestFaction = faction;
      }
    }
    // Null when no enabled faction matches, which includes the case where NPC factions are off.
    return best;
  }
}
