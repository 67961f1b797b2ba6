/*
 * Tests a watchdog that follows working builders on the host's level ticks. Motion is sampled
 * every 20 ticks of game time; a builder that stays still for a window hops along its path or to
 * the nearest floor, while an asleep builder is left alone. A builder that makes no progress for
 * BridgeConfig.BUILDER_STUCK_TICKS is first reset where it stands, then sent home and reset, then
 * reported once to the colony's players, but waiting on its own open request does not count. A
 * ServerStoppedEvent clears the watchdog's clocks.
 */
package ca.syvovan.mass.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.BridgeConfig;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.ai.statemachine.states.CitizenAIState;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

/** Job 14: the builder watchdog on the host's level ticks. */
class BuilderWatchdogTest {
    /** A working builder standing at the block {@code at}, walking a path along +x from there. */
    private static EntityCitizen builder(HooksWorld w, BlockPos at, int pathLength) {
        // Registers new civilian data with a builder job, then gives it a new entity placed at the
        // centre of the block at and put in WORK; a pathLength of 0 leaves it with no path.
        CitizenData data = w.colony.getCitizenManager().createAndRegisterCivilianData();
        data.setJob(new JobBuilder(data));
        EntityCitizen entity = ModEntities.CITIZEN.create(w.level);
        data.setEntity(entity);
        entity.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        entity.getCitizenAI().setState(CitizenAIState.WORK);
        if (pathLength > 0) {
            List<BlockPos> nodes = new ArrayList<>();
            // Nodes run from one block past the start to pathLength blocks along +x, and the last
            // node is also the target.
            for (int i = 1; i <= pathLength; i++) nodes.add(at.offset(i, 0, 0));
            entity.getNavigation().moveTo(new Path(nodes, at.offset(pathLength, 0, 0), true));
        }
        return entity;
    }

    /** Ticks until the next tick is a motion sample (the game time a multiple of 20). */
    private static void toSample(HooksWorld w) {
        while (w.level.getGameTime() % 20 != 19) w.host.tick();
    }

    /** Ticks until the condition holds; returns how many ticks that took. */
    private static int ticksUntil(HooksWorld w, BooleanSupplier done) {
        // Stops after 5000 ticks whatever happens, so a watchdog that never acts ends the loop
        // with 5000 ticks, which the range asserts then reject.
        int ticks = 0;
        while (!done.getAsBoolean() && ticks < 5000) {
            w.host.tick();
            ticks++;
        }
        return ticks;
    }

    @Test
    void wedgedBuilderHopsAlongItsPathOrToTheNearestFloor() {
        HooksWorld w = new HooksWorld("wedged");
        // On a floor under its whole path: the furthest node within six blocks.
        w.floor(0, 10, 63, 0);
        // Floor runs from x 0 to 10 under the whole ten-node path, so the hop can land on a path
        // node.
        EntityCitizen alongPath = builder(w, new BlockPos(0, 64, 0), 10);
        // The path runs over nothing: the nearest floor around it.
        w.floor(30, 30, 63, 10);
        w.floor(32, 32, 63, 10);
        // Its nodes at x 31 to 35 have floor only at 32, so it ends up at x 32 beside its path.
        EntityCitizen aside = builder(w, new BlockPos(30, 64, 10), 5);
        // Asleep: left alone.
        w.floor(0, 10, 63, 20);
        EntityCitizen asleep = builder(w, new BlockPos(0, 64, 20), 10);
        ((CitizenData) asleep.getCitizenData()).setAsleep(true);

        toSample(w);
        // 180 ticks from a sample is short of the stillness window; 20 more reach it, and the
        // builder hops to node 6, the furthest floored node within six blocks, and its navigation
        // is ended.
        w.host.tick(180);
        assertEquals(new Vec3(0.5, 64, 0.5), alongPath.position());
        w.host.tick(20);
        assertEquals(new Vec3(6.5, 64, 0.5), alongPath.position());
        assertTrue(alongPath.getNavigation().isDone());
        assertEquals(new Vec3(32.5, 64, 10.5), aside.position());
        assertEquals(new Vec3(0.5, 64, 20.5), asleep.position());
    }

