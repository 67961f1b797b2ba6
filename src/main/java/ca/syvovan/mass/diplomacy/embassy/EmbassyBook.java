/*
 * Keeps one colony's board of open work orders: it expires and posts orders on a timer, lets a
 * player fill one, builds rows for the screen, and saves the board to NBT. Once a tick reaches
 * nextRollAt, it schedules the next roll and, if the ledger qualifies, roll posts an order with a
 * weighted faction, a definition, an item amount, notoriety and an optional reward. turnIn finds
 * an order by id and takes the wanted items from the warehouses and terminals or from the player.
 * It then banks notoriety with the ledger, pays any reward and removes the order. Changes made in
 * tick, roll and turnIn run the single onChange callback.
 */
package ca.syvovan.mass.diplomacy.embassy;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.board.QuestDefinition;
import ca.syvovan.mass.colony.WarehouseAccess;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;
import ca.syvovan.mass.diplomacy.Faction;
import ca.syvovan.mass.diplomacy.FactionDefinitions;
import ca.syvovan.mass.terminal.ColonyTerminals;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.api.util.InventoryUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * One colony's embassy board — the work orders it is currently offering.
 * Owned by the colony's {@link DiplomacyLedger}.
 */
public final class EmbassyBook {
    /**
     * NBT keys shared by save and load. A board saved under other keys loads with no orders,
     * nextId 1 and nextRollAt 0.
     */
    private static final String TAG_ORDERS = "orders";
    private static final String TAG_NEXT_ID = "nextOrderId";
    private static final String TAG_NEXT_ROLL = "nextRoll";

    /** Statistic key bumped on the colony when an order is filled. */
    private static final String STAT_WORK_ORDERS = "mass:work_orders";

    /** Upper bound on the item count an order may ask for. */
    private static final int MAX_COUNT = 256;

    /**
     * Open orders in the order they were posted. roll refuses to post once the size reaches
     * EMBASSY_MAX_OPEN.
     */
    private final List<WorkOrder> orders = new ArrayList<>();
    /**
     * Unseeded, and shared by every random choice: faction, definition, import, amounts,
     * notoriety, reward and line.
     */
    private final Random random = new Random();
    /**
     * Ids only go up and are saved, so an id the screen still holds for an expired or filled order
     * returns GONE instead of matching a newer order.
     */
    private int nextId = 1;
    /**
     * Game time when the next roll is due. It starts at 0, so the first enabled tick at a
     * non-negative time rolls straight away.
     */
    private long nextRollAt;
    /**
     * A no-op default, so tick and turnIn can run it before anyone registers a listener.
     */
    private Runnable onChange = () -> {};

    /**
     * Replaces the previous callback; only one listener is kept.
     */
    public void onChange(Runnable onChange) {
        this.onChange = onChange;
    }

    /** How many orders are open. */
    public int size() {
        return orders.size();
    }

    /** Advance the board: drop expired orders, and roll a new one if due. */
    public void tick(IColony colony, DiplomacyLedger ledger, long now) {
        // While the embassy is disabled, nothing expires and the roll clock does not advance, so
        // the board is frozen as it is.
        if (!DiplomacyConfig.EMBASSY_ENABLED.get()) return;

        // Runs the callback only when at least one order was actually removed.
        if (expire(now)) onChange.run();

        if (now < nextRollAt) return;
        // The next roll is scheduled before the qualify check. A colony that does not qualify
        // still waits a full interval, e.g. interval 1200 at now 5000 means the next try is at
        // 6200.
        nextRollAt = now + DiplomacyConfig.EMBASSY_ROLL_INTERVAL_TICKS.get();
        onChange.run(); // the roll time itself is worth persisting

        if (ledger.qualifies()) roll(colony, ledger, now);
    }

