/*
 * Implements the colony terminal on an AE2 grid device. Count, tally, insert and extract calls go
 * to the network from network(), and return zero or empty when there is none. Crafting orders
 * enter a ledger keyed by jobKey through wantCraft. driveCrafts tries to submit them at once and
 * then every CRAFT_INTERVAL ticks, removing each entry once it is running, refused, or older than
 * WANT_TIMEOUT_TICKS. The terminal registers with TerminalRegistry when ready, registers again
 * periodically (more often while it has no warehouse), and unregisters on removal. The toggles,
 * colony id and warehouse are saved to NBT, but the ledger and the tick counter are not, so
 * pending orders are lost on unload.
 */
package ca.syvovan.mass.terminal.ae2;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.colony.Ae2Unlock;
import ca.syvovan.mass.craft.DomumCutting;
import ca.syvovan.mass.storage.NetworkCrafting;
import ca.syvovan.mass.storage.ae2.AppliedEnergisticsNetwork;
import ca.syvovan.mass.terminal.ColonyTerminal;
import ca.syvovan.mass.terminal.TerminalRegistry;
import ca.syvovan.mass.terminal.TerminalSnapshot;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The colony's window into the AE2 grid.
 *
 * <p>Three toggles decide what crosses the boundary: deposits, withdrawals
 * and autocrafting. It also submits crafting orders and runs domum cutting
 * against the network on the colony's behalf.
 */
public class ColonyTerminalBlockEntity extends GridDeviceBlockEntity implements ColonyTerminal {
    /** Ticks between craft drives — the demand doesn't need tick-level attention. */
    private static final int CRAFT_INTERVAL = 20;

    /** Ticks between link resolutions while unbound; slower once bound. */
    private static final int LINK_RETRY = 40;

    /**
     * The re-registration interval once a warehouse is linked, five times longer than LINK_RETRY.
     */
    private static final int LINK_RECHECK = 200;

    /**
     * Ticks a wanted crafting order may wait to get submitted before it's
     * abandoned.
     */
    private static final long WANT_TIMEOUT_TICKS = 1800L;

    /**
     * prototype is a one-count copy, amount is already clipped to the batch limit, and since is
     * the game time when the order was first wanted, which the timeout is measured from.
     */
    private record Wanted(ItemStack prototype, int amount, long since) {
    }

    /**
     * All three toggles start on, and loadTag keeps them on when their keys are missing.
     */
    private boolean deposits = true;
    private boolean withdraws = true;
    private boolean autocrafts = true;
    /**
     * A negative id means no colony, and colony() then returns null.
     */
    private int colonyId = -1;
    /**
     * Null means no warehouse is linked, and tick() then retries registration every LINK_RETRY
     * ticks.
     */
    @Nullable
    private BlockPos warehouse;
    /** Crafts waiting to be submitted, by job key. */
    private final Map<String, Wanted> wanted = new LinkedHashMap<>();

    /**
     * Counts server ticks since this instance was created, and drives the link, craft and update
     * intervals.
     */
    private int ticks;

    public ColonyTerminalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected ItemLike deviceItem() {
        return Ae2Devices.TERMINAL_ITEM.get();
    }

    @Override
    protected double idlePower() {
        return 1.5d;
    }

    @Override
    public void onReady() {
        super.onReady();
        // Registering here makes the terminal available once its node is ready, and tick() then
        // registers it again on a schedule.
        TerminalRegistry.register(this);
    }

    @Override
    public void setRemoved() {
        // Unregistering before the base removal keeps the registry from holding a removed
        // terminal.
        TerminalRegistry.unregister(this);
        super.setRemoved();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  ColonyTerminalBlockEntity terminal) {
        terminal.tick();
    }

