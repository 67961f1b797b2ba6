package ca.syvovan.mass.engine;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.colony.RequestScanner;
import ca.syvovan.mass.colony.VanillaEquipment;
import ca.syvovan.mass.colony.WarehouseAccess;
import ca.syvovan.mass.craft.DomumCutting;
import ca.syvovan.mass.craft.DomumSupport;
import ca.syvovan.mass.monitor.MonitorEntry;
import ca.syvovan.mass.monitor.MonitorSnapshot;
import ca.syvovan.mass.storage.NetworkCrafting;
import ca.syvovan.mass.storage.NetworkStorage;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.IConcreteDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

/**
 * One poll cycle of the request bridge: it moves items from the network storage
 * into the colony warehouse for open colony requests, and falls back to Domum
 * cutting or network autocrafting for what is still missing.
 */
public final class BridgeEngine {

    /** Maximum candidates collected by the deep network scan per request. */
    private static final int DEEP_SCAN_LIMIT = 24;

    /** Counters of one cycle plus the open requests as monitor entries. */
    public record PollResult(int requestsSeen, int requestsServiced, int itemsMoved,
            int nextOffset, List<MonitorEntry> openEntries) {

        /**
         * An idle cycle reports an offset of 0, so persisting it restarts the rotation from the
         * front.
         */
        public static final PollResult IDLE = new PollResult(0, 0, 0, 0, List.of());

        /**
         * Only items actually moved count as work. Autocraft requests alone do not.
         */
        public boolean didWork() {
            return itemsMoved > 0;
        }
    }

    /**
     * Runs one cycle for a single colony.
     *
     * @param startOffset rotating fairness offset into the open-request list;
     *                    the returned {@link PollResult#nextOffset()} is the
     *                    one to persist so large request lists make progress
     *                    under the per-cycle budgets
     */
    public static PollResult poll(ServerLevel level, BlockPos bridgePos, IColony colony,
            AbstractTileEntityWareHouse warehouse, NetworkStorage storage, PromiseLedger ledger,
            ShipmentHistory history, int startOffset) {

        long gameTime = level.getGameTime();
        // Expired promises are dropped before anything reads the ledger, so stale promises cannot
        // hide an amount that is still outstanding.
        ledger.expire(gameTime);

        List<RequestScanner.OpenRequest> open = RequestScanner.scan(colony);
        // A null scan skips the cycle, and the monitor gets no entries for it.
        if (open == null) {
            return PollResult.IDLE; // nothing to scan; skip the cycle
        }
        Set<String> openKeys = new HashSet<>(open.size());
        for (RequestScanner.OpenRequest request : open) {
            openKeys.add(request.key());
        }
        // Promises for requests no longer open are retired into the shipment history.
        ledger.retireCompleted(openKeys, history);

        // Monitor entries are built before the budget loop so every open request is listed.
        List<MonitorEntry> openEntries = describe(open, ledger, gameTime);

        // This check comes after retiring, so promises of finished requests are retired even when
        // nothing is open. It also keeps floorMod below from dividing by zero.
        if (open.isEmpty()) {
            return PollResult.IDLE;
        }

        int budget = BridgeConfig.MAX_ITEMS_PER_POLL.get();
        int serviced = 0;
        int moved = 0;
        int considered = 0;
        int maxRequests = BridgeConfig.MAX_REQUESTS_PER_POLL.get();
        int size = open.size();
        // floorMod keeps the start inside [0, size) even after the list shrank. For example, an
        // offset of 7 with 5 requests starts at index 2.
        int start = Math.floorMod(startOffset, size);

        // The loop stops when each request has been visited once, when the item budget runs out,
        // or when the request cap is reached.
        for (int i = 0; i < size && budget > 0 && considered < maxRequests; i++) {
            RequestScanner.OpenRequest openRequest = open.get(Math.floorMod(start + i, size));
            considered++;
            int shipped = service(level, bridgePos, warehouse, storage, ledger, openRequest,
                    budget, gameTime);
            if (shipped > 0) {
                serviced++;
                moved += shipped;
                budget -= shipped;
            }
        }
        // Requests that shipped nothing still advance the offset. For example, start 3 with 4
        // considered and size 5 gives 2 next cycle.
        return new PollResult(size, serviced, moved,
                Math.floorMod(start + considered, size), openEntries);
    }

