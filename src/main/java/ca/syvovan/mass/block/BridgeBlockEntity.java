/*
 * Runs a ticking bridge between a MineColonies warehouse and an adjacent storage network. The
 * static server tick passes each server-side tick to a private loop that counts down three
 * independent cooldowns: a rescan that re-locates the warehouse and the network face, a build pass
 * that runs craftAll for the whole colony, and a request poll that hands the colony, both
 * inventories, the promise ledger and the shipment history to BridgeEngine. The player-facing
 * calls (status report, monitor snapshot, fill for a colonist, craft-all, toggle) read the same
 * cached warehouse position and network face, so they find nothing until a rescan has filled them.
 * The switch state, moved-item total, ledger and history are written to NBT, and loading also
 * seeds the cooldowns.
 */
package ca.syvovan.mass.block;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.Registration;
import ca.syvovan.mass.colony.Ae2Unlock;
import ca.syvovan.mass.colony.BuildRequirementScanner;
import ca.syvovan.mass.colony.BuildingAccess;
import ca.syvovan.mass.colony.CitizenScanner;
import ca.syvovan.mass.colony.RequestScanner;
import ca.syvovan.mass.colony.WarehouseAccess;
import ca.syvovan.mass.craft.DomumCutting;
import ca.syvovan.mass.craft.DomumSupport;
import ca.syvovan.mass.engine.BridgeEngine;
import ca.syvovan.mass.engine.PromiseLedger;
import ca.syvovan.mass.engine.ShipmentHistory;
import ca.syvovan.mass.monitor.BuildRequirement;
import ca.syvovan.mass.monitor.CitizenEntry;
import ca.syvovan.mass.monitor.MonitorEntry;
import ca.syvovan.mass.monitor.MonitorSnapshot;
import ca.syvovan.mass.net.MonitorRequestPayload;
import ca.syvovan.mass.storage.NetworkCrafting;
import ca.syvovan.mass.storage.NetworkStorage;
import ca.syvovan.mass.storage.StorageNetworks;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The bridge's brain. It links a nearby MineColonies warehouse with an adjacent storage network, polls the
 * colony's open requests on a fixed interval and, on its own interval, supplies the materials pending builds
 * still need. Promises of what was already sent are kept in a ledger and persisted with the block entity.
 */
public class BridgeBlockEntity extends BlockEntity {

    /**
     * Flag set for setBlock when the ACTIVE property flips, so both neighbours and clients are
     * told of the new state.
     */
    private static final int BLOCK_UPDATE_FLAGS = Block.UPDATE_ALL;
    /**
     * Width, in ticks, of the window over which loadAdditional spreads first polls; each bridge's
     * first poll lands 1 to 20 ticks after load.
     */
    private static final int STAGGER = 20;
    private static final String TAG_ENABLED = "enabled";
    private static final String TAG_MOVED = "itemsMoved";

    /**
     * Per-request record of what has already been sent, keyed by request key; fillFor subtracts it
     * from request counts so nothing is sent twice, and toggle clears it when the bridge is
     * switched off.
     */
    private final PromiseLedger ledger = new PromiseLedger();
    /**
     * Recent shipments, persisted and passed whole to the monitor snapshot.
     */
    private final ShipmentHistory history = new ShipmentHistory();
    /**
     * Player switch, persisted; the loop also needs the server config switch, and both must be on
     * for anything to run.
     */
    private boolean enabled = true;

    /**
     * Countdown counters decremented once per enabled tick, each reloaded from its config interval
     * when it reaches zero. They are not saved: a freshly placed bridge starts them at zero, so
     * its first tick rescans, runs a build pass and polls.
     */
    private int pollCooldown;
    private int rescanCooldown;
    private int buildCooldown;

    /**
     * Result of the last rescan, null when none was found; each use checks again that the block
     * entity there is still a warehouse.
     */
    private @Nullable BlockPos warehousePos;
    /**
     * Face of the bridge the network was found on; the network object itself is looked up again on
     * each use rather than held.
     */
    private @Nullable Direction networkSide;
    private long itemsMovedTotal;
    private int lastRequestsSeen;
    private String lastNetwork = "none";

