package ca.syvovan.mass.colony;

import ca.syvovan.mass.craft.DomumSupport;
import ca.syvovan.mass.monitor.CitizenEntry;
import ca.syvovan.mass.monitor.CitizenRequest;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Citizen side of the monitor: walks the colony to collect some vitals for each
 * {@link ICitizenData}.
 */
public final class CitizenScanner {

    /**
     * The skills a colonist has, resolved once — {@link Skill#values()} copies an array on every
     * call.
     */
    private static final Skill[] SKILLS = Skill.values();

    /**
     * The known skill names, in order.
     *
     * @return One name per skill.
     */
    public static List<String> skillNames() {
        // Enum constant names in declaration order, the same order describe uses for skill levels,
        // so the indices line up.
        final List<String> names = new ArrayList<>(SKILLS.length);
        for (final Skill skill : SKILLS) {
            names.add(skill.name());
        }
        return names;
    }

    public static List<CitizenEntry> scan(final IColony colony) {
        if (colony.getCitizenManager() == null) {
            return List.of();
        }
        final List<ICitizenData> citizens = colony.getCitizenManager().getCitizens();
        // At most 256 entries. Null citizens are skipped and do not count toward the limit.
        final List<CitizenEntry> entries = new ArrayList<>(Math.min(citizens.size(), CitizenEntry.MAX_CITIZENS));
        for (final ICitizenData citizen : citizens) {
            if (entries.size() >= CitizenEntry.MAX_CITIZENS) {
                break;
            }
            if (citizen != null) {
                entries.add(describe(colony, citizen));
            }
        }
        return entries;
    }

    private static CitizenEntry describe(final IColony colony, final ICitizenData citizen) {
        final List<Integer> skills = new ArrayList<>(SKILLS.length);
        for (final Skill skill : SKILLS) {
            skills.add(safeSkill(citizen, skill));
        }
        // -1 marks health as unknown when the citizen has no loaded entity.
        float health = -1f;
        float maxHealth = -1f;
        if (citizen.getEntity().isPresent()) {
            health = citizen.getEntity().get().getHealth();
            maxHealth = citizen.getEntity().get().getMaxHealth();
        }

        return new CitizenEntry(
                citizen.getId(),
                citizen.getName(),
                jobName(citizen),
                statusName(citizen),
                health,
                maxHealth,
                citizen.getSaturation(),
                happiness(colony, citizen),
                List.copyOf(skills),
                citizen.isChild(),
                citizen.isAsleep(),
                citizen.isPaused(),
                requests(citizen),
                TaskScanner.task(citizen)
        );
    }

    /**
     * What this colonist is asking its work building for right now, with how much of each request has been
     * delivered, read from the request's deliveries.
     *
     * @param citizen The colonist.
     * @return Its open deliverable requests, at most eight (possibly none).
     */
    private static List<CitizenRequest> requests(final ICitizenData citizen) {
        final IBuilding building = citizen.getWorkBuilding();
        if (building == null) {
            return List.of();
        }
        final List<CitizenRequest> out = new ArrayList<>();
        try {
            for (final IRequest<?> request : building.getOpenRequests(citizen.getId())) {
                // At most eight requests. Requests that are not deliverable are skipped and do not
                // count.
                if (out.size() >= CitizenRequest.MAX_REQUESTS) {
                    break;
                }
                if (!(request.getRequest() instanceof IDeliverable deliverable)) {
                    continue;
                }
                int delivered = 0;
                // Only deliveries the request matches count as delivered.
                for (final ItemStack stack : request.getDeliveries()) {
                    if (!stack.isEmpty() && deliverable.matches(stack)) {
                        delivered += stack.getCount();
                    }
                }
                final ItemStack icon = RequestScanner.icon(deliverable);
                out.add(new CitizenRequest(
                        DomumSupport.displayIcon(icon),
                        icon.isEmpty() ? request.getShortDisplayString() : DomumSupport.label(icon),
                        deliverable.getCount(),
                        delivered
                ));
            }
        } catch (Exception e) {
            // Any failure empties the whole list, never a partial one.
            return List.of();
        }
        return out;
    }

    /**
     * Reads a colonist's skill level, swallowing handler faults.
     *
     * @param citizen The colonist.
     * @param skill   The skill to read.
     * @return The level, or {@code 0} when the handler is missing or fails.
     */
    public static int safeSkill(final ICitizenData citizen, final Skill skill) {
        try {
            // A missing skill handler reads as level 0.
            return citizen.getCitizenSkillHandler() == null ? 0 : citizen.getCitizenSkillHandler().getLevel(skill);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads a colonist's happiness defensively.
     *
     * @param colony  The colony.
     * @param citizen The colonist.
     * @return Happiness, or {@code 0} when it cannot be read.
     */
    private static double happiness(final IColony colony, final ICitizenData citizen) {
        return happiness(colony, citizen, 0);
    }

    /**
     * Reads a colonist's happiness with a value to fall back to.
     *
     * @param colony   The colony.
     * @param citizen  The colonist.
     * @param fallback What to return when the handler is missing or fails.
     * @return Happiness.
     */
    public static double happiness(final IColony colony, final ICitizenData citizen, final double fallback) {
        try {
            return citizen.getCitizenHappinessHandler() == null
                    ? fallback
                    : citizen.getCitizenHappinessHandler().getHappiness(colony, citizen);
        } catch (Exception e) {
            return fallback;
        }
    }

    public static Component jobName(final ICitizenData citizen) {
        final IJob<?> job = citizen.getJob();
        // No job, or a job without a registry entry, shows as unemployed.
        if (job == null || job.getJobRegistryEntry() == null) {
            return Component.translatable("mass.monitor.unemployed");
        }
        return Component.translatable(job.getJobRegistryEntry().getTranslationKey());
    }

    private static Component statusName(final ICitizenData citizen) {
        try {
            // The visible status comes first. Failing that, asleep, then paused, then the job
            // status, then idle.
            final VisibleCitizenStatus status = citizen.getStatus();
            if (status != null) {
                return Component.translatable(status.getTranslationKey());
            }
        } catch (Exception e) {
            // Status unreadable — fall through to the other states.
        }
        if (citizen.isAsleep()) {
            return Component.translatable("mass.monitor.status.asleep");
        }
        if (citizen.isPaused()) {
            return Component.translatable("mass.monitor.status.paused");
        }
        return citizen.getJobStatus() == null
                ? Component.translatable("mass.monitor.status.idle")
                : Component.literal(pretty(citizen.getJobStatus().name()));
    }

    private static String pretty(final String enumName) {
        // First letter kept, the rest lower-cased, underscores kept: "ABC_DEF" becomes "Abc_def".
        // An empty name would throw.
        return enumName.charAt(0) + enumName.substring(1).toLowerCase(Locale.ROOT);
    }

    private CitizenScanner() {
    }
}