    /**
     * Monitor entries for the open requests, capped at 128: the wanted amount
     * and how much of it is already delivered or promised.
     */
    private static List<MonitorEntry> describe(List<RequestScanner.OpenRequest> open,
            PromiseLedger ledger, long gameTime) {
        // The list is capped at 128 entries, so a huge request list does not bloat the monitor.
        List<MonitorEntry> entries = new ArrayList<>(Math.min(open.size(), MonitorSnapshot.MAX_ROWS));
        for (RequestScanner.OpenRequest request : open) {
            if (entries.size() >= MonitorSnapshot.MAX_ROWS) {
                break;
            }
            // Capped at the wanted amount.
            int accountedFor = Math.min(request.wanted(),
                    request.alreadyDelivered() + ledger.promised(request.key()));
            entries.add(new MonitorEntry(DomumSupport.displayIcon(request.icon()),
                    DomumSupport.label(request.icon()),
                    request.requester(),
                    request.wanted(),
                    accountedFor,
                    gameTime,
                    request.eligible()));
        }
        return entries;
    }

    /** Services one request; returns the number of items shipped for it. */
    private static int service(ServerLevel level, BlockPos bridgePos,
            AbstractTileEntityWareHouse warehouse, NetworkStorage storage,
            PromiseLedger ledger, RequestScanner.OpenRequest open, int budget, long gameTime) {

        if (!open.eligible()) {
            return 0; // request not eligible for the bridge
        }

        // Matching items already in the warehouse count toward the request,
        // so only the missing amount is shipped.
        int inWarehouse = WarehouseAccess.count(warehouse, open.deliverable()::matches);
        // For example, wanted 64 with 10 delivered, 20 promised and 4 in the warehouse leaves 30.
        // A negative result means the request is over-covered.
        int outstanding = open.wanted() - open.alreadyDelivered()
                - ledger.promised(open.key()) - inWarehouse;
        if (outstanding <= 0) {
            return 0; // already covered; nothing to ship
        }
        // A single request never ships more than the budget left for the cycle.
        outstanding = Math.min(outstanding, budget);

        List<ItemStack> candidates = candidates(open, storage);
        int shipped = 0;

        // Pull from each candidate in turn until the outstanding amount is covered.
        for (ItemStack candidate : candidates) {
            if (outstanding <= 0) {
                break;
            }
            if (RequestScanner.isDenied(candidate)) {
                continue; // denied items are never moved
            }
            // This is a simulated extraction. It only learns what the network holds and moves
            // nothing yet.
            int available = storage.extract(candidate, outstanding, true);
            if (available <= 0) {
                continue;
            }
            // The take is limited to the warehouse space, so the real extraction never pulls more
            // than can be stored.
            int take = Math.min(available,
                    WarehouseAccess.spaceFor(warehouse, candidate, available));
            if (take <= 0) {
                continue; // warehouse full: nothing is pulled from the network
            }
            // The real extraction can return less than the simulation promised.
            int taken = storage.extract(candidate, take, false);
            if (taken <= 0) {
                continue; // simulation overpromised; try the next candidate
            }
            int accepted = WarehouseAccess.insert(warehouse, candidate, taken);
            // Items that were extracted but not stored are never lost. They go back to the network
            // or are dropped in the world.
            if (accepted < taken) {
                // Anything the warehouse did not accept goes back to the network.
                returnToNetwork(level, bridgePos, storage, candidate, taken - accepted);
            }
            // A candidate the warehouse rejected completely records no promise.
            if (accepted <= 0) {
                continue;
            }
            // Record the shipment as promised to the request.
            ledger.record(open.key(), accepted, gameTime,
                    DomumSupport.displayIcon(candidate),
                    DomumSupport.label(candidate).getString(),
                    open.requester().getString(), open.wanted());
            shipped += accepted;
            outstanding -= accepted;
            if (BridgeConfig.DEBUG_LOGGING.get()) {
                Mass.LOGGER.info(
                        "Bridge at {} moved {}x {} from {} for request {}; {} of {} shipped so far",
                        bridgePos, accepted, candidate.getItem(), storage.describe(), open.key(),
                        ledger.promised(open.key()), open.wanted());
            }
        }
        // Domum cutting fallback for what the network could not supply directly.
        if (outstanding > 0
                && BridgeConfig.DOMUM_CRAFTING.get() && DomumSupport.available()
                && DomumCutting.bridgeAllowed(storage)) {
            // The Domum fallback walks the same candidates. A cut that produces nothing is
            // explained, and the next candidate is tried.
            for (ItemStack candidate : candidates) {
                if (outstanding <= 0) {
                    break;
                }
                if (RequestScanner.isDenied(candidate)) {
                    continue;
                }
                int crafted = craft(level, bridgePos, warehouse, storage,
                        candidate, outstanding);
                if (crafted <= 0) {
                    DomumCutting.explain(level, candidate);
                    continue;
                }
                ledger.record(open.key(), crafted, gameTime,
                        DomumSupport.displayIcon(candidate),
                        DomumSupport.label(candidate).getString(),
                        open.requester().getString(), open.wanted());
                shipped += crafted;
                outstanding -= crafted;
            }
        }
        // Ask the network to autocraft whatever is still missing.
        if (outstanding > 0 && BridgeConfig.REQUEST_AUTOCRAFTING.get()) {
            // Nothing is shipped here. Autocraft requests do not add to the returned count.
            requestCrafting(storage, open, candidates, outstanding, bridgePos);
        }
        return shipped;
    }