    private void tick() {
        ticks++;
        // For example, an unlinked terminal registers again at ticks 40, 80 and so on, and a
        // linked one at 200, 400 and so on.
        int every = warehouse == null ? LINK_RETRY : LINK_RECHECK;
        if (ticks % every == 0) {
            TerminalRegistry.register(this);
        }
        if (ticks % CRAFT_INTERVAL == 0 && !wanted.isEmpty()) {
            driveCrafts();
        }
        // Fires every CRAFT_INTERVAL ticks whether or not any crafts are pending.
        if (ticks % CRAFT_INTERVAL == 0) {
            markForUpdate();
        }
    }

    // ---- ColonyTerminal --------------------------------------------------------------------

    @Override
    public BlockPos pos() {
        return worldPosition;
    }

    @Override
    public boolean online() {
        // Needs an online node, an existing grid and the colony unlock. colony() is null while
        // unlinked, and that null is passed to terminalUnlocked.
        return getMainNode().isOnline() && getMainNode().getGrid() != null
                && Ae2Unlock.terminalUnlocked(colony());
    }

    @Override
    public boolean logicalOnline() {
        // The logical state is the same as the physical one for this terminal.
        return online();
    }

    @Nullable
    private IColony colony() {
        ServerLevel level = serverLevel();
        // Null outside a server level or while colonyId is negative.
        return level == null || colonyId < 0
                ? null
                : IColonyManager.getInstance().getColonyByWorld(colonyId, level);
    }

    @Override
    public boolean deposits() {
        return deposits;
    }

    @Override
    public boolean withdraws() {
        return withdraws;
    }

    @Override
    public boolean autocrafts() {
        return autocrafts;
    }

    @Nullable
    @Override
    public BlockPos warehouse() {
        return warehouse;
    }

    @Override
    public int colonyId() {
        return colonyId;
    }

    @Override
    public void linkTo(int colonyId, @Nullable BlockPos warehouse) {
        // Stores the values as given, without checking them, and marks the block entity for
        // saving.
        this.colonyId = colonyId;
        this.warehouse = warehouse;
        setChanged();
    }

    @Override
    public void toggle(Toggle which) {
        // Each case flips just one flag, and every toggle is saved through setChanged.
        switch (which) {
            case DEPOSIT -> deposits = !deposits;
            case WITHDRAW -> withdraws = !withdraws;
            case AUTOCRAFT -> autocrafts = !autocrafts;
        }
        setChanged();
    }

    @Override
    public long count(ItemStack prototype) {
        AppliedEnergisticsNetwork network = network();
        return network == null ? 0 : network.count(prototype);
    }

    @Override
    public long count(Predicate<ItemStack> matches) {
        AppliedEnergisticsNetwork network = network();
        if (network == null) {
            return 0;
        }
        long total = 0;
        // Passes the maximum cap so that every matching stack is summed into the long total.
        for (ItemStack stack : network.tally(matches, Integer.MAX_VALUE)) {
            total += stack.getCount();
        }
        return total;
    }

    @Override
    public List<ItemStack> tally(Predicate<ItemStack> matches, int maxResults) {
        AppliedEnergisticsNetwork network = network();
        return network == null ? List.of() : network.tally(matches, maxResults);
    }

    @Override
    public int extract(ItemStack prototype, int amount) {
        AppliedEnergisticsNetwork network = network();
        return network == null ? 0 : network.extract(prototype, amount, false);
    }

    @Override
    public int insert(ItemStack prototype, int amount) {
        AppliedEnergisticsNetwork network = network();
        return network == null ? 0 : network.insert(prototype, amount, false);
    }

    /** This terminal's key for a crafting job: the item id, plus a hash of any component changes. */
    private static String jobKey(ItemStack prototype) {
        // Yields a key such as "terminal:" plus the item id, with "#" and the hex hash of the
        // component patch appended when there is one. The stack count plays no part in the key.
        String item = BuiltInRegistries.ITEM.getKey(prototype.getItem()).toString();
        return prototype.getComponentsPatch().isEmpty()
                ? "terminal:" + item
                : "terminal:" + item + "#" + Integer.toHexString(prototype.getComponentsPatch().hashCode());
    }