    /**
     * Removes every order whose expiry has been reached, inclusive: an order expiring at 1000 is
     * dropped by a tick at 1000. Iterator.remove avoids a ConcurrentModificationException.
     */
    private boolean expire(long now) {
        boolean removed = false;
        for (Iterator<WorkOrder> it = orders.iterator(); it.hasNext(); ) {
            if (now >= it.next().expiresAt) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private void roll(IColony colony, DiplomacyLedger ledger, long now) {
        int max = DiplomacyConfig.EMBASSY_MAX_OPEN.get();
        // A full board or no definitions ends the roll. The interval was already spent in tick, so
        // no retry happens until the next due time.
        if (orders.size() >= max || WorkOrderDefinitions.isEmpty()) return;

        ResourceLocation factionId = pickFaction(ledger.home());
        // Null means no enabled faction has a positive weight.
        if (factionId == null) return;
        Faction faction = FactionDefinitions.get(factionId);
        // False when the ledger has no home faction, because equals(null) is false.
        boolean home = factionId.equals(ledger.home());

        var picked = WorkOrderDefinitions.pick(factionId, home, random);
        // The pick depends on both the faction id and the home flag. If either the faction or the
        // definition is missing, the roll ends quietly.
        if (faction == null || picked == null) return;
        WorkOrderDefinition definition = picked.getValue();

        // An order may demand a specific item; otherwise any of the faction's imports will do.
        QuestDefinition.ItemSpec spec = definition.item().orElseGet(() -> faction.imports().isEmpty() ? null
                : faction.imports().get(random.nextInt(faction.imports().size())));
        // Null only when the definition names no item and the faction has no imports.
        if (spec == null) return;

        int count = between(spec.min(), spec.max());
        count = (int) Math.round(count * definition.countScale());
        // Example: spec 4..8 rolls 6, a countScale of 1.5 gives 9, and the clamp keeps it within
        // 1..256. A scale of 0 yields 1, and 8 × 100 yields 256.
        count = Math.max(1, Math.min(MAX_COUNT, count));

        int notoriety = between(definition.notoriety().min(), definition.notoriety().max());
        // Example: range 10..20 rolls 15, and a multiplier of 0.5 gives Math.round(7.5) = 8. The
        // result is never below 1.
        notoriety = Math.max(1, (int) Math.round(notoriety * DiplomacyConfig.EMBASSY_NOTORIETY_MULTIPLIER.get()));

        ItemStack reward = DiplomacyConfig.EMBASSY_ITEM_REWARDS.get() ? reward(definition) : ItemStack.EMPTY;

        // One of the definition's lines at random, or -1 for the generic line.
        int line = definition.lines().isEmpty() ? -1 : random.nextInt(definition.lines().size());

        // Post-increment: this order takes the current id and the next order gets the one after.
        // Expiry is the current time plus the configured lifetime.
        WorkOrder order = new WorkOrder(nextId++, picked.getKey(), line, factionId,
                new ItemStack(spec.item(), count), notoriety, reward,
                now + DiplomacyConfig.EMBASSY_LIFETIME_TICKS.get());
        orders.add(order);
        onChange.run();

        Mass.LOGGER.debug("{} posted work order {} in colony {}: {} x{} for {} notoriety",
                factionId, picked.getKey(), colony.getID(), spec.item(), count, notoriety);
    }

    /** Weighted pick among the enabled factions, leaning toward the home faction. */
    @Nullable
    private ResourceLocation pickFaction(@Nullable ResourceLocation home) {
        // Two passes over the enabled factions. The first sums the weights, and the second walks a
        // cumulative range, so each faction's chance is its weight over the total.
        Map<ResourceLocation, Faction> factions = FactionDefinitions.enabled();
        double total = 0;
        for (var entry : factions.entrySet()) total += weight(entry, home);
        if (total <= 0) return null;

        // Example: A weighs 2 and home faction B weighs 1 with a bias of 3, so B counts as 3 and
        // the total is 5. A roll in [0,2) gives A and a roll in [2,5) gives B, which means 60% for
        // home.
        double roll = random.nextDouble() * total;
        ResourceLocation last = null;
        for (var entry : factions.entrySet()) {
            double w = weight(entry, home);
            // Zero-weight factions are skipped, so they are never picked and never become the
            // fallback.
            if (w <= 0) continue;
            last = entry.getKey();
            roll -= w;
            if (roll < 0) return last;
        }
        // Reached only if subtraction leaves roll at or above zero after the last entry. It
        // returns the last positive-weight faction seen.
        return last;
    }

    private static double weight(Map.Entry<ResourceLocation, Faction> entry, @Nullable ResourceLocation home) {
        // Negative weights count as 0. A home bias of 0 shuts out the home faction entirely.
        double w = Math.max(0, entry.getValue().weight());
        return entry.getKey().equals(home) ? w * DiplomacyConfig.EMBASSY_HOME_BIAS.get() : w;
    }

    /** Pick a reward item by weight; empty when no reward has a positive weight. */
    private ItemStack reward(WorkOrderDefinition definition) {
        int total = 0;
        for (var r : definition.rewards()) total += Math.max(0, r.weight());
        if (total <= 0) return ItemStack.EMPTY;
        // Same cumulative scheme in integers. Weights 3 and 1 give a total of 4, so rolls 0–2 pick
        // the first reward and roll 3 picks the second. The stack size comes from between.
        int roll = random.nextInt(total);
        for (var r : definition.rewards()) {
            roll -= Math.max(0, r.weight());
            if (roll < 0) return new ItemStack(r.item(), between(r.min(), r.max()));
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns a uniform value in an inclusive range that is forced to be at least 1. between(5,3)
     * gives 3, between(0,4) gives 1..4, and between(-2,-1) gives 1.
     */
    private int between(int min, int max) {
        int lo = Math.max(1, Math.min(min, max));
        int hi = Math.max(lo, max);
        return lo + random.nextInt(hi - lo + 1);
    }

    /** Why a turn-in worked or did not, so the screen can say so. */
    public enum TurnIn { DONE, NOT_READY, GONE, OFF }

    /**
     * The player fills a work order, from their own inventory or from the colony's warehouses.
     *
     * <p>Returns how the turn-in went; on {@link TurnIn#DONE} the notoriety is banked.
     */
    public TurnIn turnIn(int orderId, ServerPlayer player, IColony colony,
            DiplomacyLedger ledger, boolean fromWarehouse) {
        // OFF when either the global diplomacy switch or the embassy switch is off.
        if (!DiplomacyConfig.ENABLED.get() || !DiplomacyConfig.EMBASSY_ENABLED.get()) return TurnIn.OFF;

        WorkOrder order = byId(orderId);
        // GONE covers an id no longer on the board, such as an order that expired or was already
        // filled.
        if (order == null) return TurnIn.GONE;
        // isSameItem compares only the item type, ignoring count and components, so any variant of
        // the wanted item counts.
        Predicate<ItemStack> matches = s -> ItemStack.isSameItem(s, order.wanted);

        if (fromWarehouse) {
            // Still OFF even though the order exists, because warehouse filling is switched off.
            if (!DiplomacyConfig.EMBASSY_FILL_FROM_WAREHOUSE.get()) return TurnIn.OFF;

            List<AbstractTileEntityWareHouse> warehouses = warehouses(colony);
            // Everything is counted first across warehouses and terminals, so nothing is extracted
            // unless the full target appears available.
            if (count(colony, warehouses, matches) < order.target()) return TurnIn.NOT_READY;

            int taken = 0;
            for (var warehouse : warehouses) {
                // Each warehouse is asked only for the amount still missing, so no more than the
                // target is taken.
                taken += WarehouseAccess.extract(warehouse, matches, order.target() - taken, false);
                if (taken >= order.target()) break;
            }
            // Whatever the warehouses lacked is taken from the colony's terminals.
            if (taken < order.target()) taken += ColonyTerminals.extract(colony, order.wanted, order.target() - taken);
            if (taken < order.target()) {
                // Less could be extracted than was counted — give the player what was taken.
                Mass.LOGGER.warn("Work order {} in colony {}: warehouse counted {} but yielded {}",
                        order.id, colony.getID(), order.target(), taken);
                player.getInventory().placeItemBackInInventory(order.wanted.copyWithCount(taken));
                return TurnIn.NOT_READY;
            }
        } else if (!player.isCreative()) {
            // Reached only by non-creative players. A creative player skips removal and fills the
            // order without giving any items.
            InvWrapper inventory = new InvWrapper(player.getInventory());
            // NOT_READY when the inventory cannot supply the full target count.
            if (!InventoryUtils.attemptReduceStackInItemHandler(inventory, order.wanted, order.target(), true, true)) {
                return TurnIn.NOT_READY;
            }
        }

        // The chat message and log report what add returns, not the order's own notoriety value.
        int gained = ledger.add(order.faction, order.notoriety);
        if (!order.reward.isEmpty()) {
            // A copy is handed out, so the order's reward stack keeps its count for the message
            // and log below.
            player.getInventory().placeItemBackInInventory(order.reward.copy());
        }

        // By this point items and notoriety have already changed hands, so a statistics failure is
        // only logged and the turn-in still completes.
        try {
            colony.getStatisticsManager().increment(STAT_WORK_ORDERS, colony.getDay());
        } catch (Exception e) {
            Mass.LOGGER.debug("Could not record the work order in colony statistics", e);
        }

        player.sendSystemMessage(Component.translatable("mass.embassy.done",
                factionName(order.faction), gained,
                order.reward.isEmpty() ? Component.translatable("mass.quest.thanks")
                        : Component.translatable("mass.quest.paid", order.reward.getCount(),
                                order.reward.getHoverName())));

        // The order is removed only after payout, so every failure return above leaves it on the
        // board.
        orders.remove(order);
        onChange.run();

        Mass.LOGGER.info("{} filled work order {} for {} in colony {} ({}): +{} notoriety, paid {} x{}",
                player.getName().getString(), order.definition, order.faction, colony.getID(),
                fromWarehouse ? "warehouse" : "inventory", gained,
                order.reward.isEmpty() ? "nothing" : order.reward.getHoverName().getString(),
                order.reward.getCount());
        return TurnIn.DONE;
    }

    /** The tile entities of the colony's warehouses, skipping those without one. */
    public static List<AbstractTileEntityWareHouse> warehouses(IColony colony) {
        // Buildings whose tile entity is null are left out of the list.
        List<AbstractTileEntityWareHouse> out = new ArrayList<>();
        for (IWareHouse building : colony.getServerBuildingManager().getWareHouses()) {
            AbstractTileEntityWareHouse tile = building.getTileEntity();
            if (tile != null) out.add(tile);
        }
        return out;
    }

    /** Matching items across the warehouses and the colony's terminals, capped at {@code Integer.MAX_VALUE}. */
    private static int count(IColony colony, List<AbstractTileEntityWareHouse> warehouses,
            Predicate<ItemStack> filter) {
        // Summed as a long, then capped, so large stocks cannot wrap to a negative int.
        long total = 0;
        for (var warehouse : warehouses) total += WarehouseAccess.count(warehouse, filter);
        total += ColonyTerminals.count(colony, filter);
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    @Nullable
    private WorkOrder byId(int id) {
        // Linear search; returns null when no open order has this id.
        for (WorkOrder order : orders) {
            if (order.id == id) return order;
        }
        return null;
    }

    /** Snapshot the board for the work-order screen. */
    public List<WorkOrderEntry> entries(IColony colony, DiplomacyLedger ledger, ServerPlayer player, long now) {
        List<WorkOrderEntry> out = new ArrayList<>(orders.size());
        boolean fromWarehouse = DiplomacyConfig.EMBASSY_FILL_FROM_WAREHOUSE.get();
        // The warehouse list is built once per snapshot and reused for every row. It is left empty
        // when warehouse filling is off.
        List<AbstractTileEntityWareHouse> warehouses = fromWarehouse ? warehouses(colony) : List.of();
        InvWrapper inventory = new InvWrapper(player.getInventory());
        for (WorkOrder order : orders) {
            // At most WorkOrderEntry.MAX_ORDERS rows are sent, taken from the oldest orders first.
            if (out.size() >= WorkOrderEntry.MAX_ORDERS) break;
            Predicate<ItemStack> matches = s -> ItemStack.isSameItem(s, order.wanted);
            // Creative players show Integer.MAX_VALUE carried, matching turnIn, which takes
            // nothing from them.
            int carried = player.isCreative()
                    ? Integer.MAX_VALUE
                    : InventoryUtils.getItemCountInItemHandler(inventory, matches);
            // Time left is clamped at 0 for orders that expire before the next tick. The warehouse
            // count is -1 when warehouse filling is off. Stacks are copied into the entry.
            out.add(new WorkOrderEntry(order.id, order.faction.toString(), factionName(order.faction),
                    title(order), description(order), order.wanted.copy(), order.notoriety,
                    order.reward.copy(), Math.max(0, order.expiresAt - now), carried,
                    fromWarehouse ? count(colony, warehouses, matches) : -1, ledger.notoriety(order.faction)));
        }
        return out;
    }

    /** A faction's display name, coloured. Falls back to the id for unknown factions. */
    public static Component factionName(ResourceLocation id) {
        // Unknown faction ids show as their raw id in gray.
        Faction faction = FactionDefinitions.get(id);
        return faction == null
                ? Component.literal(id.toString()).withStyle(ChatFormatting.GRAY)
                : Component.translatable(faction.name()).withStyle(faction.formatting());
    }

    private static Component title(WorkOrder order) {
        // Uses the generic title with the item name when the definition no longer exists or has no
        // title.
        WorkOrderDefinition definition = WorkOrderDefinitions.get(order.definition);
        return definition != null && definition.title().isPresent()
                ? Component.translatable(definition.title().get())
                : Component.translatable("mass.embassy.title.generic", order.wanted.getHoverName());
    }

    private static Component description(WorkOrder order) {
        WorkOrderDefinition definition = WorkOrderDefinitions.get(order.definition);
        Component faction = factionName(order.faction);
        // A line of -1, or an index beyond the definition's current lines, falls back to the
        // generic text.
        if (definition != null && order.line >= 0 && order.line < definition.lines().size()) {
            return Component.translatable(definition.lines().get(order.line),
                    faction, order.target(), order.wanted.getHoverName());
        }
        return Component.translatable("mass.embassy.generic", faction, order.target(), order.wanted.getHoverName());
    }

    // ---- persistence ----

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (WorkOrder order : orders) list.add(order.save(registries));
        tag.put(TAG_ORDERS, list);
        tag.putInt(TAG_NEXT_ID, nextId);
        tag.putLong(TAG_NEXT_ROLL, nextRollAt);
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Cleared first, so loading replaces the board instead of adding to it.
        orders.clear();
        // Only compound entries are read, so entries of any other type are skipped.
        for (Tag element : tag.getList(TAG_ORDERS, Tag.TAG_COMPOUND)) {
            // Entries that WorkOrder.load rejects are dropped.
            WorkOrder order = WorkOrder.load(registries, (CompoundTag) element);
            if (order != null) orders.add(order);
        }
        // A missing key reads as 0, which is raised to 1.
        nextId = Math.max(1, tag.getInt(TAG_NEXT_ID));
        nextRollAt = tag.getLong(TAG_NEXT_ROLL);
    }
}
