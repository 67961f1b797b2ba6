/*
 * Builds the terminal snapshot for one colony on the server. Config switches come first, then the
 * colony's diplomacy ledger decides whether the full view or a gate message is shown. Each enabled
 * contract becomes one entry, combining the contract definition, the matching active contract from
 * the ledger's trade book, and a count of the export item held in the colony's warehouses and
 * terminals. Active entries are then sorted first and available ones next.
 */
package ca.syvovan.mass.diplomacy.trade;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.colony.WarehouseAccess;
import ca.syvovan.mass.diplomacy.ColonyDiplomacy;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;
import ca.syvovan.mass.diplomacy.embassy.EmbassyBook;
import ca.syvovan.mass.terminal.ColonyTerminals;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** Server-side builder of the trade contract terminal's {@link TradeSnapshot}. */
public final class TradeView {

    private TradeView() {
    }

    /** Builds the snapshot for one colony; {@code now} is the current game time. */
    public static TradeSnapshot snapshot(ServerLevel level, IColony colony, long now) {
        // Both the diplomacy master switch and the trade switch must be on; otherwise the view is
        // hidden entirely.
        if (!DiplomacyConfig.ENABLED.get() || !DiplomacyConfig.TRADE_ENABLED.get()) {
            return TradeSnapshot.HIDDEN;
        }
        DiplomacyLedger ledger = ColonyDiplomacy.get(level).ledger(colony.getID());
        // The ledger is refreshed only when it does not already qualify, and the check is repeated
        // afterwards so a colony that has just met the requirements sees the full view straight
        // away.
        if (!ledger.qualifies()) {
            ledger.refresh(level, colony);
        }
        // The limit is read before the gate check so the gate snapshot also reports it.
        int max = DiplomacyConfig.TRADE_MAX_ACTIVE.get();
        if (!ledger.qualifies()) {
            return new TradeSnapshot(true,
                    Component.translatable("mass.embassy.gate",
                            DiplomacyConfig.TOWN_HALL_LEVEL_GATE.get(),
                            Component.translatable(DiplomacyConfig.REQUIRE_GATEHOUSE.get()
                                    ? "mass.embassy.gate.gatehouse"
                                    : "mass.embassy.gate.nogatehouse")),
                    0, max, List.of());
        }

        TradeBook book = ledger.trade();
        List<AbstractTileEntityWareHouse> warehouses = EmbassyBook.warehouses(colony);
        List<ContractEntry> entries = new ArrayList<>();
        for (Map.Entry<ResourceLocation, TradeContractDefinition> entry
                : TradeContractDefinitions.enabled().entrySet()) {
            // The cap applies in definition order before sorting, so at most ContractEntry.MAX
            // entries are built.
            if (entries.size() >= ContractEntry.MAX) {
                break;
            }
            TradeContractDefinition definition = entry.getValue();
            ActiveContract active = null;
            // The first active contract in the book with the same id is the one shown; the rest of
            // its fields fall back to zero or empty when there is none.
            for (ActiveContract candidate : book.contracts()) {
                if (candidate.id.equals(entry.getKey())) {
                    active = candidate;
                    break;
                }
            }

            // Count the export item held across the warehouses and terminals.
            ItemStack exportProto = definition.export().stack(1);
            // isSameItem compares only the item type, so stacks of that item count regardless of
            // their components.
            Predicate<ItemStack> matches = s -> ItemStack.isSameItem(s, exportProto);
            // The total is summed as a long and clamped to int: for example, 3,000,000,000 across
            // the warehouses and terminals is reported as 2,147,483,647.
            long haveLong = 0;
            for (AbstractTileEntityWareHouse warehouse : warehouses) {
                haveLong += WarehouseAccess.count(warehouse, matches);
            }
            haveLong += ColonyTerminals.count(colony, matches);
            int have = (int) Math.min(Integer.MAX_VALUE, haveLong);

            int exportCount = definition.exportCount();
            // The import stack shows at least one item even when importFor returns 0. Availability
            // holds when the faction tier reached in the ledger is at or above the contract's
            // required tier. Time to the next run is clamped to 0 once it is overdue; for example,
            // nextRunAt 1000 at now 1200 gives 0.
            entries.add(new ContractEntry(
                    entry.getKey().toString(),
                    EmbassyBook.factionName(definition.faction()),
                    definition.title().map(Component::translatable).orElseGet(() ->
                            Component.translatable("mass.trade.title.generic",
                                    exportProto.getHoverName(),
                                    definition.imports().stack(1).getHoverName())),
                    definition.export().stack(exportCount),
                    definition.imports().stack(Math.max(1, definition.importFor(exportCount))),
                    Component.translatable(definition.tier().key),
                    definition.interval(),
                    definition.upkeep(),
                    active != null,
                    ledger.tier(definition.faction()).ordinal() >= definition.tier().ordinal(),
                    active == null ? 0 : Math.max(0, active.nextRunAt - now),
                    active == null ? 0 : active.runs,
                    active == null ? 0 : active.exported,
                    active == null ? 0 : active.imported,
                    active == null ? Component.empty() : Component.translatable(active.result.key()),
                    have));
        }
        // List.sort is stable, so entries keep their definition order within the
        // active-and-available groups.
        entries.sort((a, b) -> {
            if (a.active() != b.active()) {
                return a.active() ? -1 : 1;
            }
            if (a.available() != b.available()) {
                return a.available() ? -1 : 1;
            }
            return 0;
        });
        // The active count is the size of the whole trade book, not the number of listed entries.
        return new TradeSnapshot(true, Component.empty(), book.contracts().size(), max, entries);
    }
}
