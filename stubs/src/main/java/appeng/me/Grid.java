// Stand-in for AE2's grid: storage over a key counter, stored energy, patterns (craftables) and CPUs, and its
// nodes. It spans positions in a level (the host's cables): a node created on or beside one joins it.
// tick() is AE2's grid tick: idle power draw, then the nodes' IGridTickable services.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Grid implements IGrid, IStorageService, MEStorage, IEnergyService, ICraftingService {
    private static final Map<Level, Map<BlockPos, Grid>> SPANS = new WeakHashMap<>();

    private final KeyCounter stored = new KeyCounter();
    private final Set<AEKey> craftables = new LinkedHashSet<>();
    private final Set<ICraftingCPU> cpus = new LinkedHashSet<>();
    final Set<ManagedGridNode> nodes = new LinkedHashSet<>();
    private double power;
    private long ticks;

    // ---- host set-up ----

    /** Lets this grid reach pos (a cable there). */
    public Grid span(Level level, BlockPos pos) {
        SPANS.computeIfAbsent(level, l -> new HashMap<>()).put(pos, this);
        return this;
    }

    public void setStoredPower(double power) {
        boolean was = this.power > 0;
        this.power = Math.max(0, power);
        if (was != this.power > 0) List.copyOf(nodes).forEach(n -> n.changed(IGridNodeListener.State.POWER));
    }

    public void addCraftable(AEKey what) { craftables.add(what); }

    public Cpu addCpu(String name) {
        Cpu cpu = new Cpu(name);
        cpus.add(cpu);
        return cpu;
    }

    public void tick() {
        ticks++;
        extractAEPower(nodes.stream().mapToDouble(ManagedGridNode::getIdlePowerUsage).sum(), Actionable.MODULATE, PowerMultiplier.ONE);
        for (ManagedGridNode node : List.copyOf(nodes)) node.tick(ticks);
    }

    @Nullable
    static Grid near(Level level, BlockPos pos) {
        Map<BlockPos, Grid> spans = SPANS.get(level);
        if (spans == null) return null;
        Grid grid = spans.get(pos);
        for (Direction d : Direction.values()) if (grid == null) grid = spans.get(pos.relative(d));
        return grid;
    }

    void unspan(Level level, BlockPos pos) {
        Map<BlockPos, Grid> spans = SPANS.get(level);
        if (spans != null) spans.remove(pos, this);
    }

    // ---- IGrid ----

    @Override public IStorageService getStorageService() { return this; }
    @Override public IEnergyService getEnergyService() { return this; }
    @Override public ICraftingService getCraftingService() { return this; }

    @Override
    public <T> Set<T> getActiveMachines(Class<T> machineClass) {
        Set<T> out = new LinkedHashSet<>();
        for (ManagedGridNode node : nodes) if (node.isOnline() && machineClass.isInstance(node.getOwner())) out.add(machineClass.cast(node.getOwner()));
        return out;
    }

    // ---- storage ----

    @Override public MEStorage getInventory() { return this; }
    @Override public KeyCounter getCachedInventory() { return stored; }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Every positive amount is accepted in full, with no capacity limit, whereas a real AE2
        // grid stores only what its storage cells and other storages accept.
        if (what == null || amount <= 0) return 0;
        if (mode == Actionable.MODULATE) stored.add(what, amount);
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long taken = what == null ? 0 : Math.max(0, Math.min(amount, stored.get(what)));
        if (mode == Actionable.MODULATE && taken > 0) stored.remove(what, taken);
        return taken;
    }

    // ---- energy ----

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier multiplier) {
        double drawn = Math.min(multiplier.multiply(Math.max(0, amt)), power);
        if (mode == Actionable.MODULATE && drawn > 0) setStoredPower(power - drawn);
        return multiplier.divide(drawn);
    }

    public double getStoredPower() { return power; }

    // ---- crafting ----

    @Override public boolean isCraftable(AEKey what) { return craftables.contains(what); }

    @Override
    public Set<AEKey> getCraftables(Predicate<AEKey> filter) {
        Set<AEKey> out = new LinkedHashSet<>();
        for (AEKey key : craftables) if (filter.test(key)) out.add(key);
        return out;
    }

    @Override
    public long getRequestedAmount(AEKey what) {
        long total = 0;
        for (ICraftingCPU cpu : cpus) {
            CraftingJobStatus status = cpu.getJobStatus();
            if (status != null && status.crafting().what().equals(what)) total += status.crafting().amount();
        }
        return total;
    }

    /** A plan for a craftable key; for any other key a simulation missing the whole amount. */
    @Override
    public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester requester, AEKey what, long amount, CalculationStrategy strategy) {
        // This completes at once, ignores the level, requester and strategy, and never plans
        // ingredients; AE2 computes the plan on a background thread from the grid's patterns.
        KeyCounter missing = new KeyCounter();
        if (!craftables.contains(what)) missing.add(what, amount);
        return CompletableFuture.completedFuture(new Plan(new GenericStack(what, amount), !missing.isEmpty(), missing));
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan plan, @Nullable ICraftingRequester requester, @Nullable ICraftingCPU target, boolean prioritizePower, IActionSource src) {
        if (plan.simulation()) return new ICraftingSubmitResult.Result(CraftingSubmitErrorCode.INCOMPLETE_PLAN, plan.missingItems(), null);
        if (cpus.isEmpty()) return new ICraftingSubmitResult.Result(CraftingSubmitErrorCode.NO_CPU_FOUND, null, null);
        // With no target and no idle CPU, cpu is null and the result is CPU_BUSY, where AE2
        // reports NO_SUITABLE_CPU_FOUND. No ingredients are taken from storage, and no CPU size or
        // power is checked.
        ICraftingCPU cpu = target != null ? target : cpus.stream().filter(c -> !c.isBusy()).findFirst().orElse(null);
        if (!(cpu instanceof Cpu free) || free.isBusy()) return new ICraftingSubmitResult.Result(CraftingSubmitErrorCode.CPU_BUSY, null, null);
        free.job = plan.finalOutput();
        return new ICraftingSubmitResult.Result(null, null, free);
    }

    @Override public Set<ICraftingCPU> getCpus() { return Collections.unmodifiableSet(cpus); }

    record Plan(GenericStack finalOutput, boolean simulation, KeyCounter missingItems) implements ICraftingPlan {}

    /** A crafting CPU; complete() delivers its job's output into the grid. */
    public class Cpu implements ICraftingCPU {
        private final String name;
        @Nullable private GenericStack job;

        Cpu(String name) { this.name = name; }

        @Override public boolean isBusy() { return job != null; }

        /**
         * Progress and elapsed time are fixed at 0 and the total is the job's amount, whereas AE2
         * reports a running job's real progress.
         */
        @Override
        public @Nullable CraftingJobStatus getJobStatus() { return job == null ? null : new CraftingJobStatus(job, job.amount(), 0, 0); }

        @Override public Component getName() { return Component.literal(name); }

        public void complete() {
            if (job != null) insert(job.what(), job.amount(), Actionable.MODULATE, IActionSource.empty());
            job = null;
        }
    }
}
