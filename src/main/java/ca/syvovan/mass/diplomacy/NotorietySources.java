package ca.syvovan.mass.diplomacy;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.diplomacy.embassy.EmbassyBook;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.colonyEvents.IColonyRaidEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/// Sources of notoriety with factions: trade runs, raids held off, daily drips and finished
/// quests. Each credits the faction or factions the deed touches.
public final class NotorietySources {
    /**
     * Every source passes through this gate, so turning diplomacy off or a ledger that does not
     * qualify stops all notoriety gain at once.
     */
    private static boolean on(DiplomacyLedger ledger) {
        return DiplomacyConfig.ENABLED.get() && ledger.qualifies();
    }

    /// A trade run credited to the given faction, if that faction is enabled.
    public static void onTradeRun(DiplomacyLedger ledger, ResourceLocation faction) {
        // A trade-run amount of zero or less turns the source off before any ledger or faction
        // check.
        if (DiplomacyConfig.SOURCE_TRADE_RUN.get() <= 0 || !on(ledger))
            return;
        // A faction that is not enabled earns nothing, even though the run named it.
        if (!FactionDefinitions.enabled(faction))
            return;
        ledger.add(faction, DiplomacyConfig.SOURCE_TRADE_RUN.get());
    }

    /// Remembers the raid events alive on each pass and notices when one that was alive last
    /// pass is gone; that counts as a raid ended.
    public static void watchRaids(IColony colony, DiplomacyLedger ledger) {
        // The IDs of raid events alive on this pass; other colony events are ignored.
        Set<Integer> now = new HashSet<>();
        for (var event : colony.getEventManager().getEvents().values()) {
            if (event instanceof IColonyRaidEvent)
                now.add(event.getID());
        }

        // The ledger holds the live raid set between passes and is changed in place. After a load
        // or a first pass it is empty, so nothing can count as ended.
        var before = ledger.liveRaids();
        boolean ended = false;
        // One vanished raid is enough. Several ending in the same pass still credit only once.
        for (Integer id : before) {
            if (!now.contains(id)) {
                ended = true;
                break;
            }
        }

        // The set is replaced only after the comparison, so the next pass compares against this
        // one.
        before.clear();
        before.addAll(now);

        if (ended)
            onRaidEnded(colony, ledger);
    }

    private static void onRaidEnded(IColony colony, DiplomacyLedger ledger) {
        int amount = DiplomacyConfig.SOURCE_RAID_DEFENCE.get();
        if (amount <= 0 || !on(ledger))
            return;
        int minTier = DiplomacyConfig.SOURCE_RAID_MIN_TIER.get();

        // Every enabled faction at or above the minimum tier is credited; the ones that
        // actually gained are named in the chat line.
        List<Component> paid = new ArrayList<>();
        for (var entry : FactionDefinitions.enabled().entrySet()) {
            // The minimum tier is compared as an AllianceTier ordinal. For example, 1 means
            // Friendly or above.
            if (ledger.tier(entry.getKey()).ordinal() < minTier)
                continue;
            // A faction counts as paid only if add reports a positive gain. A faction whose ledger
            // took nothing is not named.
            if (ledger.add(entry.getKey(), amount) > 0)
                paid.add(EmbassyBook.factionName(entry.getKey()));
        }
        // No message and no log when nobody gained.
        if (paid.isEmpty())
            return;

        Mass.LOGGER.info("Colony {} held off a raid; {} factions took note",
                colony.getID(), paid.size());

        Component message = Component.translatable("mass.diplomacy.source.raid", amount,
                ComponentUtils.formatList(paid, Component.literal(", "))).withStyle(ChatFormatting.GOLD);
        for (Player player : colony.getMessagePlayerEntities())
            player.sendSystemMessage(message);
    }

    /// Per day-pass. A drip to every enabled faction, and, when player factions are on, a drip
    /// to the home faction of each registered colony within the neighbour radius.
    public static void daily(ServerLevel level, IColony colony, DiplomacyLedger ledger,
                             long days) {
        // One gate covers both drips, so a disabled or non-qualifying ledger gets neither.
        if (!on(ledger))
            return;
        /// Both drips scale with the number of days passed, clamped to the int range.
        int drip = DiplomacyConfig.SOURCE_DAILY_DRIP.get();
        if (drip > 0) {
            for (ResourceLocation faction : FactionDefinitions.enabled().keySet())
                ledger.add(faction, (int) Math.min(Integer.MAX_VALUE, drip * days));
        }

        int vouch = DiplomacyConfig.SOURCE_NEIGHBOUR_DRIP.get();
        // The neighbour drip needs both a positive amount and player factions on.
        if (vouch <= 0 || !DiplomacyConfig.PLAYER_FACTIONS.get())
            return;
        var data = ColonyDiplomacy.get(level);
        // Squared as a double so a large radius cannot overflow int. It is compared against
        // distSqr, so no square root is taken.
        double radiusSq = (double) DiplomacyConfig.SOURCE_NEIGHBOUR_RADIUS.get()
                * DiplomacyConfig.SOURCE_NEIGHBOUR_RADIUS.get();
        for (var entry : data.ledgers().entrySet()) {
            ResourceLocation theirHome = entry.getValue().home();
            // The colony itself, unregistered colonies, colonies with no home, and homes that are
            // not enabled are skipped.
            if (entry.getKey() == colony.getID() || !entry.getValue().registered()
                    || theirHome == null || !FactionDefinitions.enabled(theirHome))
                continue;

            // A ledger may outlive its colony in this level, so a missing colony is skipped.
            IColony other = IColonyManager.getInstance().getColonyByWorld(entry.getKey(), level);
            if (other == null)
                continue;
            if (other.getCenter().distSqr(colony.getCenter()) > radiusSq)
                continue;

            // Each neighbour pays into this colony's ledger under the neighbour's home faction.
            // Two neighbours with the same home pay that faction twice.
            ledger.add(theirHome, (int) Math.min(Integer.MAX_VALUE, vouch * days));
        }
    }

    /// A finished quest pays every enabled faction whose job list contains the quest's job.
    /// `job` may be null, in which case no faction is paid by job.
    public static void onQuestDone(IColony colony, @Nullable ResourceLocation job) {
        int amount = DiplomacyConfig.SOURCE_QUEST_SPILLOVER.get();
        if (amount <= 0)
            return;
        // Only a server world holds diplomacy data, so a client-side colony gets nothing.
        if (!(colony.getWorld() instanceof ServerLevel level))
            return;
        DiplomacyLedger ledger = ColonyDiplomacy.get(level).ledger(colony.getID());
        if (!on(ledger))
            return;

        boolean paidByJob = false;
        if (job != null) {
            for (var entry : FactionDefinitions.enabled().entrySet()) {
                // Every faction listing the job is paid the full amount, not a share.
                if (entry.getValue().jobs().contains(job)) {
                    ledger.add(entry.getKey(), amount);
                    paidByJob = true;
                }
            }
        }

        /// If no faction claimed the job and the fallback is on, the home faction is paid instead.
        if (!paidByJob && DiplomacyConfig.SOURCE_QUEST_HOME_FALLBACK.get()
                && ledger.home() != null && FactionDefinitions.enabled(ledger.home()))
            ledger.add(ledger.home(), amount);
    }

    private NotorietySources() {}
}
