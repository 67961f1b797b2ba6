package ca.syvovan.mass.terminal;

import ca.syvovan.mass.BridgeConfig;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * The colony-wide side of the terminal network: how much of something is on it, taken as a whole.
 * <p>
 * Everything here scans every warehouse of the colony.
 * <p>
 * All of it respects {@link BridgeConfig#TERMINAL_ENABLED}, so flipping that off makes every method
 * report nothing.
 */
public final class ColonyTerminals
{
    /**
     * Total of everything the colony can currently hand out.
     */
    public static long count(IColony colony, Predicate<ItemStack> filter)
    {
        // A long, because the sum over every terminal of every warehouse can pass the int range.
        if (!BridgeConfig.TERMINAL_ENABLED.get()) return 0;
        long total = 0;
        for (IWareHouse wareHouse : colony.getServerBuildingManager().getWareHouses())
        {
            for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(wareHouse))
            {
                // Deposit-only terminals hold items but do not report them, so only what can be
                // withdrawn is counted.
                if (terminal.withdraws()) total += terminal.count(filter);
            }
        }
        return total;
    }

    /**
     * Hand out up to {@code amount} matching {@code prototype}, whichever warehouse has them.
     *
     * @return how much was actually extracted
     */
    public static int extract(IColony colony, ItemStack prototype, int amount)
    {
        // A zero or negative amount returns 0 without touching any terminal.
        if (!BridgeConfig.TERMINAL_ENABLED.get() || amount <= 0) return 0;
        int granted = 0;
        for (IWareHouse wareHouse : colony.getServerBuildingManager().getWareHouses())
        {
            for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(wareHouse))
            {
                if (!terminal.withdraws()) continue;
                // Each terminal is asked only for what is still owed. For example, with amount
                // 100, a first terminal giving 60 means the next is asked for 40.
                granted += terminal.extract(prototype, amount - granted);
                // Stops at the first terminal that completes the amount, so no later terminal is
                // drained.
                if (granted >= amount) return granted;
            }
        }
        return granted;
    }

    /**
     * Feed {@code stack} into the network through the depositing terminals.
     *
     * @return how much was absorbed
     */
    public static int insert(IColony colony, ItemStack stack, int amount)
    {
        if (!BridgeConfig.TERMINAL_ENABLED.get() || amount <= 0) return 0;
        int absorbed = 0;
        for (IWareHouse wareHouse : colony.getServerBuildingManager().getWareHouses())
        {
            for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(wareHouse))
            {
                if (!terminal.deposits()) continue;
                // Same remainder rule as extract, applied to what has not yet been absorbed.
                absorbed += terminal.insert(stack, amount - absorbed);
                if (absorbed >= amount) return absorbed;
            }
        }
        return absorbed;
    }

    /**
     * Is there anywhere to feed deliveries at all.
     */
    public static boolean hasDepositor(IColony colony)
    {
        if (!BridgeConfig.TERMINAL_ENABLED.get()) return false;
        for (IWareHouse wareHouse : colony.getServerBuildingManager().getWareHouses())
        {
            for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(wareHouse))
            {
                if (terminal.deposits()) return true;
            }
        }
        return false;
    }

    private ColonyTerminals()
    {
    }
}
