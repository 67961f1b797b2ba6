/*
 * Loads the embassy work order definitions from datapack JSON on each resource reload and serves
 * them through static lookups. The reload listener base passes every JSON file in the folder to
 * apply, keyed by id. Apply decodes each file, logs and drops the ones that fail, then swaps the
 * shared static map in a single assignment. The get, isEmpty and pick methods read whatever map
 * the last finished reload left, which is empty before the first reload.
 */
package ca.syvovan.mass.diplomacy.embassy;

import ca.syvovan.mass.Mass;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * Embassy orders ({@code data/<ns>/embassy_quests/*.json}).
 *
 * <p>Each file is parsed with {@link WorkOrderDefinition#CODEC}; malformed
 * files are logged and skipped.
 */
public final class WorkOrderDefinitions extends SimpleJsonResourceReloadListener {

    /** Datapack folder. */
    public static final String FOLDER = "embassy_quests";

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Starts empty, so get returns null and pick returns null until a reload has run. It is
     * replaced as a whole, never changed in place.
     */
    private static Map<ResourceLocation, WorkOrderDefinition> all = Map.of();

    public WorkOrderDefinitions() {
        super(GSON, FOLDER);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager manager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, WorkOrderDefinition> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            // resultOrPartial logs the error and still yields any partial result the codec can
            // build. So a file with a recoverable error is kept in part; only a file with no
            // result at all is skipped.
            WorkOrderDefinition.CODEC.parse(JsonOps.INSTANCE, file.getValue())
                    .resultOrPartial(error -> Mass.LOGGER.warn(
                            "Embassy quest {} is malformed: {}", file.getKey(), error))
                    .ifPresent(definition -> loaded.put(file.getKey(), definition));
        }
        // Map.copyOf gives an unmodifiable snapshot whose iteration order is not the load order.
        // Swapping the reference also drops any definitions whose files are gone.
        all = Map.copyOf(loaded);
        Mass.LOGGER.info("Loaded {} embassy work order definitions", all.size());
    }

    @Nullable
    public static WorkOrderDefinition get(ResourceLocation id) {
        return all.get(id);
    }

    public static boolean isEmpty() {
        return all.isEmpty();
    }

    /**
     * Weighted pick among the orders that apply to a faction, as decided by
     * {@link WorkOrderDefinition#appliesTo}. Orders with no positive weight
     * are never picked; returns null when nothing applies.
     */
    @Nullable
    public static Map.Entry<ResourceLocation, WorkOrderDefinition> pick(ResourceLocation faction,
                                                                        boolean isHome,
                                                                        Random random) {
        List<Map.Entry<ResourceLocation, WorkOrderDefinition>> candidates = new ArrayList<>();
        int total = 0;
        for (Map.Entry<ResourceLocation, WorkOrderDefinition> entry : all.entrySet()) {
            // Leaving out weights of zero or less keeps total at 1 or more whenever there is a
            // candidate, which nextInt needs.
            if (entry.getValue().appliesTo(faction, isHome) && entry.getValue().weight() > 0) {
                candidates.add(entry);
                total += entry.getValue().weight();
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // Example: weights 3, 5 and 2 give a total of 10. A roll of 0–2 picks the first, 3–7 the
        // second, and 8–9 the third. A roll of 4 goes 4−3=1, then 1−5=−4, so the second is picked.
        int roll = random.nextInt(total);
        for (Map.Entry<ResourceLocation, WorkOrderDefinition> entry : candidates) {
            roll -= entry.getValue().weight();
            if (roll < 0) {
                return entry;
            }
        }
        // Unreachable, but falls back to the last candidate rather than null.
        return candidates.get(candidates.size() - 1);
    }
}
