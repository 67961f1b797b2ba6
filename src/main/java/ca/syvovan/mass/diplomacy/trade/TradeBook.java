package ca.syvovan.mass.diplomacy.trade;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.colony.WarehouseAccess;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;
import ca.syvovan.mass.diplomacy.NotorietySources;
import ca.syvovan.mass.diplomacy.embassy.EmbassyBook;
import ca.syvovan.mass.terminal.ColonyTerminals;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

/**
 * A town's set of switched-on contracts, and the place they run.
 *
 * <p>{@link #activate} and {@link #deactivate} answer with a {@link Toggle}
 * reason rather than silence. {@link #tick} runs every contract whose
 * interval has come round, moving goods between the colony's stock and
 * charging the faction's upkeep.
 */
public final class TradeBook {

    /**
     * Saved NBT key; renaming it loses every active contract on the next load.
     */
    private static final String TAG_CONTRACTS = "contracts";
    private static final String STAT_RUNS = "mass:trade_runs";

    /** Outcome of a toggle, so the UI can say why it did nothing. */
    public enum Toggle {
        DONE,
        /** Unknown id, or the definition is removed or disabled. */
        UNKNOWN,
        /** Faction tier is below the contract's minimum. */
        LOCKED,
        /** Town is already running the maximum number of contracts. */
        FULL,
        /** Diplomacy or trading is switched off in the config. */
        OFF
    }

    private final Map<ResourceLocation, ActiveContract> contracts = new LinkedHashMap<>();
    /**
     * A no-op until a listener is set, so changes made before that are not reported.
     */
    private Runnable onChange = () -> {};

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void onChange(Runnable onChange) {
        this.onChange = onChange;
    }

    public Collection<ActiveContract> contracts() {
        // A live view of the map, not a copy. Removing through it skips onChange.
        return contracts.values();
    }

    public boolean active(ResourceLocation id) {
        return contracts.containsKey(id);
    }

    /**
     * Switch a contract on for this town. Idempotent: asking again answers
     * {@code DONE} and changes nothing.
     */
    public Toggle activate(ResourceLocation id, DiplomacyLedger ledger, long now) {
        // The config is checked first, so while trading is off even an unknown id answers OFF.
        if (!DiplomacyConfig.ENABLED.get() || !DiplomacyConfig.TRADE_ENABLED.get()) {
            return Toggle.OFF;
        }
        TradeContractDefinition definition = TradeContractDefinitions.get(id);
        if (definition == null || !TradeContractDefinitions.enabled(id)) {
            return Toggle.UNKNOWN;
        }
        // Checked before tier and cap, so asking again for a running contract never answers LOCKED
        // or FULL.
        if (contracts.containsKey(id)) {
            return Toggle.DONE;
        }
        if (ledger.tier(definition.faction()).ordinal() < definition.tier().ordinal()) {
            return Toggle.LOCKED;
        }
        // The cap counts every entry, including contracts whose definitions are now off.
        if (contracts.size() >= DiplomacyConfig.TRADE_MAX_ACTIVE.get()) {
            return Toggle.FULL;
        }
        // The first run waits a full interval.
        contracts.put(id, new ActiveContract(id, now + definition.interval()));
        onChange.run();
        return Toggle.DONE;
    }

    /** Switch a contract off, whatever the faction's standing has become. */
    public Toggle deactivate(ResourceLocation id) {
        // No config or tier check, so a contract can always be switched off.
        if (contracts.remove(id) == null) {
            return Toggle.UNKNOWN;
        }
        onChange.run();
        return Toggle.DONE;
    }

    /**
     * Run every contract whose interval has come round. Warehouses are looked
     * up once per tick and shared by every contract that runs.
     */
    public void tick(IColony colony, DiplomacyLedger ledger, long now) {
        // While trading is off, nextRunAt does not move. Overdue contracts run once on the first
        // tick after it comes back, not once per missed interval.
        if (contracts.isEmpty() || !DiplomacyConfig.TRADE_ENABLED.get()) {
            return;
        }
        // Looked up lazily, so ticks where nothing is due never touch the colony.
        List<AbstractTileEntityWareHouse> warehouses = null;
        // Iterates a copy so the map can change during the loop without a
        // ConcurrentModificationException.
        for (ActiveContract contract : new ArrayList<>(contracts.values())) {
            if (now < contract.nextRunAt) {
                continue;
            }
            TradeContractDefinition definition = TradeContractDefinitions.get(contract.id);
            if (definition == null || !TradeContractDefinitions.enabled(contract.id)) {
                // Removed or disabled: mark it off and check again in a minute.
                contract.result = ActiveContract.Result.OFF;
                // 1200 ticks is one minute at 20 ticks per second. The contract stays in the map
                // and keeps its slot.
                contract.nextRunAt = now + 1200L;
                onChange.run();
                continue;
            }
            // Consumed whatever the outcome: a trade that cannot run this
            // cycle must not retry every tick and hammer the warehouse lookup.
            contract.nextRunAt = now + definition.interval();
            if (warehouses == null) {
                warehouses = EmbassyBook.warehouses(colony);
            }
            contract.result = run(colony, ledger, definition, contract, warehouses, now);
            onChange.run();
        }
    }

