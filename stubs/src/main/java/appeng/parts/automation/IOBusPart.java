// Stand-in for AE2's IOBusPart: a bus on a cable side that each grid tick moves up to getOperationsPerTick()
// items between the grid and the IItemHandler it faces; cards install within Upgrades' limits for its item.
package appeng.parts.automation;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.upgrades.Upgrades;
import appeng.me.ManagedGridNode;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.jetbrains.annotations.Nullable;

public abstract class IOBusPart implements IPart, IGridTickable {
    protected static final IActionSource SOURCE = IActionSource.empty();

    private final IPartItem<?> partItem;
    private final IManagedGridNode mainNode;
    private final Map<Item, Integer> upgrades = new LinkedHashMap<>();
    @Nullable private Level level;
    private BlockPos pos;
    private Direction side;

    protected IOBusPart(IPartItem<?> partItem) {
        this.partItem = partItem;
        this.mainNode = new ManagedGridNode(this, null).setIdlePowerUsage(1).addService(IGridTickable.class, this);
    }

    public IManagedGridNode getMainNode() { return mainNode; }

    @Override
    public void addToWorld(Level level, BlockPos pos, Direction side) {
        this.level = level;
        this.pos = pos;
        this.side = side;
        mainNode.create(level, pos);
    }

    /** No redstone control here, so a bus never sleeps on its own. */
    public boolean isSleeping() { return false; }

    protected abstract int getUpgradeSlots();

    protected abstract int getOperationsPerTick();

    public int getInstalledUpgrades(ItemLike card) { return upgrades.getOrDefault(card.asItem(), 0); }

    /** Installs one card when this bus's item takes another of it and a slot is free. */
    public boolean installUpgrade(ItemLike card) {
        int used = upgrades.values().stream().mapToInt(Integer::intValue).sum();
        if (used >= getUpgradeSlots() || getInstalledUpgrades(card) >= Upgrades.getMaxInstallable(card, partItem)) return false;
        upgrades.merge(card.asItem(), 1, Integer::sum);
        return true;
    }

    /** Every tick; a bus that wants another rate registers a tickable of its own in its place. */
    @Override
    public TickingRequest getTickingRequest(IGridNode node) { return new TickingRequest(1, 1, isSleeping()); }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        IGrid grid = mainNode.getGrid();
        IItemHandler target = level == null ? null : level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(side), side.getOpposite());
        if (grid == null || !mainNode.isOnline() || target == null) return TickRateModulation.IDLE;
        return doBusWork(grid, target, getOperationsPerTick()) ? TickRateModulation.FASTER : TickRateModulation.SLOWER;
    }

    /** Moves up to operations items; true when anything moved. */
    protected abstract boolean doBusWork(IGrid grid, IItemHandler target, int operations);
}