    /**
     * Resume point for the next BridgeEngine poll, taken from the previous poll's result.
     */
    private int scanOffset;
    private List<MonitorEntry> lastOpenEntries = List.of();
    /**
     * Human-readable reason the bridge is idle; the empty string means no problem, and reportTo
     * and snapshot then omit it.
     */
    private String lastProblem = "not scanned yet";
    /**
     * Empty until a poll passes every check; snapshot shows a translated placeholder while it is
     * empty.
     */
    private String lastColony = "";


    public BridgeBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.BRIDGE_BLOCK_ENTITY.get(), pos, state);
    }


    /**
     * Client copies of the block entity are skipped here, so only the server moves items.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BridgeBlockEntity bridge) {
        if (level instanceof ServerLevel serverLevel) {
            bridge.tick(serverLevel, pos, state);
        }
    }

    // ---- The loop ----------------------------------------------------------------------------

    private void tick(ServerLevel level, BlockPos pos, BlockState state) {
        // When the player switch is off that message wins, even if the config switch is off too.
        // The counters do not advance while disabled, so re-enabling resumes them where they
        // stopped.
        if (!enabled || !BridgeConfig.ENABLED.get()) {
            lastProblem = enabled ? "disabled in server config" : "switched off";
            setActive(level, pos, state, false);
            return;
        }

        // Rescan comes first so that a build pass or poll in the same tick uses the fresh
        // positions.
        if (--rescanCooldown <= 0) {
            rescan(level, pos);
        }

        // Build requirements are serviced on their own clock, separate from the request poll below.
        if (--buildCooldown <= 0) {
            // The interval reloads even when build servicing is off in config, so that setting is
            // only checked once per interval.
            buildCooldown = BridgeConfig.BUILD_INTERVAL_TICKS.get();
            if (BridgeConfig.SERVICE_BUILD_REQUIREMENTS.get()) {
                servicePendingBuilds(level, pos);
            }
        }

        // Pre-decrement: after a reload to 20 the counter runs 19, 18 ... 0, and the poll runs on
        // the 20th tick after the reload.
        if (--pollCooldown > 0) {
            return;
        }
        pollCooldown = BridgeConfig.POLL_INTERVAL_TICKS.get();

        AbstractTileEntityWareHouse warehouse = warehouse(level);
        NetworkStorage storage = storage(level, pos);
        // A missing warehouse or network forces an immediate rescan, which also restarts the
        // rescan clock and sets lastProblem to name what is missing.
        if (warehouse == null || storage == null) {
            rescan(level, pos);
            setActive(level, pos, state, false);
            return;
        }

        IColony colony = warehouse.getColony();
        if (colony == null) {
            lastProblem = "warehouse is not part of a colony";
            setActive(level, pos, state, false);
            return;
        }
        // Even with both blocks present, the colony must pass the unlock check before any items
        // move.
        if (!Ae2Unlock.bridgeUnlocked(colony)) {
            lastProblem = "AE2 link not yet researched (warehouse must reach level 3)";
            setActive(level, pos, state, false);
            return;
        }

        lastNetwork = storage.describe();
        lastColony = colony.getName();
        // Cleared only once every check has passed; a failed poll below overwrites it again.
        lastProblem = "";

        try {
            BridgeEngine.PollResult result = BridgeEngine.poll(
                    level, pos, colony, warehouse, storage, ledger, history, scanOffset);

            lastRequestsSeen = result.requestsSeen();
            scanOffset = result.nextOffset();
            lastOpenEntries = result.openEntries();
            // Only a poll that did work marks the block entity dirty, so the running total is
            // saved without dirtying it on every idle poll.
            if (result.didWork()) {
                itemsMovedTotal += result.itemsMoved();
                setChanged();
            }
            // The ACTIVE light reflects whether the poll saw any open requests, not whether items
            // moved.
            setActive(level, pos, state, result.requestsSeen() > 0);
        } catch (Exception e) {
            // The failure is caught so the ticker keeps running; the exception text reaches
            // players through lastProblem, and since the cooldown was already reloaded the next
            // try waits a full interval.
            lastProblem = "error: " + e;
            Mass.LOGGER.error("Colony bridge at {} failed a poll", pos, e);
            setActive(level, pos, state, false);
        }
    }

    /** Re-finds the warehouse and the adjacent storage network. */
    public void rescan(ServerLevel level, BlockPos pos) {
        // Reloading the clock first means forced rescans from the tick also push the next
        // scheduled one a full interval away.
        rescanCooldown = BridgeConfig.RESCAN_INTERVAL_TICKS.get();

        AbstractTileEntityWareHouse found = WarehouseAccess.findWarehouse(
                level, pos, BridgeConfig.WAREHOUSE_SEARCH_RADIUS.get());
        warehousePos = found == null ? null : found.getBlockPos();

        networkSide = null;
        // Faces are tried in Direction.values() order (down, up, north, south, west, east) and the
        // first one with a network wins, so a bridge touching two networks uses the earlier face.
        for (Direction side : Direction.values()) {
            NetworkStorage storage = StorageNetworks.lookup(level, pos.relative(side), side.getOpposite());
            if (storage != null) {
                networkSide = side;
                lastNetwork = storage.describe();
                break;
            }
        }

        // The problem text names whichever pieces are missing; lastNetwork is reset to none only
        // when the network is the missing piece.
        if (warehousePos == null && networkSide == null) {
            lastProblem = "no warehouse and no storage network next to the bridge";
        } else if (warehousePos == null) {
            lastProblem = "no MineColonies warehouse next to the bridge";
        } else if (networkSide == null) {
            lastProblem = "no storage network next to the bridge";
            lastNetwork = "none";
        } else {
            lastProblem = "";
        }
    }

    private @Nullable AbstractTileEntityWareHouse warehouse(ServerLevel level) {
        // An unloaded position reads as absent without querying its block entity, and so does a
        // position whose block entity is no longer a warehouse.
        if (warehousePos == null || !level.isLoaded(warehousePos)) {
            return null;
        }
        return level.getBlockEntity(warehousePos) instanceof AbstractTileEntityWareHouse w ? w : null;
    }

    private @Nullable NetworkStorage storage(ServerLevel level, BlockPos pos) {
        if (networkSide == null) {
            return null;
        }
        // Queried with the opposite face, the neighbour's side that touches the bridge, matching
        // how rescan found it.
        return StorageNetworks.lookup(level, pos.relative(networkSide), networkSide.getOpposite());
    }

    private void setActive(Level level, BlockPos pos, BlockState state, boolean active) {
        // Writes the block only when the property exists and its value actually changes, so steady
        // ticks cause no block updates.
        if (state.hasProperty(BridgeBlock.ACTIVE) && state.getValue(BridgeBlock.ACTIVE) != active) {
            level.setBlock(pos, state.setValue(BridgeBlock.ACTIVE, active), BLOCK_UPDATE_FLAGS);
        }
    }

    // ---- Player interface --------------------------------------------------------------------

    public void reportTo(Player player) {
        // One chat line per field; the promise line reports the ledger's current size, and the
        // problem line appears only when there is a problem.
        player.sendSystemMessage(Component.translatable("mass.status.header"));
        player.sendSystemMessage(Component.translatable("mass.status.state", Component.translatable(enabled ? "mass.status.on" : "mass.status.off")));
        player.sendSystemMessage(Component.translatable("mass.status.warehouse", warehousePos == null ? Component.translatable("mass.status.none") : Component.literal(warehousePos.toShortString())));
        player.sendSystemMessage(Component.translatable("mass.status.network", Component.literal(networkSide == null ? "none" : lastNetwork + " (" + networkSide.getName() + ")")));
        player.sendSystemMessage(Component.translatable("mass.status.requests", lastRequestsSeen));
        player.sendSystemMessage(Component.translatable("mass.status.moved", itemsMovedTotal));
        player.sendSystemMessage(Component.translatable("mass.status.promises", ledger.size()));
        if (!lastProblem.isEmpty()) {
            player.sendSystemMessage(Component.translatable("mass.status.problem", Component.literal(lastProblem)));
        }
    }

    /** Snapshot for the screen. Citizen rows (bit 1) and build requirements (bit 2) are only filled when asked for. */
    public MonitorSnapshot snapshot(int extras) {
        // Running requires both the player switch and the config switch; colony, network, problem
        // and open entries are the cached results of the last tick.
        boolean running = enabled && BridgeConfig.ENABLED.get();
        // The optional lists are computed live at call time, unlike the cached fields; without the
        // CITIZENS bit both the citizen rows and the skill names stay empty.
        return new MonitorSnapshot(
                running,
                lastColony.isEmpty() ? Component.translatable("mass.monitor.no_colony") : Component.literal(lastColony),
                Component.literal(networkSide == null ? "none" : lastNetwork),
                Optional.ofNullable(warehousePos),
                itemsMovedTotal,
                lastProblem.isEmpty() ? Component.empty() : Component.literal(lastProblem),
                lastOpenEntries,
                history.entries(),
                (extras & MonitorRequestPayload.CITIZENS) != 0 ? citizens() : List.of(),
                (extras & MonitorRequestPayload.CITIZENS) != 0 ? CitizenScanner.skillNames() : List.of(),
                (extras & MonitorRequestPayload.BUILD) != 0 ? buildRequirements() : List.of());
    }

    private List<CitizenEntry> citizens() {
        IColony colony = colony();
        // Read live from the colony each time, returning an empty list when no colony is
        // reachable.
        return colony == null ? List.of() : CitizenScanner.scan(colony);
    }

    private List<BuildRequirement> buildRequirements() {
        IColony colony = colony();
        if (colony == null) {
            return List.of();
        }
        // The scanner is given what the warehouse currently holds.
        return BuildRequirementScanner.scan(colony,
                level instanceof ServerLevel serverLevel ? WarehouseAccess.tally(warehouse(serverLevel)) : Map.of());
    }

    private @Nullable IColony colony() {
        // The colony is reached only through the cached warehouse, so it is null on a client and
        // whenever the warehouse is missing.
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        AbstractTileEntityWareHouse warehouse = warehouse(serverLevel);
        return warehouse == null ? null : warehouse.getColony();
    }

    /** Summary of one supply pass. */
    public record CraftAllResult(
            int kinds,        // requests or materials looked at
            int hadStock,     // how many of those the network had on hand
            int fromWarehouse, // items drawn from the warehouse into a hut
            int intoHut,      // items moved from the network into a hut
            int intoWarehouse, // items moved into the colony warehouse
            int crafting,     // crafts queued
            int refused,      // crafts the network refused
            boolean networkReady
    ) {
        /**
         * NOTHING means the bridge could not act at all (networkReady false); IDLE means it could
         * act but found nothing to do.
         */
        static final CraftAllResult NOTHING = new CraftAllResult(0, 0, 0, 0, 0, 0, 0, false);
        static final CraftAllResult IDLE = new CraftAllResult(0, 0, 0, 0, 0, 0, 0, true);

        /** Everything that reached the colony one way or another. */
        public int supplied() {
            // Queued crafts do not count; only items actually placed in a hut or the warehouse do.
            return fromWarehouse + intoHut + intoWarehouse;
        }
    }

    /** What one delivery actually did, split by where the items ended up. */
    private record Delivery(int hut, int warehouse) {
        /**
         * Returned whenever nothing was extracted or placed, so callers can add its fields
         * unconditionally.
         */
        static final Delivery NONE = new Delivery(0, 0);

        int total() {
            return hut + warehouse;
        }
    }

    /** Where an item may go: an optional hut inventory first, then the warehouse. */
    private record Destination(@Nullable IItemHandler hut, AbstractTileEntityWareHouse warehouse) {

        /** How much of {@code prototype} (at most {@code limit}) could still be placed at all. */
        int room(ItemStack prototype, int limit) {
            // The warehouse is asked only about what the hut cannot take: with a limit of 64 and
            // room for 40 in the hut, the warehouse is asked about 24.
            int inHut = BuildingAccess.spaceFor(hut, prototype, limit);
            return inHut + WarehouseAccess.spaceFor(warehouse, prototype, limit - inHut);
        }

        /**
         * Places what is here: straight into the hut when there is room, the rest into the warehouse.
         * Returns what actually moved.
         */
        Delivery place(ItemStack prototype, int amount) {
            // Whatever neither the hut nor the warehouse accepts is left out of the returned
            // counts; callers compare the total with what they took and send the difference back.
            int toHut = BuildingAccess.insert(hut, prototype, amount);
            return new Delivery(toHut, WarehouseAccess.insert(warehouse, prototype, amount - toHut));
        }

        /**
         * This destination as a sink for {@link DomumCutting}. The tally counts what {@link #place} put into
         * the hut (index 0) and the warehouse (index 1).
         */
        DomumCutting.Sink sink(int[] tally) {
            // Adapts room and place to the cutter's sink interface, so cut output follows the same
            // hut-then-warehouse order.
            return new DomumCutting.Sink() {
                @Override
                public int room(ItemStack prototype, int limit) {
                    return Destination.this.room(prototype, limit);
                }

                @Override
                public int accept(ItemStack prototype, int amount) {
                    Delivery placed = Destination.this.place(prototype, amount);
                    // The tally accumulates over every accept call made during one cut, not just
                    // the last one.
                    tally[0] += placed.hut();
                    tally[1] += placed.warehouse();
                    return placed.total();
                }
            };
        }
    }

    /**
     * Moves up to {@code wanted} of {@code prototype} out of storage and into the colony, bounded by the
     * destination's free space, and sends anything that could not be placed back to the network.
     *
     * @return where what moved ended up
     */
    private Delivery supply(ServerLevel level, NetworkStorage storage, Destination destination, ItemStack prototype, int wanted) {
        // A simulated extract learns the stock, the destination's room caps it, then the real
        // extract runs. Example: 50 wanted, 30 in stock and room for 20 takes 20; if only 18 are
        // placed, the 2 left over go back to the network.
        if (wanted <= 0) {
            return Delivery.NONE;
        }

        int available = storage.extract(prototype, wanted, true);
        if (available <= 0) {
            return Delivery.NONE;
        }

        // No room at the destination: leave it in the network.
        int take = Math.min(available, destination.room(prototype, available));
        if (take <= 0) {
            return Delivery.NONE;
        }

        int taken = storage.extract(prototype, take, false);
        // The real extract may return less than was simulated, so the amount actually taken is
        // what gets placed.
        Delivery placed = destination.place(prototype, taken);

        // Never strand what cannot be handed over.
        int stranded = taken - placed.total();
        if (stranded > 0) {
            BridgeEngine.returnToNetwork(level, worldPosition, storage, prototype, stranded);
        }
        return placed;
    }

    /**
     * Supplies the open requests of one colonist's work building into the warehouse: from network stock
     * first, then by cutting, and queues crafts for whatever is still outstanding.
     */
    public CraftAllResult fillFor(int citizenId) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return CraftAllResult.NOTHING;
        }
        IColony colony = colony();
        AbstractTileEntityWareHouse warehouse = warehouse(serverLevel);
        NetworkStorage storage = storage(serverLevel, worldPosition);
        // Same gates as the poll: a missing colony, warehouse, network or citizen manager, or a
        // locked link, returns NOTHING.
        if (colony == null || warehouse == null || storage == null || colony.getCitizenManager() == null
                || !Ae2Unlock.bridgeUnlocked(colony)) {
            return CraftAllResult.NOTHING;
        }

        // Null citizen entries are skipped and the first citizen with a matching id is used.
        ICitizenData data = colony.getCitizenManager().getCitizens().stream()
                .filter(citizen -> citizen != null && citizen.getId() == citizenId).findFirst().orElse(null);
        IBuilding building = data == null ? null : data.getWorkBuilding();
        // A missing citizen and a citizen with no work building both give IDLE.
        if (building == null) {
            return CraftAllResult.IDLE;
        }

        NetworkCrafting crafting = storage.crafting();
        // Game time stamps each ledger entry recorded in this pass.
        long gameTime = serverLevel.getGameTime();
        int kinds = 0;
        int hadStock = 0;
        int supplied = 0;
        int queued = 0;
        int refused = 0;

        for (IRequest<?> request : building.getOpenRequests(citizenId)) {
            // Only deliverable requests with a non-empty, allowed item icon are counted or filled.
            if (!(request.getRequest() instanceof IDeliverable deliverable)) {
                continue;
            }
            ItemStack prototype = RequestScanner.icon(deliverable);
            if (prototype.isEmpty() || RequestScanner.isDenied(prototype)) {
                continue;
            }
            kinds++;
            String key = RequestScanner.key(request.getId());
            // What is still missing after promises and what the warehouse already holds.
            int outstanding = deliverable.getCount() - ledger.promised(key)
                    - WarehouseAccess.count(warehouse, deliverable::matches);
            // Example: a request for 64 with 16 already promised and 20 in the warehouse leaves 28
            // outstanding; zero or less means it is already covered.
            if (outstanding <= 0) {
                continue;
            }
            // Counts requests with any stock in a simulated extract, whether or not any of it then
            // fits in the warehouse.
            if (storage.extract(prototype, outstanding, true) > 0) {
                hadStock++;
            }

            // With no hut, everything lands in the warehouse, so only the warehouse share of each
            // delivery is counted.
            Destination destination = new Destination(null, warehouse);
            int sent = supply(serverLevel, storage, destination, prototype, outstanding).warehouse();
            if (outstanding - sent > 0 && DomumCutting.bridgeAllowed(storage)) {
                int[] tally = new int[2];
                DomumCutting.Result result = DomumCutting.cut(serverLevel, storage, prototype,
                        outstanding - sent, destination.sink(tally),
                        (stack, amount) -> BridgeEngine.returnToNetwork(serverLevel, worldPosition, storage, stack, amount));
                // Only the warehouse slot of the tally is added, since this destination has no
                // hut.
                sent += tally[1];
                if (result.produced() == 0) {
                    DomumCutting.explain(serverLevel, prototype);
                }
                // Cutter shortfalls are requested from the network with the manual flag set, as
                // this pass is always a player action.
                BridgeEngine.requestMaterials(storage, result.shortfalls(), prototype, true);
            }
            if (sent > 0) {
                // The promise is stored under the request's key with the full requested count, so
                // later polls and fills subtract what this pass sent.
                ledger.record(key, sent, gameTime, prototype, DomumSupport.label(prototype).getString(),
                        "manual", deliverable.getCount());
                supplied += sent;
                outstanding -= sent;
            }

            if (outstanding > 0 && crafting != null) {
                int wanted = BridgeEngine.stillToCraft(crafting, prototype, outstanding);
                // A non-positive remainder from stillToCraft is counted as queued rather than
                // requested again.
                if (wanted <= 0) {
                    queued++;
                    continue;
                }
                // The request key doubles as the craft job key.
                if (crafting.requestCraft(prototype, wanted, key, true)) {
                    queued++;
                } else {
                    refused++;
                }
            }
        }

        Mass.LOGGER.info("Fill for colonist {} at {}: {} requests, {} had stock, {} items sent to the warehouse, {} crafts queued, {} refused",
                citizenId, worldPosition, kinds, hadStock, supplied, queued, refused);
        // The items sent are reported in the warehouse slot; the warehouse-draw and hut slots are
        // always zero here.
        return new CraftAllResult(kinds, hadStock, 0, 0, supplied, queued, refused, true);
    }

    private int drawFromWarehouse(ServerLevel level, NetworkStorage storage, AbstractTileEntityWareHouse warehouse,
                                  @Nullable IItemHandler hut, ItemStack prototype, int wanted) {
        // Returns 0 both when there is no hut and when nothing is wanted.
        if (hut == null || wanted <= 0) {
            // No hut to fill, or nothing wanted.
            return 0;
        }
        // A simulated warehouse extract, capped by hut space: 30 wanted, 25 in the warehouse and
        // room for 10 takes 10.
        int available = WarehouseAccess.extract(warehouse, prototype, wanted, true);
        int take = Math.min(available, BuildingAccess.spaceFor(hut, prototype, available));
        if (take <= 0) {
            return 0;
        }
        int taken = WarehouseAccess.extract(warehouse, prototype, take, false);
        int inserted = BuildingAccess.insert(hut, prototype, taken);
        // Anything the hut would not take goes back to the warehouse, then onward to the network.
        int leftover = taken - inserted;
        if (leftover > 0) {
            // Items the hut refused go back to the warehouse first; only what the warehouse also
            // refuses is sent to the network.
            leftover -= WarehouseAccess.insert(warehouse, prototype, leftover);
            if (leftover > 0) {
                BridgeEngine.returnToNetwork(level, worldPosition, storage, prototype, leftover);
            }
        }
        // Only items that reached the hut count, not those handed back.
        return inserted;
    }

    private void servicePendingBuilds(ServerLevel level, BlockPos pos) {
        try {
            // A whole-colony, non-manual pass; a failure is logged so the tick continues on to the
            // request poll.
            craftAll(null, false);
        } catch (Exception e) {
            Mass.LOGGER.error("Build pass at {} failed", pos, e);
        }
    }

    /**
     * Supplies the materials pending builds still miss, for one builder or (with {@code builder == null})
     * the whole colony: from the warehouse into the hut first, then from the network, then by cutting, and
     * finally by queueing crafts for the rest.
     */
    public CraftAllResult craftAll(@Nullable BlockPos builder, boolean manual) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return CraftAllResult.NOTHING;
        }
        IColony colony = colony();
        AbstractTileEntityWareHouse warehouse = warehouse(serverLevel);
        NetworkStorage storage = storage(serverLevel, worldPosition);
        // Same gates as the poll; any missing piece or a locked link returns NOTHING.
        if (colony == null || warehouse == null || storage == null || !Ae2Unlock.bridgeUnlocked(colony)) {
            return CraftAllResult.NOTHING;
        }

        NetworkCrafting crafting = storage.crafting();
        int kinds = 0;
        int hadStock = 0;
        int fromWarehouse = 0;
        int intoHut = 0;
        int intoWarehouse = 0;
        int queued = 0;
        int refused = 0;
        int noRoom = 0;
        int cut = 0;

        for (BuildRequirementScanner.Need need : BuildRequirementScanner.needs(colony)) {
            // A single builder's press only acts for that builder.
            if (builder != null && !need.buildingPos().equals(builder)) {
                continue;
            }
            kinds++;
            int outstanding = need.missing();

            // Spend what the warehouse already holds before touching the network or crafting anything.
            IItemHandler hut = BuildingAccess.inventory(need.hut());
            Destination destination = new Destination(hut, warehouse);
            // Example: 40 missing, 15 drawn from the warehouse into the hut leaves 25 for the
            // network, the cutter and crafting.
            int moved = drawFromWarehouse(serverLevel, storage, warehouse, hut, need.stack(), outstanding);
            fromWarehouse += moved;
            outstanding -= moved;

            if (outstanding <= 0) {
                continue;
            }

            // A simulated extract only feeds the counters; noRoom records needs where stock
            // existed but neither the hut nor the warehouse had space.
            int available = storage.extract(need.stack(), outstanding, true);
            if (available > 0) {
                hadStock++;
                if (destination.room(need.stack(), available) <= 0) {
                    noRoom++;
                }
            }

            Delivery delivered = supply(serverLevel, storage, destination, need.stack(), outstanding);
            intoHut += delivered.hut();
            intoWarehouse += delivered.warehouse();
            // Each source lowers outstanding in turn, so later steps only try for what the earlier
            // ones could not cover.
            outstanding -= delivered.total();

            // Try cutting the rest from raw materials when the bridge may use the cutter.
            if (outstanding > 0 && DomumCutting.bridgeAllowed(storage)) {
                int[] tally = new int[2];
                DomumCutting.Result result = DomumCutting.cut(serverLevel, storage, need.stack(), outstanding,
                        destination.sink(tally),
                        (stack, amount) -> BridgeEngine.returnToNetwork(serverLevel, worldPosition, storage, stack, amount));
                intoHut += tally[0];
                intoWarehouse += tally[1];
                // Cut items count toward both the hut and warehouse totals and the outstanding
                // amount, exactly like delivered ones.
                outstanding -= tally[0] + tally[1];
                if (result.produced() == 0) {
                    DomumCutting.explain(serverLevel, need.stack());
                }
                cut += result.produced();
                // Ask the network for the materials the cutter was short of.
                BridgeEngine.requestMaterials(storage, result.shortfalls(), need.stack(), manual);
            }

            // When the cutter can make this item, no craft is queued even if some is still
            // outstanding; the shortfall requests above cover it instead.
            boolean cutterHandlesIt = BridgeConfig.DOMUM_CRAFTING.get() && DomumCutting.bridgeAllowed(storage)
                    && DomumSupport.cuttable(serverLevel, need.stack());
            if (outstanding > 0 && crafting != null && !cutterHandlesIt) {
                // Only craft what is still to be crafted.
                int wanted = BridgeEngine.stillToCraft(crafting, need.stack(), outstanding);
                if (wanted <= 0) {
                    continue;
                }
                // Job keys combine the building position and the item id, one key per building and
                // item.
                String jobKey = "build:" + need.buildingPos().toShortString() + ":"
                        + BuiltInRegistries.ITEM.getKey(need.stack().getItem());
                // The manual flag is passed through, so the build pass and a player's craft-all
                // may be handled differently by the network.
                if (crafting.requestCraft(need.stack(), wanted, jobKey, manual)) {
                    queued++;
                } else {
                    refused++;
                }
            }
        }

        // Periodic passes that did nothing stay out of the log; a manual press always logs.
        if (manual || fromWarehouse + intoHut + intoWarehouse + cut + queued > 0) {
            Mass.LOGGER.info("{} at {}{}: {} materials outstanding, {} had stock, {} moved from the warehouse, {} items into the hut, {} into the warehouse (of which {} were cut from raw materials), {} crafts queued, {} crafts refused{}",
                    manual ? "Craft-all" : "Build pass", worldPosition,
                    builder == null ? " (whole colony)" : " for builder " + builder.toShortString(),
                    kinds, hadStock, fromWarehouse, intoHut, intoWarehouse, cut, queued, refused,
                    noRoom > 0 ? ", " + noRoom + " blocked by full storage" : "");
        }
        // Cut items have no field of their own; they are already counted in the hut and warehouse
        // totals.
        return new CraftAllResult(kinds, hadStock, fromWarehouse, intoHut, intoWarehouse, queued, refused, true);
    }

    /** @return the new running state */
    public boolean toggle() {
        enabled = !enabled;
        if (!enabled) {
            // Outstanding promises are dropped when switched off.
            ledger.clear();
        }
        // Marked dirty so the new switch state is saved.
        setChanged();
        return enabled;
    }

    // ---- Persistence -------------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean(TAG_ENABLED, enabled);
        tag.putLong(TAG_MOVED, itemsMovedTotal);
        tag.put("promises", ledger.save(registries));
        tag.put("history", history.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key loads as enabled, matching the field's default.
        enabled = !tag.contains(TAG_ENABLED) || tag.getBoolean(TAG_ENABLED);
        itemsMovedTotal = tag.getLong(TAG_MOVED);
        ledger.load(registries, tag.getList("promises", Tag.TAG_COMPOUND));
        history.load(registries, tag.getList("history", Tag.TAG_COMPOUND));

        // Spread the polls of different bridges over the ticks by their position.
        pollCooldown = 1 + Math.floorMod(worldPosition.hashCode(), STAGGER);
        rescanCooldown = 1; // find the warehouse and network on the first tick
        // Unlike the rescan and poll, the first build pass after loading waits a full build
        // interval.
        buildCooldown = BridgeConfig.BUILD_INTERVAL_TICKS.get();
    }
}
