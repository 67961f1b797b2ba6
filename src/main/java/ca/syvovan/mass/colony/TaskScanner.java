package ca.syvovan.mass.colony;

import ca.syvovan.mass.Mass;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.workorders.IBuilderWorkOrder;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Describes what a citizen is currently working on: the workplace and, for builders, the work order,
 * its step and stage, and the resource progress.
 *
 * <p>The stage counters of {@code BuildingResourcesModule} are private, so they are read by reflection,
 * resolved once, with a warning if they cannot be found.
 */
public final class TaskScanner {

    /** Expected number of lines in a task description. */
    public static final int MAX_LINES = 6;

    /** The private stage counters of {@code BuildingResourcesModule}, or null if not found. */
    private static final Field CURRENT_STAGE = field("currentStage");
    /**
     * Both fields are looked up once, when the class loads; if either is null, only the step line
     * is lost.
     */
    private static final Field TOTAL_STAGES = field("totalStages");

    private static Field field(final String name) {
        try {
            final Field f = BuildingResourcesModule.class.getDeclaredField(name);
            // The counters are private, so they cannot be read without this.
            f.setAccessible(true);
            return f;
        } catch (final Exception e) {
            Mass.LOGGER.warn("BuildingResourcesModule#{} is not where it was; the step line will be missing", name);
            return null;
        }
    }

    /** The whole described task, one short line each, the workplace first. */
    public static List<Component> task(final ICitizenData data) {
        final IBuilding building = data.getWorkBuilding();
        if (building == null) {
            // A citizen without a workplace gets an empty list, never null.
            return List.of();
        }

        final List<Component> lines = new ArrayList<>(MAX_LINES);
        // A failure partway through keeps the lines added so far; the workplace line comes first,
        // so it usually survives.
        try {
            lines.add(Component.translatable(
                    "mass.task.workplace",
                    BuildRequirementScanner.describe(building),
                    building.getBuildingLevel()));

            // Only structure builders get work order, step and resource lines.
            if (building instanceof final AbstractBuildingStructureBuilder builder) {
                describeBuild(builder, lines);
            }
        } catch (final Exception e) {
            // Keep whatever lines were already described.
            Mass.LOGGER.debug("Could not describe the task of citizen {}", data.getId(), e);
        }
        return lines;
    }

    /** A one-line summary of a builder's current work order, or idle if it has none. */
    public static Component orderLine(final AbstractBuildingStructureBuilder builder) {
        try {
            final IBuilderWorkOrder order = builder.getWorkOrder();
            if (order == null) {
                return Component.translatable("mass.builders.idle");
            }
            final Component name = order.getDisplayName();
            return switch (order.getWorkOrderType()) {
                case UPGRADE -> Component.translatable(
                        "mass.builders.upgrade", name, order.getCurrentLevel(), order.getTargetLevel());
                case REPAIR -> Component.translatable("mass.builders.repair", name);
                case REMOVE -> Component.translatable("mass.builders.remove", name);
                // Order types other than upgrade, repair and remove are summed up as building.
                default -> Component.translatable("mass.builders.build", name);
            };
        } catch (final Exception e) {
            // Any failure gives an empty line instead of propagating to the caller.
            return Component.empty();
        }
    }

    /** Adds the lines for a builder's current work order. */
    private static void describeBuild(final AbstractBuildingStructureBuilder builder, final List<Component> lines) {
        final IBuilderWorkOrder order = builder.getWorkOrder();
        if (order == null) {
            // A builder with nothing to build is still a builder — say so instead of saying nothing.
            lines.add(Component.translatable("mass.task.idle"));
            return;
        }

        final Component name = order.getDisplayName();
        lines.add(switch (order.getWorkOrderType()) {
            case UPGRADE -> Component.translatable(
                    "com.minecolonies.coremod.action.builder.upgrading",
                    name, order.getCurrentLevel(), order.getTargetLevel());
            case REPAIR -> Component.translatable("com.minecolonies.coremod.action.builder.repairing", name);
            case REMOVE -> Component.translatable("com.minecolonies.coremod.action.builder.removing", name);

            // Every other order type is described as building.
            default -> Component.translatable("com.minecolonies.coremod.action.builder.building", name);
        });

        final BuildingResourcesModule module = builder.hasModule(BuildingModules.BUILDING_RESOURCES)
                ? builder.getModule(BuildingModules.BUILDING_RESOURCES)
                : null;

        final Component step = stepOf(module);
        final Component stage = stageOf(builder);
        // Step and stage share one line when both are known, and either one stands alone
        // otherwise; with neither, no line is added.
        if (step != null || stage != null) {
            lines.add(step == null
                    ? stage
                    : stage == null
                            ? step
                            : Component.translatable("mass.task.step_stage", step, stage));
        }

        // Share of the still-needed resources on hand, and share of the order's resources already used.
        if (module != null) {
            int supplied = 0;
            int required = 0;
            for (final BuildingBuilderResource resource : module.getNeededResources().values()) {
                required += resource.getAmount();
                // Each resource counts at most its needed amount, so a surplus of one resource
                // cannot hide a shortage of another.
                supplied += Math.min(BuildRequirementScanner.available(builder, resource), resource.getAmount());
            }
            // The long math avoids overflow; for example, 30 on hand of 120 needed gives 25.
            // Nothing needed reads as 100.
            final int now = required == 0 ? 100 : (int) ((long) supplied * 100 / required);
            final int total = order.getAmountOfResources();
            // For example, with 200 resources in the order and 50 still needed, this gives 100 -
            // 25 = 75. It is clamped at 0 when more is needed than the total, and a zero total
            // gives 0.
            final int done = total == 0 ? 0 : Math.max(0, 100 - (int) ((long) required * 100 / total));
            lines.add(Component.translatable(
                    "com.minecolonies.coremod.gui.progress.res", now + "%", done + "%"));
        }
    }

    /** The current step out of the total, or null if unknown. */
    private static Component stepOf(final BuildingResourcesModule module) {
        if (module == null || CURRENT_STAGE == null || TOTAL_STAGES == null) {
            return null;
        }
        try {
            final int total = TOTAL_STAGES.getInt(module);
            // A non-positive total means there are no stages to count, so no "step x of 0" line is
            // produced.
            if (total <= 0) {
                return null;
            }
            return Component.translatable(
                    "com.minecolonies.coremod.gui.progress.step", CURRENT_STAGE.getInt(module), total);
        } catch (final Exception e) {
            return null;
        }
    }

    /** The builder's progress stage as readable text, or null if none is known. */
    private static Component stageOf(final AbstractBuildingStructureBuilder builder) {
        final Tuple<BlockPos, BuildingProgressStage> progress = builder.getProgress();
        if (progress == null || progress.getB() == null) {
            return null;
        }
        final String raw =
                progress.getB().name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Component.literal(Character.toUpperCase(raw.charAt(0)) + raw.substring(1));
    }

    private TaskScanner() {}
}