    /**
     * True only when a grid exists and it has at least one crafting CPU.
     */
    private boolean hasCpu() {
        IGrid grid = getMainNode().getGrid();
        return grid != null && !grid.getCraftingService().getCpus().isEmpty();
    }

    @Override
    public boolean canCraft(ItemStack prototype) {
        if (!BridgeConfig.REQUEST_AUTOCRAFTING.get() || !hasCpu()) {
            return false;
        }
        AppliedEnergisticsNetwork network = network();
        NetworkCrafting crafting = network == null ? null : network.crafting();
        // refusedRecently is checked with the same jobKey that driveCrafts passes to requestCraft,
        // so refusals line up with this terminal's orders.
        return crafting != null && crafting.canCraft(prototype)
                // A job refused a moment ago isn't offered again yet.
                && !crafting.refusedRecently(jobKey(prototype));
    }

    @Override
    public List<ItemStack> craftables() {
        IGrid grid = getMainNode().getGrid();
        if (grid == null || !getMainNode().isOnline()) {
            return List.of();
        }
        List<ItemStack> out = new ArrayList<>();
        // The filter already limits results to item keys, and the pattern match below narrows the
        // type so that each item can be returned as a one-count stack.
        for (AEKey key : grid.getCraftingService().getCraftables(
                k -> k instanceof AEItemKey)) {
            if (key instanceof AEItemKey item) {
                out.add(item.toStack(1));
            }
        }
        return out;
    }

    @Override
    public boolean isCrafting(ItemStack prototype) {
        // An order still waiting in this terminal's ledger counts before the network is asked.
        if (wanted.containsKey(jobKey(prototype))) {
            return true;
        }
        // An order already running on the network for the same item counts too.
        AppliedEnergisticsNetwork network = network();
        NetworkCrafting crafting = network == null ? null : network.crafting();
        return crafting != null && crafting.alreadyCrafting(prototype) > 0;
    }

    @Override
    public void wantCraft(ItemStack prototype, int amount) {
        String key = jobKey(prototype);
        // A repeat order for a key already in the ledger is ignored, and its amount is discarded
        // rather than added.
        if (wanted.containsKey(key) || level == null) {
            return;
        }
        // For example, with a batch limit of 64, a request for 200 is recorded as 64.
        int clipped = Math.min(amount, BridgeConfig.TERMINAL_MAX_CRAFT_BATCH.get());
        wanted.put(key,
                new Wanted(prototype.copyWithCount(1), clipped, level.getGameTime()));
        // One attempt at once, then the tick runner takes over.
        driveCrafts();
    }