    /**
     * Asks the network to craft what the request needs. Only the amount not
     * already in flight is requested.
     */
    private static void requestCrafting(NetworkStorage storage,
            RequestScanner.OpenRequest open, List<ItemStack> candidates, int outstanding, BlockPos bridgePos) {
        NetworkCrafting crafting = storage.crafting();
        if (crafting == null) {
            return;
        }
        for (ItemStack candidate : candidates) {
            if (RequestScanner.isDenied(candidate)) {
                continue;
            }
            if (!crafting.canCraft(candidate)) {
                // Uncraftable candidates are noted and skipped.
                crafting.noteUncraftable(candidate, open.key() + "/"
                        + BuiltInRegistries.ITEM.getKey(candidate.getItem()));
                continue;
            }
            long inFlight = crafting.alreadyCrafting(candidate);
            // For example, outstanding 40 with 15 in flight and a batch limit of 32 requests 25.
            // With 50 in flight it requests 0.
            int toCraft = (int) Math.min(Math.max(0, outstanding - inFlight),
                    BridgeConfig.MAX_AUTOCRAFT_BATCH.get());
            // This returns rather than continues, so when the first craftable candidate is already
            // covered, no other candidate is tried.
            if (toCraft <= 0) {
                return; // the needed amount is already being crafted
            }
            // Only the first craftable candidate is requested.
            if (crafting.requestCraft(candidate, toCraft, open.key(), false)
                    && BridgeConfig.DEBUG_LOGGING.get()) {
                Mass.LOGGER.info("Bridge at {} asked the network to craft {}x {} for request {}",
                        bridgePos, toCraft, candidate.getItem(), open.key());
            }
            // Only the first craftable candidate is asked for, whether or not the request was
            // accepted.
            return;
        }
    }

    /**
     * Cuts a candidate through Domum cutting straight into the warehouse,
     * returning leftovers to the network; returns the amount produced.
     * Missing materials are requested from the network when autocrafting is on.
     */
    private static int craft(ServerLevel level, BlockPos bridgePos, AbstractTileEntityWareHouse warehouse,
            NetworkStorage storage, ItemStack candidate, int outstanding) {
        // The sink sends cut output straight into the warehouse, and leftovers go back through
        // returnToNetwork.
        DomumCutting.Result result = DomumCutting.cut(
                level, storage, candidate, outstanding, new DomumCutting.Sink() {
                    @Override
                    public int room(ItemStack prototype, int limit) {
                        return WarehouseAccess.spaceFor(warehouse, prototype, limit);
                    }

                    @Override
                    public int accept(ItemStack prototype, int amount) {
                        return WarehouseAccess.insert(warehouse, prototype, amount);
                    }
                },
                (prototype, amount) -> returnToNetwork(level, bridgePos, storage, prototype, amount));
        // Shortfalls are requested only after the cut, so they reflect what this cut actually
        // lacked.
        if (BridgeConfig.REQUEST_AUTOCRAFTING.get()) {
            requestMaterials(storage, result.shortfalls(), candidate, false);
        }
        return result.produced();
    }

    /**
     * How many more of {@code stack} to request from the network: the wanted
     * amount minus anything already being crafted, capped by the autocraft
     * batch limit. Zero means the needed amount is already in flight.
     */
    public static int stillToCraft(NetworkCrafting crafting, ItemStack stack, int wanted) {
        long inFlight = crafting.alreadyCrafting(stack);
        return (int) Math.min(Math.max(0, wanted - inFlight),
                BridgeConfig.MAX_AUTOCRAFT_BATCH.get());
    }

