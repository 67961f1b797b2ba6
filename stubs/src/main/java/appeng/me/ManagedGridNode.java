// Stand-in for AE2's managed grid node (also the node itself): joins the grid spanning its position or a
// neighbour's (and then spans its own), is online while that grid has power, and ticks its IGridTickable.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike AE2, where the managed node makes a separate grid node on create() and the grid's tick
 * manager runs tickables, here the managed node is itself the grid node (getNode returns this once
 * created) and runs its own tickable through tick().
 */
public class ManagedGridNode implements IManagedGridNode, IGridNode {
    private final Object owner;
    @Nullable private final IGridNodeListener<Object> listener;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private double idlePower;
    @Nullable private ItemLike visual;
    @Nullable private Level level;
    @Nullable private BlockPos pos;
    private boolean created;
    @Nullable private Grid grid;
    @Nullable private TickingRequest request;
    private int rate, wait;
    private boolean asleep;
    private long lastTick;

    @SuppressWarnings("unchecked")
    public <T> ManagedGridNode(T owner, @Nullable IGridNodeListener<T> listener) {
        this.owner = owner;
        this.listener = (IGridNodeListener<Object>) listener;
    }

    @Override public IManagedGridNode setFlags(GridFlags... flags) { this.flags.clear(); this.flags.addAll(Set.of(flags)); return this; }
    @Override public IManagedGridNode setIdlePowerUsage(double usagePerTick) { idlePower = usagePerTick; return this; }
    @Override public IManagedGridNode setVisualRepresentation(ItemLike visual) { this.visual = visual; return this; }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        request = null; // a new tickable asks for its own rate
        return this;
    }

    public double getIdlePowerUsage() { return idlePower; }

    @Override
    public void create(Level level, @Nullable BlockPos pos) {
        this.level = level;
        this.pos = pos;
        created = true;
        getGrid();
    }

    @Override
    public void destroy() {
        if (grid != null) {
            grid.nodes.remove(this);
            grid.unspan(level, pos);
        }
        grid = null;
        created = false;
    }

    @Override public @Nullable IGridNode getNode() { return created ? this : null; }

    /** Joins a grid lazily, so a grid spanned after the node was created is still found. */
    @Override
    public @Nullable IGrid getGrid() {
        if (grid == null && created && level != null && pos != null && (grid = Grid.near(level, pos)) != null) {
            grid.nodes.add(this);
            grid.span(level, pos);
            changed(IGridNodeListener.State.GRID_BOOT);
        }
        return grid;
    }

    @Override public boolean isOnline() { return getGrid() != null && grid.getStoredPower() > 0; }
    @Override public boolean isActive() { return isOnline(); }
    @Override public boolean hasGridBooted() { return getGrid() != null; }
    public Object getOwner() { return owner; }

    void changed(IGridNodeListener.State state) {
        if (listener != null) listener.onStateChanged(owner, this, state);
    }

    void tick(long now) {
        if (!(services.get(IGridTickable.class) instanceof IGridTickable tickable)) return;
        if (request == null) {
            request = tickable.getTickingRequest(this);
            rate = wait = Math.max(1, request.minTickRate());
            asleep = request.isSleeping();
            lastTick = now - 1;
        }
        if (asleep || --wait > 0) return;
        TickRateModulation m = tickable.tickingRequest(this, (int) (now - lastTick));
        lastTick = now;
        int min = Math.max(1, request.minTickRate()), max = Math.max(min, request.maxTickRate());
        rate = switch (m) {
            case URGENT -> min;
            case FASTER -> Math.max(min, rate / 2);
            case SLOWER -> Math.min(max, rate * 2);
            case IDLE -> max;
            default -> rate;
        };
        asleep = m == TickRateModulation.SLEEP;
        wait = rate;
    }
}
