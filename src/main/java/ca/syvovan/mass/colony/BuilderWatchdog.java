package ca.syvovan.mass.colony;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.workorders.IBuilderWorkOrder;
import com.minecolonies.api.entity.ai.statemachine.states.CitizenAIState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.util.TeleportHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Keeps builders from quietly doing nothing.
 *
 * <p>Two passes run over the builders of every colony.</p>
 *
 * <p>The first watches movement. A builder that has a live path but has not moved for the configured number of
 * ticks is wedged; {@link #unwedge} hops it to the furthest safe node of its own path within reach, or failing that
 * to the nearest safe floor around it. When nothing safe is found it does nothing.</p>
 *
 * <p>The second watches progress. A fingerprint is taken from the claimed work order and the hut's progress; when it
 * stays the same for the configured number of ticks while the builder is working and has no open requests, the
 * watchdog escalates: reset the job's AI, then reset again (optionally sending the builder back to its hut first),
 * then warn and optionally notify the colony's players.</p>
 */
public final class BuilderWatchdog {

    /**
     * Ticks between two progress checks.
     */
    private static final int CHECK_INTERVAL_TICKS = 200;

    /**
     * Ticks between two motion samples.
     */
    private static final int MOTION_INTERVAL_TICKS = 20;

    /**
     * How far (squared) a citizen must travel between two samples to count as moving.
     */
    private static final double MOVED_SQ = 1.0;

    /**
     * How many nodes ahead on its own path a wedged citizen looks for a safe spot.
     */
    private static final int PATH_LOOKAHEAD = 6;

    /**
     * The furthest a hop along the path may go.
     */
    private static final int MAX_HOP = PATH_LOOKAHEAD;

    /**
     * How far around a wedged citizen to look for a floor it can stand on when
     * its own path offers nothing safe.
     */
    private static final int SEARCH_RADIUS = 3;

    /**
     * Identifies one watched citizen.
     *
     * @param dimension The dimension the builder lives in.
     * @param colony    The colony id.
     * @param citizen   The citizen id of the builder.
     */
    private record Key(ResourceKey<Level> dimension, int colony, int citizen) {
    }

    /**
     * What we last saw a builder do.
     */
    private static final class Watch {
        /**
         * The order id and the hut's progress position and stage, hashed to a number.
         */
        final int fingerprint;
        /**
         * How long this fingerprint has stood still, in ticks.
         */
        int stuckTicks;
        /**
         * Escalations already tried for this fingerprint.
         */
        int nudges;

        Watch(int fingerprint) {
            this.fingerprint = fingerprint;
        }
    }

    private static final class Motion {
        /**
         * Where the citizen stood when it last actually moved.
         */
        Vec3 anchor;
        /**
         * How long it has stood on the anchor, in ticks.
         */
        int stillTicks;

        Motion(Vec3 anchor) {
            this.anchor = anchor;
        }
    }

    private static final Map<Key, Watch> WATCHES = new HashMap<>();
    private static final Map<Key, Motion> MOTIONS = new HashMap<>();

    /**
     * Once per second the motion pass checks every citizen; once per check interval the progress pass runs too.
     *
     * @param event The level tick.
     */
    public static void onLevelTick(final LevelTickEvent.Post event) {
        // Only the server runs the watchdog. The maps are shared by every dimension, which is why
        // each key carries its dimension.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        final long tick = level.getGameTime();
        // Every pass runs on a motion tick. Progress checks need CHECK_INTERVAL_TICKS to be a
        // multiple of MOTION_INTERVAL_TICKS, as 200 and 20 are; otherwise checks only happen where
        // both divide the tick.
        if (tick % MOTION_INTERVAL_TICKS != 0) {
            return;
        }
        final var dimension = level.dimension();
        if (!BridgeConfig.BUILDER_WATCHDOG.get()) {
            // Turning the watchdog off drops this dimension's state, so turning it back on starts
            // every clock from zero.
            WATCHES.keySet().removeIf(key -> key.dimension() == dimension);
            MOTIONS.keySet().removeIf(key -> key.dimension() == dimension);
            return;
        }

        final boolean checking = tick % CHECK_INTERVAL_TICKS == 0;
        final Set<Key> seen = new HashSet<>();
        final Set<Key> awake = new HashSet<>();
        for (final IColony colony : IColonyManager.getInstance().getColonies(level)) {
            if (colony.getCitizenManager() == null) {
                continue;
            }
            for (final ICitizenData citizen : colony.getCitizenManager().getCitizens()) {
                try {
                    final var key = new Key(dimension, colony.getID(), citizen.getId());
                    if (unwedge(level, colony, citizen, key)) {
                        // still walking a path, so its motion sample is kept
                        awake.add(key);
                    }
                    if (checking && check(level, colony, citizen, key)) {
                        seen.add(key);
                    }
                } catch (Exception e) {
                    // A watchdog that cannot read one citizen must not take the rest of the colony with it.
                    Mass.LOGGER.debug("Builder watchdog skipped citizen {} in colony {}", citizen.getId(), colony.getID(), e);
                }
            }
        }
        // A citizen not walking a path this sample loses its motion sample, so its still clock
        // restarts from the anchor next time.
        MOTIONS.keySet().removeIf(key -> key.dimension() == dimension && !awake.contains(key));
        if (checking) {
            // Forget citizens that are no longer builders with a work order.
            WATCHES.keySet().removeIf(key -> key.dimension() == dimension && !seen.contains(key));
        }
    }

    /**
     * Forgets every watch and every motion sample.
     */
    public static void clear() {
        WATCHES.clear();
        MOTIONS.clear();
    }

    /**
     * The motion-side pass.
     *
     * <p>The first sample only sets the anchor. Asleep, paused, unloaded, riding anything, not working or not
     * following a path means no clock runs.</p>
     *
     * @return Whether the citizen is walking a path and its motion sample should be kept.
     */
    private static boolean unwedge(final ServerLevel level, final IColony colony, final ICitizenData citizen, final Key key) {
        final int window = BridgeConfig.BUILDER_WEDGED_TICKS.get();
        // A window of zero or less turns unwedging off.
        if (window <= 0 || !(citizen.getJob() instanceof JobBuilder)) {
            return false;
        }
        final var optionalEntity = citizen.getEntity();
        if (optionalEntity.isEmpty() || citizen.isAsleep() || citizen.isPaused() || !working(optionalEntity.get())) {
            return false;
        }
        final AbstractEntityCitizen entity = optionalEntity.get();
        final Path path = entity.getNavigation().getPath();
        if (path == null || path.isDone() || entity.getNavigation().isDone() || entity.isPassenger()) {
            return false;
        }
        final Vec3 here = entity.position();
        // A new sample anchors at the current spot, and that same sample already counts as one
        // still interval.
        final var motion = MOTIONS.computeIfAbsent(key, k -> new Motion(here));
        // Distance is measured from the anchor, not the previous sample. Slow creep therefore
        // still counts as moving once it adds up to more than one block.
        if (motion.anchor.distanceToSqr(here) > MOVED_SQ) {
            motion.anchor = here;
            motion.stillTicks = 0;
            return true;
        }
        motion.stillTicks += MOTION_INTERVAL_TICKS;
        // With a window of 100 ticks, the hop comes on the fifth still sample (20, 40, 60, 80,
        // 100).
        if (motion.stillTicks < window) {
            return true;
        }

        final BlockPos from = entity.blockPosition();
        final BlockPos to = safeSpot(level, path, from);
        // The clock resets whether or not a spot is found, so a failed search is retried only
        // after another full window.
        motion.stillTicks = 0;
        if (to == null) {
            Mass.LOGGER.debug("Builder {} in colony {} is wedged at {} with nowhere safe nearby", citizen.getName(), colony.getID(), from.toShortString());
            return true;
        }
        Mass.LOGGER.info("Builder {} in colony {} was wedged at {}; hopped to {}", citizen.getName(), colony.getID(), from.toShortString(), to.toShortString());
        entity.getNavigation().stop();
        // Aims at the block's centre. Navigation is stopped first, and fall distance is cleared so
        // a hop downward does no damage.
        entity.teleportTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5);
        entity.resetFallDistance();
        // Later samples measure from the landing spot, so the hop itself does not count as moving.
        motion.anchor = entity.position();
        return true;
    }

    /**
     * The furthest safe node of the path ahead within reach, first; the nearest safe floor around the feet after that.
     *
     * @return Where to hop to, or {@code null} when nothing safe was found.
     */
    private static BlockPos safeSpot(final ServerLevel level, final Path path, final BlockPos from) {
        // Clamped to the last node. With the next node at 10 and 13 nodes, the lookahead ends at
        // 12; on a shorter path the loop may not run at all.
        final int last = Math.min(path.getNextNodeIndex() + PATH_LOOKAHEAD, path.getNodeCount() - 1);
        // Walks back from the furthest candidate, so the first safe hit is the longest hop. The
        // next node itself is never chosen.
        for (int i = last; i > path.getNextNodeIndex(); i--) {
            final BlockPos node = path.getNodePos(i);
            // Straight-line reach of MAX_HOP blocks (squared: 36).
            if (!node.equals(from) && node.distSqr(from) <= MAX_HOP * MAX_HOP && safe(level, node)) {
                return node;
            }
        }
        BlockPos best = null;
        // withinManhattan reuses one mutable position, so a kept candidate must be copied with
        // immutable().
        for (final BlockPos candidate : BlockPos.withinManhattan(from, SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS)) {
            if (candidate.equals(from) || !safe(level, candidate)) {
                continue;
            }
            // The nearest candidate wins by squared distance. On a tie, the one found first is
            // kept.
            if (best == null || candidate.distSqr(from) < best.distSqr(from)) {
                best = candidate.immutable();
            }
        }
        return best;
    }

    /**
     * Whether a citizen can stand with its feet at the given position: loaded, sturdy dry ground below, and two
     * free, dry blocks of room.
     */
    private static boolean safe(final ServerLevel level, final BlockPos feet) {
        // Unloaded positions are refused rather than read.
        if (!level.isLoaded(feet)) {
            return false;
        }
        final BlockPos below = feet.below();
        final BlockState ground = level.getBlockState(below);
        // Waterlogged or fluid ground is refused even when its top face is sturdy.
        if (!ground.isFaceSturdy(level, below, Direction.UP) || !ground.getFluidState().isEmpty()) {
            return false;
        }
        // Feet and head both need an empty collision shape and no fluid.
        for (final BlockPos space : new BlockPos[]{feet, feet.above()}) {
            final BlockState block = level.getBlockState(space);
            if (!block.getCollisionShape(level, space).isEmpty() || !block.getFluidState().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The progress-side pass for one citizen.
     *
     * @return Whether the citizen is a builder with a work order (so that its watch is kept).
     */
    private static boolean check(final ServerLevel level, final IColony colony, final ICitizenData citizen, final Key key) {
        // Returning false lets the progress pass drop this citizen's watch.
        if (!(citizen.getJob() instanceof JobBuilder job) || !(citizen.getWorkBuilding() instanceof AbstractBuildingStructureBuilder hut)) {
            return false;
        }
        final IBuilderWorkOrder order = hut.getWorkOrder();
        if (order == null) {
            return false;
        }
        final Tuple<BlockPos, BuildingProgressStage> progress = hut.getProgress();
        // Without a progress tuple, only a change of work order counts as progress.
        final int fingerprint = progress == null
                ? Objects.hash(order.getID())
                : Objects.hash(order.getID(), progress.getA(), progress.getB());

        final var watch = WATCHES.get(key);
        // Waiting on an open request is not a stall. The watch restarts, and a new Watch also
        // zeroes the nudge count.
        if (watch == null || watch.fingerprint != fingerprint || !hut.getOpenRequests(citizen.getId()).isEmpty()) {
            // Logged only when the builder moves on after at least one nudge.
            if (watch != null && watch.nudges > 0 && watch.fingerprint != fingerprint) {
                Mass.LOGGER.info("Builder {} in colony {} is building again", citizen.getName(), colony.getID());
            }
            WATCHES.put(key, new Watch(fingerprint));
            return true;
        }

        // Same fingerprint and no open request. Only a builder that is actually going about its work counts as
        // stuck: asleep, paused or unloaded is not.
        final var optionalEntity = citizen.getEntity();
        // The watch is kept but its clock does not advance, so pauses delay the count without
        // resetting it.
        if (optionalEntity.isEmpty() || citizen.isAsleep() || citizen.isPaused() || !working(optionalEntity.get())) {
            return true;
        }

        // The clock advances in steps of CHECK_INTERVAL_TICKS. A configured 1200 is reached on the
        // sixth stalled check.
        watch.stuckTicks += CHECK_INTERVAL_TICKS;
        if (watch.stuckTicks >= BridgeConfig.BUILDER_STUCK_TICKS.get() && watch.nudges < 3) {
            // Each rung waits a full window again. The cap of 3 allows two resets and one warning
            // per fingerprint.
            watch.stuckTicks = 0;
            watch.nudges++;
            nudge(level, colony, citizen, job, hut, optionalEntity.get(), watch.nudges);
        }
        return true;
    }

    /**
     * @return Whether the citizen's AI is in a work state. An entity that is not an {@link EntityCitizen} cannot be
     * read and counts as working.
     */
    private static boolean working(final AbstractEntityCitizen entity) {
        if (entity instanceof EntityCitizen citizen) {
            final IState state = citizen.getCitizenAI().getState();
            // Only these two AI states count as working.
            return state == CitizenAIState.WORK || state == CitizenAIState.WORKING;
        }
        return true;
    }

    /**
     * Escalation ladder.
     */
    private static void nudge(final ServerLevel level, final IColony colony, final ICitizenData citizen,
                              final JobBuilder job, final AbstractBuildingStructureBuilder hut, final AbstractEntityCitizen entity, final int nudge) {
        final BlockPos at = entity.blockPosition();
        switch (nudge) {
            case 1 -> {
                Mass.LOGGER.info("Builder {} in colony {} has made no progress at {}; resetting its AI", citizen.getName(), colony.getID(), at.toShortString());
                entity.getNavigation().stop();
                job.resetAI();
            }
            case 2 -> {
                // Navigation is stopped before the optional hop home so the old path is not
                // resumed.
                entity.getNavigation().stop();
                if (BridgeConfig.BUILDER_TELEPORT.get()) {
                    Mass.LOGGER.info("Builder {} in colony {} is still stuck at {}; sending it home to {}", citizen.getName(), colony.getID(), at.toShortString(), hut.getPosition().toShortString());
                    TeleportHelper.teleportCitizen(entity, level, hut.getPosition());
                } else {
                    Mass.LOGGER.info("Builder {} in colony {} is still stuck at {}; resetting its AI again", citizen.getName(), colony.getID(), at.toShortString());
                }
                job.resetAI();
            }
            // Reached only by the third nudge, since check never passes a value above 3.
            default -> {
                // Two escalations spent on the same stall. No further nudges happen until the fingerprint changes.
                Mass.LOGGER.warn("Builder {} in colony {} is still stuck at {} after two nudges; giving up until it moves on",
                        citizen.getName(), colony.getID(), at.toShortString());
                if (BridgeConfig.BUILDER_NOTIFY.get()) {
                    final Component message = Component
                            .translatable("mass.builders.watchdog.stuck", citizen.getName(), at.getX(), at.getY(), at.getZ())
                            .withStyle(ChatFormatting.YELLOW);
                    for (final Player player : colony.getMessagePlayerEntities()) {
                        player.sendSystemMessage(message);
                    }
                }
            }
        }
    }

    private BuilderWatchdog() {
    }
}
