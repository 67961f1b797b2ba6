package ca.syvovan.mass.terminal;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Terminals meet the colony they belong to here.
 * <p>
 * The key is the warehouse position, in its dimension. {@link IColony} is not stored; the terminal
 * keeps only the colony id.
 */
public final class TerminalRegistry
{
    /**
     * Copy-on-write lists let forWarehouse remove entries while iterating, and give concurrent
     * readers a stable view.
     */
    private static final Map<GlobalPos, CopyOnWriteArrayList<ColonyTerminal>> BY_WAREHOUSE = new ConcurrentHashMap<>();

    /**
     * (Re)resolve an adapter and key it under its colony's warehouse. Safe to call repeatedly.
     */
    public static void register(ColonyTerminal terminal)
    {
        ServerLevel level = terminal.serverLevel();
        // Without a loaded level nothing is registered and any existing link stays as it is;
        // calling again later retries.
        if (level == null) return;
        BlockPos pos = terminal.pos();

        IColony colony;
        try
        {
            colony = IColonyManager.getInstance().getIColony(level, pos);
            // A terminal outside every colony's borders falls back to the closest colony.
            if (colony == null) colony = IColonyManager.getInstance().getClosestIColony(level, pos);
        }
        catch (Exception ex)
        {
            // Lookup failures are only logged at debug level, and any existing registration is
            // left unchanged.
            Mass.LOGGER.debug("Colony lookup for the terminal at {} failed: {}", pos, ex.toString());
            return;
        }
        if (colony == null) return;

        List<IWareHouse> warehouses;
        try
        {
            warehouses = colony.getServerBuildingManager().getWareHouses();
        }
        catch (Exception ex)
        {
            return;
        }

        // A terminal inside a warehouse belongs to that warehouse. Otherwise it joins the nearest
        // warehouse within the configured range, or none.
        IWareHouse nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        int range = BridgeConfig.TERMINAL_WAREHOUSE_RANGE.get();
        // Compared squared so no square root is needed. For example, a range of 32 gives a limit
        // of 1024.
        double maxDistanceSq = (double) range * range;
        for (IWareHouse warehouse : warehouses)
        {
            // Standing inside a warehouse wins outright, whatever the range or another warehouse's
            // distance.
            if (warehouse.isInBuilding(pos))
            {
                nearest = warehouse;
                break;
            }
            double distanceSq = pos.distSqr(warehouse.getPosition());
            if (distanceSq < nearestDistance && distanceSq <= maxDistanceSq)
            {
                nearestDistance = distanceSq;
                nearest = warehouse;
            }
        }
        // Nothing in range leaves any existing registration and link unchanged.
        if (nearest == null) return;

        BlockPos warehouse = nearest.getPosition();
        GlobalPos key = GlobalPos.of(level.dimension(), warehouse);

        // The link changed: drop the old entry so the terminal does not serve a stale warehouse.
        if (!warehouse.equals(terminal.warehouse()) || terminal.colonyId() != colony.getID())
        {
            // Unregistered first so the terminal never sits under two warehouses at once.
            unregister(terminal);
            terminal.linkTo(colony.getID(), warehouse);
            Mass.LOGGER.info("Colony terminal at {} now serves the warehouse at {} (colony {})", pos, warehouse, colony.getID());
        }

        // addIfAbsent keeps repeated calls from listing the same terminal twice.
        BY_WAREHOUSE.computeIfAbsent(key, ignored -> new CopyOnWriteArrayList<>()).addIfAbsent(terminal);
    }

    /**
     * Drop every entry for a terminal that has gone away.
     */
    public static void unregister(ColonyTerminal terminal)
    {
        BY_WAREHOUSE.values().forEach(list -> list.remove(terminal));
        // Empty lists are dropped so warehouses whose terminals are all gone leave no key behind.
        BY_WAREHOUSE.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * The online terminals of a warehouse, cleaning up anything that died without telling us.
     */
    public static List<ColonyTerminal> forWarehouse(IWareHouse warehouse)
    {
        IColony colony = warehouse.getColony();
        // A colony whose world is not a ServerLevel has no terminals.
        if (colony == null || !(colony.getWorld() instanceof ServerLevel level)) return List.of();

        CopyOnWriteArrayList<ColonyTerminal> list = BY_WAREHOUSE.get(GlobalPos.of(level.dimension(), warehouse.getPosition()));
        if (list == null || list.isEmpty()) return List.of();

        List<ColonyTerminal> live = new ArrayList<>(list.size());
        for (ColonyTerminal terminal : list)
        {
            // Terminals that were removed or are now in another level are pruned here; offline
            // ones stay registered but are not returned.
            if (terminal.isRemoved() || terminal.serverLevel() != level)
                list.remove(terminal); // removed or in another level since we last looked
            else if (terminal.online()) live.add(terminal);
        }
        return live;
    }

    public static void onServerStopped(ServerStoppedEvent event)
    {
        // Cleared on server stop so no terminal held from this server run survives into the next.
        BY_WAREHOUSE.clear();
    }

    private TerminalRegistry()
    {
    }
}
