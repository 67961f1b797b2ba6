/*
 * Loads trade contract definitions from data-pack JSON on each resource reload and serves them to
 * the rest of the trade code through static lookups. On reload, the loader parses every file with
 * the definition codec, logs any parse errors, and replaces the shared static map in a single
 * assignment. The static queries all read that map, and the enabled checks also consult the
 * config's disabled list. Until the first reload finishes, the map is empty, so lookups return
 * null and the enabled map is empty.
 */
package ca.syvovan.mass.diplomacy.trade;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * Trade contracts configured as JSON objects under
 * {@code data/<namespace>/trade_contracts/<name>.json}.
 */
public final class TradeContractDefinitions extends SimpleJsonResourceReloadListener {

    public static final String FOLDER = "trade_contracts";

    private static final Gson GSON = new GsonBuilder().create();

    private static Map<ResourceLocation, TradeContractDefinition> all = Map.of();

    public TradeContractDefinitions() {
        super(GSON, FOLDER);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager manager, ProfilerFiller profiler) {
        // A linked map keeps the iteration order of the incoming files, and that order carries
        // through to enabled().
        Map<ResourceLocation, TradeContractDefinition> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            // resultOrPartial logs any error and still stores a partial result when the codec
            // produces one; only files with no usable result are skipped.
            TradeContractDefinition.CODEC.parse(JsonOps.INSTANCE, file.getValue())
                    .resultOrPartial(error -> Mass.LOGGER.warn(
                            "Trade contract {} is malformed: {}", file.getKey(), error))
                    .ifPresent(definition -> loaded.put(file.getKey(), definition));
        }
        // The new map is fully built before it replaces the old one, so readers see either the old
        // set or the new set, never a half-filled map.
        all = Collections.unmodifiableMap(loaded);
        Mass.LOGGER.info("Loaded {} trade contract definitions", all.size());
    }

    /** The contract by id; null when absent. */
    @Nullable
    public static TradeContractDefinition get(ResourceLocation id) {
        return all.get(id);
    }

    /** Whether the contract exists and is not switched off in config. */
    public static boolean enabled(ResourceLocation id) {
        // The disabled list is matched against the full "namespace:path" string of the id, so an
        // entry missing the namespace does not match.
        return all.containsKey(id)
                && !DiplomacyConfig.TRADE_DISABLED.get().contains(id.toString());
    }

    /** Every enabled contract. */
    public static Map<ResourceLocation, TradeContractDefinition> enabled() {
        // A new map is built on every call from the current definitions and config, in definition
        // order.
        Map<ResourceLocation, TradeContractDefinition> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, TradeContractDefinition> entry : all.entrySet()) {
            if (enabled(entry.getKey())) {
                out.put(entry.getKey(), entry.getValue());
            }
        }
        return out;
    }
}
