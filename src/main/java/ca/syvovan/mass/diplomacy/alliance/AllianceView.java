/*
 * Builds the snapshot the Alliance page shows for one colony. If diplomacy or alliances are
 * switched off in config, it returns the hidden snapshot. If the colony's ledger still does not
 * qualify after one refresh, it returns a visible snapshot carrying only the gate message.
 * Otherwise it fills one row per enabled faction, with the colony's own faction first and the rest
 * by notoriety from high to low. It adds a description of each active buff and, when manual
 * reinforcements are on and that buff is active, the remaining cooldown.
 */
package ca.syvovan.mass.diplomacy.alliance;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.diplomacy.ColonyDiplomacy;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;
import ca.syvovan.mass.diplomacy.Faction;
import ca.syvovan.mass.diplomacy.FactionDefinitions;

import com.minecolonies.api.colony.IColony;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** Builds the Alliance page's {@link AllianceSnapshot} for a colony. Stateless; runs on the
 *  server when the snapshot is requested. */
public final class AllianceView {

    public static AllianceSnapshot snapshot(final ServerLevel level, final IColony colony, final long now) {
        if (!DiplomacyConfig.ENABLED.get() || !DiplomacyConfig.ALLIANCE_ENABLED.get()) {
            return AllianceSnapshot.HIDDEN;
        }
        final DiplomacyLedger ledger = ColonyDiplomacy.get(level).ledger(colony.getID());
        if (!ledger.qualifies()) ledger.refresh(level, colony);
        if (!ledger.qualifies()) {
            // The gate message names the configured town hall level and whether a gatehouse is
            // required. Both lists are empty and reinforcements are off.
            return new AllianceSnapshot(true, Component.translatable("mass.embassy.gate",
                DiplomacyConfig.TOWN_HALL_LEVEL_GATE.get(),
                Component.translatable(DiplomacyConfig.REQUIRE_GATEHOUSE.get()
                    ? "mass.embassy.gate.gatehouse" : "mass.embassy.gate.nogatehouse")),
                List.of(), List.of(), false, 0L);
        }

        final List<StandingEntry> standings = new ArrayList<>();
        for (final Map.Entry<ResourceLocation, Faction> entry : FactionDefinitions.enabled().entrySet()) {
            // Keeps the row count within MAX, the same limit StandingEntry.LIST_CODEC sets on the
            // list.
            if (standings.size() >= StandingEntry.MAX) break;
            final int notoriety = ledger.notoriety(entry.getKey());
            final AllianceTier tier = AllianceTier.forNotoriety(notoriety);
            // next is null at the top tier, which the row encodes as -1.
            final AllianceTier next = tier.next();
            standings.add(new StandingEntry(
                entry.getKey().toString(), Component.translatable(entry.getValue().name())
                .withStyle(entry.getValue().formatting()), notoriety, tier.ordinal(),
                Component.translatable(tier.key), next == null ? -1 : next.threshold(),
                entry.getKey().equals(ledger.home())));
        }
        // Puts the home faction first, then sorts by notoriety from high to low. For example, home
        // at 5 with others at 40 and -10 gives the order home, 40, -10.
        standings.sort((a, b) -> a.home() != b.home() ? (a.home() ? -1 : 1)
            : Integer.compare(b.notoriety(), a.notoriety()));

        final List<Component> buffs = new ArrayList<>();
        for (final AllianceBuff buff : ledger.activeBuffs()) {
            buffs.add(buff.describe(DiplomacyConfig.BUFFS.get(buff).strength().get()));
        }
        // The cooldown is sent only when reinforce is true, otherwise 0.
        final boolean reinforce = DiplomacyConfig.REINFORCE_MANUAL.get()
            && ledger.active(AllianceBuff.REINFORCEMENTS);
        return new AllianceSnapshot(true, Component.empty(), standings, buffs, reinforce,
            reinforce ? Reinforcements.cooldownLeft(ledger, now) : 0L);
    }

    private AllianceView() {}
}