    /** Asks the network to craft the materials a cut was short of. */
    public static void requestMaterials(NetworkStorage storage, List<ItemStack> shortfalls,
            ItemStack target, boolean force) {
        NetworkCrafting crafting = storage.crafting();
        if (crafting == null) {
            return;
        }
        for (ItemStack missing : shortfalls) {
            // A prototype of count 1 is used as the item key, and the wanted amount comes from the
            // shortfall's count.
            ItemStack prototype = missing.copyWithCount(1);
            // Deduplicated against crafts already in flight, forced or not.
            int toCraft = stillToCraft(crafting, prototype, missing.getCount());
            if (toCraft <= 0) {
                continue; // the needed amount is already being crafted
            }
            // The request key combines the target and material item ids.
            crafting.requestCraft(prototype, toCraft,
                    "material:" + BuiltInRegistries.ITEM.getKey(target.getItem())
                            + ":" + BuiltInRegistries.ITEM.getKey(missing.getItem()), force);
        }
    }

    /**
     * The first candidate, in order, that the network stocks or can craft;
     * the full list when none of them can be obtained.
     */
    private static List<ItemStack> bestObtainable(List<ItemStack> ordered, NetworkStorage storage) {
        NetworkCrafting crafting = storage.crafting();
        for (ItemStack candidate : ordered) {
            // A one-item simulated extraction tests stock without moving anything.
            if (storage.extract(candidate, 1, true) > 0
                    || (crafting != null && crafting.canCraft(candidate))) {
                // A single obtainable candidate narrows every later pass to it. When none is
                // obtainable, the full list is returned so the Domum and autocraft passes still
                // see every option.
                return List.of(candidate);
            }
        }
        return ordered;
    }

    /**
     * Extraction candidates for a request: preferred vanilla equipment for
     * tools when enabled, otherwise the matching requested items of a concrete
     * deliverable, and failing those a bounded deep scan of the network.
     */
    private static List<ItemStack> candidates(RequestScanner.OpenRequest open, NetworkStorage storage) {
        List<ItemStack> candidates = new ArrayList<>();
        // Preferred vanilla equipment applies only to tools when the option is on. A non-empty
        // preference list skips both the concrete items and the deep scan.
        if (open.deliverable() instanceof Tool tool
                && BridgeConfig.PREFER_VANILLA_EQUIPMENT.get()) {
            List<ItemStack> vanilla = VanillaEquipment.preferred(tool);
            if (!vanilla.isEmpty()) {
                return bestObtainable(vanilla, storage);
            }
        }
        if (open.deliverable() instanceof IConcreteDeliverable concrete) {
            for (ItemStack stack : concrete.getRequestedItems()) {
                if (!stack.isEmpty() && open.deliverable().matches(stack)) {
                    // Candidates are count-1 copies that serve as prototypes, not amounts.
                    candidates.add(stack.copyWithCount(1));
                }
            }
        }
        if (candidates.isEmpty() && BridgeConfig.ALLOW_DEEP_NETWORK_SCAN.get()) {
            // The deep scan runs only when nothing matched and the option is on, and it is bounded
            // to 24 candidates.
            candidates.addAll(storage.scan(open.deliverable()::matches, DEEP_SCAN_LIMIT));
        }
        return candidates;
    }

    /**
     * Returns leftover items to the network. Anything the network cannot take
     * is dropped in the world above the bridge so it is never deleted.
     */
    public static void returnToNetwork(ServerLevel level, BlockPos bridgePos,
            NetworkStorage storage, ItemStack prototype, int amount) {
        // This is a real insert, and it may take only part of the amount.
        int returned = storage.insert(prototype, amount, false);
        int stranded = amount - returned;
        if (stranded <= 0) {
            return;
        }
        Mass.LOGGER.warn("Bridge at {} could not return {}x {} to {}; dropping it in world",
                bridgePos, stranded, prototype.getItem(), storage.describe());
        // Items are dropped in stacks no larger than the item's max stack size, one block above
        // the bridge's center. For example, 150 of a 64-stack item drop as 64, 64 and 22.
        while (stranded > 0) {
            int batch = Math.min(stranded, prototype.getMaxStackSize());
            Containers.dropItemStack(level,
                    bridgePos.getX() + 0.5, bridgePos.getY() + 1.0, bridgePos.getZ() + 0.5,
                    prototype.copyWithCount(batch));
            stranded -= batch;
        }
    }

    private BridgeEngine() {
    }
}
