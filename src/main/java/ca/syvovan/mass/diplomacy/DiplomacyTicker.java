package ca.syvovan.mass.diplomacy;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.diplomacy.alliance.AllianceManager;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The server-side heartbeat of colony diplomacy.
 *
 * <p>Rides {@code LevelTickEvent.Post}, does nothing until the configured tick
 * interval has elapsed, and then runs one pass over the level's colonies.
 */
public final class DiplomacyTicker {
    private DiplomacyTicker() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client-side level ticks are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!DiplomacyConfig.ENABLED.get()) return;

        final long now = level.getGameTime();
        // Runs only on game times that are a multiple of the interval. With 20, that is 0, 20, 40
        // and so on.
        if (now % DiplomacyConfig.TICK_INTERVAL_TICKS.get() != 0) return;

        final var data = ColonyDiplomacy.get(level);
        for (final var colony : IColonyManager.getInstance().getColonies(level)) {
            try {
                tickColony(level, colony, data.ledger(colony.getID()), now);
            } catch (Exception e) {
                // A failing colony is logged and skipped; the rest of the pass continues.
                Mass.LOGGER.warn("Diplomacy pass failed for colony {}", colony.getID(), e);
            }
        }
    }

    private static void tickColony(
            ServerLevel level, IColony colony, DiplomacyLedger ledger, long now) {
        // Refresh comes first so that qualifies sees the current town hall level and gatehouse.
        ledger.refresh(level, colony);
        // This must run before daily, which receives the days counted here. It gives 0 on a
        // colony's first pass.
        final long daysElapsed = ledger.advanceDays(now);

        if (DiplomacyConfig.PLAYER_FACTIONS.get()
                && DiplomacyConfig.AUTO_REGISTER.get()
                && !ledger.registered()
                && ledger.qualifies()) {
            // Reached only once, while unregistered, and only when both player factions and
            // auto-registration are on.
            register(colony, ledger);
        }

        NotorietySources.watchRaids(colony, ledger);
        if (daysElapsed > 0L) NotorietySources.daily(level, colony, ledger, daysElapsed);

        ledger.embassy().tick(colony, ledger, now);

        AllianceManager.tick(level, colony, ledger, now);

        ledger.trade().tick(colony, ledger, now);
    }

    /** Registers the colony as a faction and announces it to the colony's message players. */
    public static void register(IColony colony, DiplomacyLedger ledger) {
        // The ledger notifies only on a real change, but the log line and message are sent on
        // every call.
        ledger.register();
        Mass.LOGGER.info("Colony {} ({}) registered as a faction", colony.getID(), colony.getName());

        final var message =
                Component.translatable("mass.diplomacy.registered", colony.getName())
                        .withStyle(ChatFormatting.GOLD);
        for (final var player : colony.getMessagePlayerEntities()) {
            player.sendSystemMessage(message);
        }
    }
}