    private static ActiveContract.Result run(IColony colony,
                                             DiplomacyLedger ledger,
                                             TradeContractDefinition definition,
                                             ActiveContract contract,
                                             List<AbstractTileEntityWareHouse> warehouses,
                                             long now) {
        // Tier is checked again on every run, since standing can fall after activation.
        if (ledger.tier(definition.faction()).ordinal() < definition.tier().ordinal()) {
            return ActiveContract.Result.TIER_LOST;
        }
        // The NO_WAREHOUSE check also guarantees warehouses.get(0) further down.
        if (warehouses.isEmpty()) {
            return ActiveContract.Result.NO_WAREHOUSE;
        }

        // isSameItem compares the item only, so any stack of that item counts toward stock.
        ItemStack exportProto = definition.export().stack(1);
        Predicate<ItemStack> matches = stack -> ItemStack.isSameItem(stack, exportProto);
        int wanted = definition.exportCount();

        // Stock across the warehouses and the colony terminals.
        long have = 0L;
        for (AbstractTileEntityWareHouse warehouse : warehouses) {
            have += WarehouseAccess.count(warehouse, matches);
        }
        have += ColonyTerminals.count(colony, matches);

        // have is a long, so summing large stocks cannot overflow before this cap. shipping is at
        // most wanted.
        int shipping = (int) Math.min(wanted, have);
        if (shipping <= 0 || (shipping < wanted && DiplomacyConfig.TRADE_PAUSE_WHEN_SHORT.get())) {
            // Nothing ships, so no upkeep is charged.
            return ActiveContract.Result.SHORT;
        }

        // Without a terminal to take the imports, check warehouse room before
        // taking any goods.
        int incoming = definition.importFor(shipping);
        ItemStack importProto = definition.imports().stack(1);
        int space = 0;
        // With a depositor terminal the room check is skipped, because imports go to the terminal
        // first.
        boolean hasTerminal = ColonyTerminals.hasDepositor(colony);
        if (!hasTerminal) {
            for (AbstractTileEntityWareHouse warehouse : warehouses) {
                // Asks each warehouse only for the room still missing.
                space += WarehouseAccess.spaceFor(warehouse, importProto, incoming - space);
                if (space >= incoming) {
                    break;
                }
            }
            if (space < incoming) {
                return ActiveContract.Result.NO_SPACE;
            }
        }

        // Pull from the warehouses first, then from the terminals for any
        // shortfall.
        int taken = 0;
        // taken can end below shipping if stock moved since it was counted.
        for (AbstractTileEntityWareHouse warehouse : warehouses) {
            taken += WarehouseAccess.extract(warehouse, matches, shipping - taken, false);
            if (taken >= shipping) {
                break;
            }
        }
        if (taken < shipping) {
            taken += ColonyTerminals.extract(colony, exportProto, shipping - taken);
        }
        // What actually left decides what comes back: a partial pull must
        // never book a full import.
        int owed = definition.importFor(taken);
        // Terminal first, then warehouses. Owed 10, terminal takes 4, warehouses 5: 1 is dropped.
        int landed = ColonyTerminals.insert(colony, importProto, owed);
        for (AbstractTileEntityWareHouse warehouse : warehouses) {
            if (landed >= owed) {
                break;
            }
            landed += WarehouseAccess.insert(warehouse, importProto, owed - landed);
        }
        if (landed < owed) {
            // Whatever could not be stored is dropped above the first warehouse.
            Mass.LOGGER.warn("Trade {} in colony {}: {} of {} imports found no rack; "
                            + "the rest were dropped at the warehouse",
                    contract.id, colony.getID(), owed - landed, owed);
            // Dropped one block above the first warehouse.
            AbstractTileEntityWareHouse first = warehouses.get(0);
            Containers.dropItemStack(first.getLevel(),
                    first.getBlockPos().getX(), first.getBlockPos().getY() + 1,
                    first.getBlockPos().getZ(),
                    importProto.copyWithCount(owed - landed));
        }

        // A run earns the faction notoriety before the upkeep is charged.
        NotorietySources.onTradeRun(ledger, definition.faction());
        // Upkeep is charged on every run that reaches here, whatever amount was taken.
        int upkeep = definition.upkeep();
        if (upkeep > 0) {
            ledger.set(definition.faction(), ledger.notoriety(definition.faction()) - upkeep);
        }

        contract.runs++;
        contract.exported += taken;
        // Counts everything owed, including items that were dropped rather than stored.
        contract.imported += owed;
        contract.lastRunAt = now;
        try {
            colony.getStatisticsManager().increment(STAT_RUNS, colony.getDay());
        } catch (Exception e) {
            // Statistics must never be the reason a trade does not happen.
            Mass.LOGGER.debug("Could not record the trade run in colony statistics", e);
        }
        Mass.LOGGER.info("Trade {} in colony {}: shipped {} x{}, received {} x{}, upkeep {}",
                contract.id, colony.getID(),
                exportProto.getHoverName().getString(), taken,
                importProto.getHoverName().getString(), owed, upkeep);
        return ActiveContract.Result.RAN;
    }

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ActiveContract contract : contracts.values()) {
            list.add(contract.save());
        }
        tag.put(TAG_CONTRACTS, list);
    }

    public void load(CompoundTag tag) {
        // Load replaces the current set rather than merging into it.
        contracts.clear();
        // An entry of another tag type yields an empty list, so the cast below only sees
        // compounds.
        for (Tag element : tag.getList(TAG_CONTRACTS, Tag.TAG_COMPOUND)) {
            ActiveContract contract = ActiveContract.load((CompoundTag) element);
            if (contract != null) {
                // If an id appears twice, the later entry wins.
                contracts.put(contract.id, contract);
            }
        }
    }
}