    /**
     * Tries to submit every wanted craft. An order leaves the ledger once the
     * network is crafting it, once it times out, or once a request for it fails.
     */
    private void driveCrafts() {
        AppliedEnergisticsNetwork network = network();
        NetworkCrafting crafting = network == null ? null : network.crafting();
        if (crafting == null || level == null) {
            return;
        }
        long now = level.getGameTime();
        // The ledger keeps insertion order, so the oldest orders are tried first, and removing
        // through the iterator keeps the loop valid.
        Iterator<Map.Entry<String, Wanted>> it = wanted.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Wanted> entry = it.next();
            Wanted want = entry.getValue();
            // A job already running for this item, even one this terminal did not start, clears
            // the entry without a new request.
            if (crafting.alreadyCrafting(want.prototype()) > 0) {
                it.remove();
                continue;
            }
            // An order wanted at game time 1000 is dropped on the first drive after 2800, which is
            // 90 seconds at 20 ticks per second.
            if (now - want.since() > WANT_TIMEOUT_TICKS) {
                Mass.LOGGER.info("Terminal at {} gave up on getting {}x {} submitted",
                        worldPosition, want.amount(), want.prototype().getItem());
                it.remove();
                continue;
            }
            // A refused request is dropped at once. An accepted request that does not yet show as
            // running stays in the ledger and is requested again on the next drive, until it runs
            // or times out.
            if (!crafting.requestCraft(want.prototype(), want.amount(), entry.getKey(), false)) {
                it.remove();
                continue;
            }
            // Only a request that actually got a job running leaves the ledger.
            if (crafting.alreadyCrafting(want.prototype()) > 0) {
                it.remove();
            }
        }
    }

    /**
     * When the config requires it, cutting through the terminal needs an
     * Architect's Cutter on the network.
     */
    private boolean cutterAllows(AppliedEnergisticsNetwork network) {
        // With the config off, this always allows cutting.
        return !BridgeConfig.TERMINAL_REQUIRES_CUTTER.get() || network.hasArchitectsCutter();
    }

    @Override
    public boolean canCut(ItemStack prototype, int amount) {
        ServerLevel level = serverLevel();
        AppliedEnergisticsNetwork network = network();
        // True only with a server level, a network, the cutter rule met and a positive affordable
        // count.
        return level != null && network != null && cutterAllows(network)
                && DomumCutting.affordable(level, network, prototype, amount) > 0;
    }

    @Override
    public int cut(ItemStack prototype, int amount) {
        ServerLevel level = serverLevel();
        AppliedEnergisticsNetwork network = network();
        if (level == null || network == null || !cutterAllows(network)) {
            return 0;
        }
        // The cut output is inserted back into the network, and the method returns the produced
        // count.
        return DomumCutting.cut(level, network, prototype, amount, DomumCutting.intoNetwork(network),
                (stack, count) -> network.insert(stack, count, false)).produced();
    }

    @Override
    public TerminalSnapshot snapshot() {
        IGrid grid = getMainNode().getGrid();
        boolean online = online();
        boolean unlocked = Ae2Unlock.terminalUnlocked(colony());
        List<TerminalSnapshot.Job> jobs = new ArrayList<>();
        int cpus = 0;
        int stored = 0;
        boolean cutter = false;
        // While offline or without a grid, the snapshot reports no CPUs, no jobs, nothing stored
        // and no cutter, but still includes the toggles and the link.
        if (online && grid != null) {
            for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
                cpus++;
                CraftingJobStatus status = cpu.getJobStatus();
                // Every CPU is counted, but only CPUs whose current job is for an item are listed
                // as jobs.
                if (status != null && status.crafting() != null
                        && status.crafting().what() instanceof AEItemKey key) {
                    jobs.add(new TerminalSnapshot.Job(key.toStack(1), status.totalItems(),
                            status.progress(), cpu.getName() == null ? "" : cpu.getName().getString()));
                }
            }
            // Number of distinct kinds in the storage service's cached inventory.
            stored = grid.getStorageService().getCachedInventory().size();
            // True when the grid has at least one active cutter.
            cutter = !grid.getActiveMachines(ArchitectsCutterBlockEntity.class).isEmpty();
        }
        return new TerminalSnapshot(online, unlocked, deposits, withdraws, autocrafts, cutter,
                cpus, colonyId, Optional.ofNullable(warehouse), stored, jobs);
    }

    // ---- Persistence -----------------------------------------------------------------------

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Deposits", deposits);
        tag.putBoolean("Withdraws", withdraws);
        tag.putBoolean("Autocrafts", autocrafts);
        tag.putInt("Colony", colonyId);
        // The key is left out when no warehouse is linked, which loadTag reads back as null.
        if (warehouse != null) {
            tag.putLong("Warehouse", warehouse.asLong());
        }
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        // A missing key reads as on, matching the field defaults.
        deposits = !tag.contains("Deposits") || tag.getBoolean("Deposits");
        withdraws = !tag.contains("Withdraws") || tag.getBoolean("Withdraws");
        autocrafts = !tag.contains("Autocrafts") || tag.getBoolean("Autocrafts");
        // A missing key restores the unlinked id of -1.
        colonyId = tag.contains("Colony") ? tag.getInt("Colony") : -1;
        // The position is stored as its packed long form and unpacked with BlockPos.of.
        warehouse = tag.contains("Warehouse") ? BlockPos.of(tag.getLong("Warehouse")) : null;
    }
}
