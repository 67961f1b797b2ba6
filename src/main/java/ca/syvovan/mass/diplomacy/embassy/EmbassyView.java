/*
 * Builds the payload for the work-order screen. If diplomacy or the embassy is off, it returns the
 * hidden snapshot. Otherwise it fetches the colony's ledger, refreshes it if it does not qualify,
 * and returns either a gate message with no orders or the board's rows.
 */
package ca.syvovan.mass.diplomacy.embassy;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.diplomacy.ColonyDiplomacy;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;

import com.minecolonies.api.colony.IColony;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Assembles the {@link EmbassySnapshot} the work-order screen reads.
 *
 * <p>A colony whose ledger does not yet qualify is refreshed first, so the
 * gate message reflects its current state.
 */
public final class EmbassyView {

    public static EmbassySnapshot snapshot(ServerLevel level, IColony colony, ServerPlayer player, long now) {
        if (!DiplomacyConfig.ENABLED.get() || !DiplomacyConfig.EMBASSY_ENABLED.get()) {
            return EmbassySnapshot.HIDDEN;
        }

        DiplomacyLedger ledger = ColonyDiplomacy.get(level).ledger(colony.getID());
        boolean fromWarehouse = DiplomacyConfig.EMBASSY_FILL_FROM_WAREHOUSE.get();
        // Refresh runs only for a colony that does not qualify, and the check below reads the
        // refreshed state.
        if (!ledger.qualifies()) {
            ledger.refresh(level, colony);
        }
        if (!ledger.qualifies()) {
            boolean needGatehouse = DiplomacyConfig.REQUIRE_GATEHOUSE.get();
            // The message is filled with the configured town hall level and the clause chosen by
            // whether a gatehouse is required.
            Component gate = Component.translatable("mass.embassy.gate",
                    DiplomacyConfig.TOWN_HALL_LEVEL_GATE.get(),
                    Component.translatable(needGatehouse ? "mass.embassy.gate.gatehouse" : "mass.embassy.gate.nogatehouse"));
            return new EmbassySnapshot(true, gate, fromWarehouse, List.of());
        }
        return new EmbassySnapshot(true, Component.empty(), fromWarehouse,
                ledger.embassy().entries(colony, ledger, player, now));
    }

    /**
     * Only static use is intended, so the class cannot be instantiated.
     */
    private EmbassyView() {}
}
