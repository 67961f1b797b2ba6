package ca.syvovan.mass.board;

import ca.syvovan.mass.Mass;

import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Which skills a job trains, read out of MineColonies' own worker modules so that nothing lags behind
 * when a job is added.
 */
public final class JobSkills {

    /** The two skills a job exercises. */
    public record Entry(JobEntry job, Skill primary, Skill secondary) {

        /** Primary weighs two parts, secondary one. */
        public int score(List<Integer> levels) {
            // Primary 5 and secondary 3 score 2*5 + 3 = 13.
            return 2 * level(levels, primary) + level(levels, secondary);
        }

        private static int level(List<Integer> levels, Skill skill) {
            int i = skill.ordinal();
            // A skill past the end of the list counts as level 0.
            return i < levels.size() ? levels.get(i) : 0;
        }
    }

    /** Jobs that are not real work, so excluded. */
    private static final Set<String> SKIP = Set.of(
            "minecolonies:pupil",
            "minecolonies:placeholder");

    /**
     * Built once and cached for the life of the game. An empty result is cached too and never
     * rebuilt.
     */
    @Nullable
    private static Map<ResourceLocation, Entry> table;

    /** Built on first use. */
    public static synchronized Map<ResourceLocation, Entry> table() {
        if (table == null) {
            Map<ResourceLocation, Entry> built = new LinkedHashMap<>();

            for (BuildingEntry.ModuleProducer<?, ?> producer : BuildingEntry.getALlModuleProducers().values()) {
                // Only modules with a server side are produced and checked.
                if (!producer.hasServerModule()) {
                    continue;
                }

                try {
                    // The module is built without a building, only to read its job and skills.
                    IBuildingModule module = BuildingEntry.produceModuleWithoutBuilding(producer.key);
                    // A worker module names its job and that job's skills.
                    if (module instanceof WorkerBuildingModule worker && worker.getJobEntry() != null) {
                        ResourceLocation job = worker.getJobEntry().getKey();
                        if (SKIP.contains(job.toString())) {
                            continue;
                        }

                        // If several modules name one job, the first in producer order wins.
                        built.putIfAbsent(job, new Entry(worker.getJobEntry(),
                                worker.getPrimarySkill(), worker.getSecondarySkill()));
                    }
                } catch (Exception e) {
                    // One broken module should not cost the whole table. Log and continue.
                    Mass.LOGGER.debug("Skipping building module {} while reading job skills: {}", producer.key, e.toString());
                }
            }

            Mass.LOGGER.info("Read {} worker jobs and their skills from MineColonies", built.size());
            // Assigned only after the loop ends, so callers never see a half-built table.
            table = built;
        }

        return table;
    }

    /** The job's entry, or {@code null} for a job not in the table. */
    @Nullable
    public static Entry forJob(@Nullable ResourceLocation job) {
        return job == null ? null : table().get(job);
    }

    /** The job that best fits these skill levels, or {@code null} if the table is empty. */
    @Nullable
    public static Entry best(List<Integer> levels) {
        Entry winner = null;
        // Starting at MIN_VALUE lets the first entry win even with a score of 0. Ties keep the
        // earlier entry in table order.
        int winningScore = Integer.MIN_VALUE;

        for (Entry entry : table().values()) {
            int score = entry.score(levels);
            if (score > winningScore) {
                winningScore = score;
                winner = entry;
            }
        }

        return winner;
    }

    /**
     * The skill indices with the highest levels, strongest first.
     *
     * @param count  how many indices to return at most
     */
    public static List<Integer> strongest(List<Integer> levels, int count) {
        List<Integer> order = new ArrayList<>(levels.size());
        for (int i = 0; i < levels.size(); i++) {
            order.add(i);
        }

        // Highest level first. The sort is stable, so ties keep the lower index first: levels
        // [3,7,7,1] give [1,2,0,3].
        order.sort((a, b) -> Integer.compare(levels.get(b), levels.get(a)));

        // A count above the list size is capped. A negative count throws.
        return List.copyOf(order.subList(0, Math.min(count, order.size())));
    }

    private JobSkills() {}
}
