package ca.syvovan.mass.storage.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.storage.NetworkCrafting;
import ca.syvovan.mass.storage.NetworkStorage;
import ca.syvovan.mass.terminal.ae2.ArchitectsCutterBlockEntity;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * An Applied Energistics ME network as pod storage. When {@code AE2_REQUIRE_POWER} is set, moving
 * items draws on the grid's energy.
 */
public class AppliedEnergisticsNetwork implements NetworkStorage {

    private static final IActionSource SOURCE = IActionSource.empty();

    private final IGridNode node;
    private final IGrid grid;
    private final ServerLevel level;

    public AppliedEnergisticsNetwork(ServerLevel level, IGridNode node, IGrid grid) {
        this.level = level;
        this.node = node;
        this.grid = grid;
    }

    @Override
    public NetworkCrafting crafting() {
        // A new object is made on every call. Its state is static and scoped by grid, so separate
        // instances for one grid share back-offs and queued plans.
        return new Ae2Autocrafting(level, node, grid);
    }

    @Override
    public String describe() {
        return "Applied Energistics 2";
    }

    /** True only while the node is active and its grid has booted. */
    @Override
    public boolean isValid() {
        // The null checks come first, so a missing node or grid reports invalid instead of
        // throwing.
        return grid != null && node != null && node.isActive() && node.hasGridBooted();
    }

    /**
     * Returns how many units moved. With power required, a grid short of energy can return fewer, or
     * none; callers must only act on what actually arrived.
     */
    @Override
    public int extract(ItemStack prototype, int amount, boolean simulate) {
        if (prototype.isEmpty() || amount <= 0) return 0;
        AEItemKey key = AEItemKey.of(prototype);
        if (key == null) return 0;
        MEStorage inventory = grid.getStorageService().getInventory();

        Actionable mode = simulate ? Actionable.SIMULATE : Actionable.MODULATE;
        long moved;
        if (BridgeConfig.AE2_REQUIRE_POWER.get()) {
            // Pays for the extraction from the grid's energy.
            moved = StorageHelper.poweredExtraction(grid.getEnergyService(), inventory, key, amount, SOURCE, mode);
        } else {
            moved = inventory.extract(key, amount, mode, SOURCE);
        }
        // moved never exceeds amount, which is an int, so the clamp only guards the narrowing
        // cast.
        return (int) Math.min(moved, Integer.MAX_VALUE);
    }

    /**
     * Returns how many units were accepted. Energy-gated like extraction when power is required.
     */
    @Override
    public int insert(ItemStack prototype, int amount, boolean simulate) {
        if (prototype.isEmpty() || amount <= 0) return 0;
        AEItemKey key = AEItemKey.of(prototype);
        if (key == null) return 0;
        MEStorage inventory = grid.getStorageService().getInventory();

        Actionable mode = simulate ? Actionable.SIMULATE : Actionable.MODULATE;
        long moved = BridgeConfig.AE2_REQUIRE_POWER.get()
                ? StorageHelper.poweredInsert(grid.getEnergyService(), inventory, key, amount, SOURCE, mode)
                : inventory.insert(key, amount, mode, SOURCE);
        return (int) Math.min(moved, Integer.MAX_VALUE);
    }

    @Override
    public long count(ItemStack prototype) {
        AEItemKey key = AEItemKey.of(prototype);
        // This overrides the default, which would simulate an extraction, with a single lookup in
        // the cached inventory.
        if (key == null) return 0;
        // The cached inventory: one map lookup rather than a walk.
        return grid.getStorageService().getCachedInventory().get(key);
    }

    @Override
    public List<ItemStack> tally(Predicate<ItemStack> filter, int max) {
        List<ItemStack> out = new ArrayList<>();
        for (Object2LongMap.Entry<AEKey> stored : grid.getStorageService().getCachedInventory()) {
            // Zero or negative counts and keys that are not items, such as fluids, are skipped.
            if (stored.getLongValue() <= 0 || !(stored.getKey() instanceof AEItemKey itemKey)) continue;
            ItemStack proto = itemKey.toStack(1);
            if (proto.isEmpty() || !filter.test(proto)) continue;
            out.add(itemKey.toStack((int) Math.min(stored.getLongValue(), Integer.MAX_VALUE)));
            // max is checked only after adding, so a max of zero or less still returns one stack.
            if (out.size() >= max) break;
        }
        return out;
    }

    @Override
    public boolean hasArchitectsCutter() {
        return !grid.getActiveMachines(ArchitectsCutterBlockEntity.class).isEmpty();
    }

    @Override
    public List<ItemStack> scan(Predicate<ItemStack> filter, int max) {
        // The same listing as tally, with every stack reduced to a count of one.
        List<ItemStack> out = tally(filter, max);
        // copyWithCount gives new stacks, so the list entries are replaced rather than changed in
        // place.
        out.replaceAll(s -> s.copyWithCount(1));
        return out;
    }
}
