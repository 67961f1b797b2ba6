/*
 * Sends allied mercenaries to a colony's town hall in two ways. onPass is automatic and sends help
 * once per live raid. It remembers raid ids in the ledger's handledRaids set and prunes the ids of
 * raids that have ended. call is the manual path: it is gated by config, the active buff and a
 * cooldown that runs from the ledger's lastReinforcementAt. Both paths go through spawn, which
 * places a squad plus a leader north of the town hall and returns how many it placed. tell then
 * informs the colony's message players.
 */
package ca.syvovan.mass.diplomacy.alliance;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.workerbuildings.ITownHall;
import com.minecolonies.api.colony.colonyEvents.EventStatus;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;
import com.minecolonies.api.colony.colonyEvents.IColonyRaidEvent;
import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.core.entity.mobs.EntityMercenary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;

/** Alliance buff: allies send mercenaries to the colony's town hall, once per live raid and on
 * a manual call gated by a cooldown. */
public final class Reinforcements {

    /** Outcome of a manual call. */
    public enum Call { SENT, OFF, COOLDOWN, NO_TOWN_HALL }

    /** Sends help once to every live raid, and forgets raids that are no longer live. */
    static void onPass(final IColony colony, final DiplomacyLedger ledger) {
        final Map<Integer, IColonyEvent> events = colony.getEventManager().getEvents();
        final Set<Integer> live = new HashSet<>();
        for (final IColonyEvent event : events.values()) {
            if (!(event instanceof IColonyRaidEvent)) continue;
            final EventStatus status = event.getStatus();
            // Only the STARTING, PREPARING and PROGRESSING states count as live.
            if (status != EventStatus.STARTING && status != EventStatus.PREPARING
                && status != EventStatus.PROGRESSING) continue;
            live.add(event.getID());
            // add returns false for a raid already recorded, so each raid gets help only on the
            // first pass that sees it. The id is recorded before spawning, so a raid whose spawn
            // returned 0 is not tried again.
            if (ledger.handledRaids().add(event.getID()) && spawn(colony) > 0) {
                tell(colony, "mass.alliance.reinforcements.raid");
            }
        }
        // Drops the ids of raids that are no longer live, so the set holds only current raids.
        ledger.handledRaids().retainAll(live);
    }

    /** The manual call, gated by the cooldown. */
    public static Call call(final IColony colony, final DiplomacyLedger ledger, final long now) {
        if (!DiplomacyConfig.REINFORCE_MANUAL.get()
            || !ledger.active(AllianceBuff.REINFORCEMENTS)) {
            return Call.OFF;
        }
        if (cooldownLeft(ledger, now) > 0) return Call.COOLDOWN;
        // spawn returns 0 when the world is not a server level, when there is no town hall, or
        // when no mercenary could be created. The timestamp is not set here, so a failed call
        // starts no cooldown.
        if (spawn(colony) <= 0) return Call.NO_TOWN_HALL;
        ledger.setLastReinforcementAt(now);
        tell(colony, "mass.alliance.reinforcements.called");
        return Call.SENT;
    }

    /**
     * A negative lastReinforcementAt means no call has been made yet. For example, with last=1000,
     * a cooldown of 6000 and now=4000, the result is 3000. With now=8000 it is max(0, -1000) = 0.
     */
    public static long cooldownLeft(final DiplomacyLedger ledger, final long now) {
        if (ledger.lastReinforcementAt() < 0) return 0;
        return Math.max(0, ledger.lastReinforcementAt()
            + DiplomacyConfig.REINFORCE_COOLDOWN_TICKS.get() - now);
    }

    /** Spawns the configured number of mercenaries plus one leader by the town hall. Returns how
     * many were spawned. */
    private static int spawn(final IColony colony) {
        if (!(colony.getWorld() instanceof ServerLevel level)) return 0;
        final ITownHall townHall = colony.getServerBuildingManager().getTownHall();
        if (townHall == null) return 0;
        // Rounds the configured strength and uses at least 1. A strength of 2.4 gives 2, and 0.3
        // rounds to 0, which becomes 1.
        final int count = Math.max(1, (int) Math.round(
            DiplomacyConfig.BUFFS.get(AllianceBuff.REINFORCEMENTS).strength().get()));
        final BlockPos at = spawnPos(level, townHall);
        final List<EntityMercenary> squad = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final EntityMercenary mercenary = create(level, colony);
            // If creation fails, the loop stops and the squad stays short.
            if (mercenary == null) break;
            // Rows of three behind the spawn point.
            mercenary.setPos(at.getX() + 0.5 + (i % 3) - 1, at.getY(), at.getZ() + 0.5 + (i / 3));
            mercenary.setDoSpawnEvent();
            squad.add(mercenary);
            level.addFreshEntity(mercenary);
        }
        // The leader stands at z-0.5, one block north of the first row, and is given the squad
        // list.
        final EntityMercenary leader = create(level, colony);
        if (leader != null) {
            leader.setPos(at.getX() + 0.5, at.getY(), at.getZ() - 0.5);
            leader.setLeader(squad);
            level.addFreshEntity(leader);
        }
        final int total = squad.size() + (leader == null ? 0 : 1);
        Mass.LOGGER.info("Colony {}: {} mercenaries sent by its allies", colony.getID(), total);
        return total;
    }

    private static EntityMercenary create(final ServerLevel level, final IColony colony) {
        final Entity entity = ModEntities.MERCENARY.create(level);
        // A null result also fails the instanceof check, so this returns null.
        if (!(entity instanceof EntityMercenary mercenary)) return null;
        // Set before the entity is added to the level.
        mercenary.setColony(colony);
        return mercenary;
    }

    private static BlockPos spawnPos(final ServerLevel level, final ITownHall townHall) {
        final BlockPos a = townHall.getCorners().getA();
        final BlockPos b = townHall.getCorners().getB();
        // The x midpoint uses integer division. For example, corners at x 10 and 21 give 15.
        final int x = (a.getX() + b.getX()) / 2;
        // Two blocks north of the building.
        final int z = Math.min(a.getZ(), b.getZ()) - 2;
        // The y value is the heightmap surface at (x, z), ignoring leaves.
        final int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    private static void tell(final IColony colony, final String key) {
        final Component message = Component.translatable(key).withStyle(ChatFormatting.GOLD);
        // Sends the same gold, translatable message to each of the colony's message players.
        for (final Player player : colony.getMessagePlayerEntities()) {
            player.sendSystemMessage(message);
        }
    }

    private Reinforcements() {}
}