    @Test
    void serverStopClearsTheWatchdogsClocks() {
        HooksWorld w = new HooksWorld("stopped");
        w.floor(0, 10, 63, 0);
        EntityCitizen entity = builder(w, new BlockPos(0, 64, 0), 10);
        toSample(w);
        w.host.tick(180);
        // Posted at 180 ticks, just before the hop that would come.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        // The still clock starts again from zero: a full window more before the hop.
        w.host.tick(20);
        assertEquals(new Vec3(0.5, 64, 0.5), entity.position());
        w.host.tick(180);
        // 200 ticks after the clocks were cleared it hops, as when the clock started fresh.
        assertEquals(new Vec3(6.5, 64, 0.5), entity.position());
    }

    @Test
    void stuckBuilderIsResetSentHomeAndReported() {
        HooksWorld w = new HooksWorld("stuck");
        // The colony's owner, whose messages are checked for the report at the end.
        ServerPlayer owner = new ServerPlayer(w.host.server, w.level, "Owner");
        w.level.addFreshEntity(owner);
        w.colony.getPermissions().setOwner(owner.getUUID());
        BuildingBuilder hut = w.colony.getServerBuildingManager().addBuilding(new BuildingBuilder(w.colony, new BlockPos(20, 64, 20)));
        hut.setWorkOrder(new WorkOrderBuilding(7, Component.literal("House"), WorkOrderType.BUILD, 0, 1, 100));
        // Gives the hut a work order and a place in its build, so the builder has work it can fail
        // to progress on.
        hut.setProgressPos(new BlockPos(3, 64, 3), BuildingProgressStage.BUILD_SOLID);
        EntityCitizen entity = builder(w, new BlockPos(5, 64, 5), 0);
        CitizenData data = (CitizenData) entity.getCitizenData();
        data.setWorkBuilding(hut);
        // An open request from this builder for 16 oak logs; while it is open the watchdog treats
        // the builder as waiting.
        var request = hut.createRequest(data, new Stack(new ItemStack(Items.OAK_LOG, 16)), false);
        int window = BridgeConfig.BUILDER_STUCK_TICKS.get();
        // The window is shared config, saved here and put back in finally so other tests see their
        // own value.
        BridgeConfig.BUILDER_STUCK_TICKS.set(1200);
        try {
            // Waiting on materials it asked for is not a stall.
            w.host.tick(2000);
            assertEquals(CitizenAIState.WORK, entity.getCitizenAI().getState());
            w.colony.getRequestManager().updateRequestState(request.getId(), RequestState.COMPLETED);

            // First nudge: its AI is reset where it stands.
            int ticks = ticksUntil(w, () -> entity.getCitizenAI().getState() != CitizenAIState.WORK);
            assertTrue(ticks > 1000 && ticks <= 1400, "first nudge after " + ticks);
            assertEquals(new Vec3(5.5, 64, 5.5), entity.position());
            // Second: sent back to its hut and reset again.
            entity.getCitizenAI().setState(CitizenAIState.WORK);
            ticks = ticksUntil(w, () -> entity.getCitizenAI().getState() != CitizenAIState.WORK);
            assertTrue(ticks > 1000 && ticks <= 1200, "second nudge after " + ticks);
            // Sent to the hut at 20, 64, 20, it stands one block up at y 65.
            assertEquals(new Vec3(20.5, 65, 20.5), entity.position());
            // Third: the colony's players are told, once.
            entity.getCitizenAI().setState(CitizenAIState.WORK);
            // Three full windows bring a single message and no reset, so the third step only
            // reports.
            w.host.tick(3600);
            assertEquals(List.of(data.getName() + " is stuck at 20, 65, 20 and could use a hand."),
                    owner.getMessages().stream().map(Component::getString).toList());
            assertEquals(CitizenAIState.WORK, entity.getCitizenAI().getState());
        } finally {
            BridgeConfig.BUILDER_STUCK_TICKS.set(window);
        }
    }
}
