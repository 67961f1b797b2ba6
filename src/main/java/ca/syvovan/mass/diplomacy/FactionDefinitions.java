package ca.syvovan.mass.diplomacy;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * Data-driven NPC factions, reloadable via {@code /reload}. Which ones are live
 * is settled by {@link #enabled}: the loaded data, filtered by the config.
 *
 * <p>Directory: {@code factions/}. Malformed files are logged and skipped.
 */
public final class FactionDefinitions extends SimpleJsonResourceReloadListener {
  public static final String FOLDER = "factions";

  private static final Gson GSON = new GsonBuilder().create();
  /**
   * Replaced as a whole on each apply, never modified in place.
   */
  private static Map<ResourceLocation, Faction> all = Map.of();

  public FactionDefinitions() {
    super(GSON, FOLDER);
  }

  @Override
  protected void apply(
      Map<ResourceLocation, JsonElement> files,
      ResourceManager resourceManager,
      ProfilerFiller profiler) {
    final Map<ResourceLocation, Faction> loaded = new LinkedHashMap<>();
    for (final var entry : files.entrySet()) {
      Faction.CODEC
          .parse(JsonOps.INSTANCE, entry.getValue())
          .resultOrPartial(error -> Mass.LOGGER.warn("Faction {} is malformed: {}", entry.getKey(), error))
          .ifPresent(faction -> loaded.put(entry.getKey(), faction));
    }
    // An unmodifiable view keeps the insertion order of loaded, so the first loaded faction comes
    // first.
    all = Collections.unmodifiableMap(loaded);
    Mass.LOGGER.info("Loaded {} faction definitions", all.size());
  }

  @Nullable
  public static Faction get(ResourceLocation id) {
    return all.get(id);
  }

  /** Whether this faction is live in the current configuration. */
  public static boolean enabled(ResourceLocation id) {
    // Requires all three: NPC factions on, the id loaded, and the id absent from the disabled
    // list.
    return DiplomacyConfig.NPC_FACTIONS.get() && all.containsKey(id) && !disabled(id);
  }

  private static boolean disabled(ResourceLocation id) {
    // Matched against the id's full string form, namespace included.
    return DiplomacyConfig.DISABLED_FACTIONS.get().contains(id.toString());
  }

  /**
   * The loaded factions that are not disabled in the config; empty when NPC
   * factions are switched off.
   */
  public static Map<ResourceLocation, Faction> enabled() {
    // Returns a fresh map on every call.
    if (!DiplomacyConfig.NPC_FACTIONS.get()) return Map.of();
    final Map<ResourceLocation, Faction> out = new LinkedHashMap<>();
    for (final var entry : all.entrySet()) {
      if (!disabled(entry.getKey())) out.put(entry.getKey(), entry.getValue());
    }
    return out;
  }

  /** All loaded ids, enabled or not. */
  public static Iterable<ResourceLocation> ids() {
    // Includes factions that are disabled in the config.
    return all.keySet();
  }
}
