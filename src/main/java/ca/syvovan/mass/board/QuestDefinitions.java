package ca.syvovan.mass.board;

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
 * The quest definitions, as data. Every {@code data/<namespace>/bulletin_quests/*.json} is
 * one possible quest: what it wants, who would think to ask, and the poster's own words about it.
 * The pack decides which jobs may ask: an empty list lets anyone, a listed set narrows to those.
 */
public final class QuestDefinitions extends SimpleJsonResourceReloadListener {
    /**
     * Read from data/<namespace>/bulletin_quests/ in every loaded pack.
     */
    public static final String FOLDER = "bulletin_quests";
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Static so QuestBook reads it without an instance; empty until the first reload and replaced
     * whole on each one.
     */
    private static Map<ResourceLocation, QuestDefinition> all = Map.of();

    public QuestDefinitions() {
        super(GSON, FOLDER);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Built aside and swapped in at the end, so readers never see a half-loaded set.
        Map<ResourceLocation, QuestDefinition> loaded = new LinkedHashMap<>();
        files.forEach((id, json) -> QuestDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> Mass.LOGGER.warn("Bulletin quest {} is malformed: {}", id, error))
                .ifPresent(def -> {
                    // Definitions missing the field their type needs are dropped, so QuestBook's
                    // orElseThrow never meets an empty spec.
                    if (def.valid()) loaded.put(id, def);
                    else Mass.LOGGER.warn("Bulletin quest {} has no {} to ask for and was skipped", id,
                            def.kind() == Quest.Kind.SLAY ? "entity" : "item");
                }));
        all = Map.copyOf(loaded);
        Mass.LOGGER.info("Loaded {} bulletin quest definitions", all.size());
    }

    public static @Nullable QuestDefinition get(ResourceLocation id) { return all.get(id); }

    public static boolean isEmpty() { return all.isEmpty(); }

    /** Weighted pick from the quests this job may ask; null when nothing in the pack applies. */
    public static @Nullable Map.Entry<ResourceLocation, QuestDefinition> pick(@Nullable ResourceLocation job, Random random) {
        List<Map.Entry<ResourceLocation, QuestDefinition>> eligible = new ArrayList<>();
        int total = 0;
        for (Map.Entry<ResourceLocation, QuestDefinition> entry : all.entrySet()) {
            // A weight of 0 or less disables a definition without deleting its file.
            if (entry.getValue().appliesTo(job) && entry.getValue().weight() > 0) {
                eligible.add(entry);
                total += entry.getValue().weight();
            }
        }
        if (eligible.isEmpty()) return null;
        // Weights 10 and 30 give a total of 40: a roll of 0 to 9 picks the first, 10 to 39 the
        // second.
        int roll = random.nextInt(total);
        for (Map.Entry<ResourceLocation, QuestDefinition> entry : eligible) {
            roll -= entry.getValue().weight();
            if (roll < 0) return entry;
        }
        // Not reached when every weight is positive.
        return eligible.get(eligible.size() - 1);
    }
}
