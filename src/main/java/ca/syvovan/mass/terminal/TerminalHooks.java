package ca.syvovan.mass.terminal;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.colony.RequestScanner;

import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IConcreteDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.util.Tuple;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The points where a warehouse stops meaning "its racks" and also answers with its terminals.
 * <p>
 * Every hook reports nothing extra when {@link BridgeConfig#TERMINAL_ENABLED} is off.
 */
public final class TerminalHooks
{
    /**
     * The request currently being resolved, per thread. A matcher alone does not say how many items
     * are wanted or which concrete item, so the request is kept here for {@link #addMatching}.
     */
    private static final ThreadLocal<IRequest<? extends IDeliverable>> CURRENT = new ThreadLocal<>();

    /**
     * Put a request on the thread for the duration of a resolve. Always paired with {@link #exit}.
     */
    public static void enter(IRequest<? extends IDeliverable> request)
    {
        // Per thread, so resolves running on different threads never see each other's request.
        // Without the matching exit, a later addMatching on this thread would read a stale
        // request.
        CURRENT.set(request);
    }

    public static void exit()
    {
        // remove, not set(null), so the thread keeps no reference to the finished request.
        CURRENT.remove();
    }

    /**
     * How many times each courier, by entity id, has waited at a terminal for a craft to finish.
     */
    private static final Map<Integer, Integer> WAITED = new ConcurrentHashMap<>();

    /**
     * A cap on the stacks reported to MineColonies per terminal, so a busy colony does not hammer the grid.
     */
    private static final int MAX_REPORTED_STACKS = 64;

    private static boolean enabled()
    {
        return BridgeConfig.TERMINAL_ENABLED.get();
    }

    // region === Counting

    /**
     * Whether the withdrawing terminals of the warehouse hold at least {@code count} matching items.
     */
    public static boolean hasMatching(IWareHouse warehouse, Predicate<ItemStack> filter, int count)
    {
        if (!enabled()) return false;
        long total = 0;
        for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(warehouse))
        {
            if (!terminal.withdraws()) continue;
            total += terminal.count(filter);
            // Stops scanning as soon as enough is found, so later terminals are not counted.
            if (total >= count) return true;
        }
        return false;
    }

    /**
     * Whether the withdrawing terminals hold at least {@code count} of {@code stack} beyond {@code leftOver}.
     */
    public static boolean hasMatching(IWareHouse warehouse, ItemStack stack, int count, boolean ignoreNBT, int leftOver)
    {
        if (!enabled()) return false;
        // Starts below zero so the leftOver already set aside counts against the terminals. With
        // leftOver 5 and count 10, the terminals must hold 15.
        long total = -leftOver;
        for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(warehouse))
        {
            if (!terminal.withdraws()) continue;
            // With ignoreNBT only the item type is compared; otherwise the count is by NBT match.
            total += ignoreNBT ? terminal.count(sameItem(stack)) : terminal.count(stack);
            if (total >= count) return true;
        }
        return false;
    }

    /**
     * Adds what the terminals hold to {@code count}, reporting {@code leftOver} when the rest can be
     * cut or crafted.
     */
    public static int countFor(IWareHouse warehouse, ItemStack stack, boolean checkNbt, int leftOver, int count)
    {
        if (!enabled() || stack.isEmpty()) return count;

        // Summed as a long so several large terminals cannot overflow before clamp.
        long total = count;
        for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(warehouse))
        {
            if (terminal.withdraws())
            {
                total += checkNbt ? terminal.count(stack) : terminal.count(sameItem(stack));
                // Returns the whole total, which may exceed leftOver; only the crafting branch
                // reports exactly leftOver.
                if (total >= leftOver) return clamp(total);
            }
            // Denied items are never offered as makeable, even when a pattern for them exists.
            if (terminal.autocrafts() && !RequestScanner.isDenied(stack))
            {
                // Zero or negative when the total already reaches leftOver, and then nothing is
                // offered as makeable.
                int missing = (int) (leftOver - total);
                if (missing > 0 && (terminal.canCut(stack, missing) || terminal.canCraft(stack)))
                {
                    // Report it available, so MineColonies asks for the delivery; the terminal makes the
                    // rest when the courier arrives.
                    return leftOver;
                }
            }
        }
        return clamp(total);
    }

    /**
     * The matcher form of {@link #countFor(IWareHouse, ItemStack, boolean, int, int)}.
     */
    public static int countFor(IWareHouse warehouse, Predicate<ItemStack> filter, int leftOver, int count)
    {
        if (!enabled()) return count;
        long total = count;
        for (ColonyTerminal terminal : TerminalRegistry.forWarehouse(warehouse))
        {
            if (terminal.withdraws())
            {
                total += terminal.count(filter);
                if (total >= leftOver) return clamp(total);
            }
            // Crafting is only considered while stock falls short, matching the missing > 0 check
            // in the item form.
            if (terminal.autocrafts() && total < leftOver)
            {
                ItemStack craftable = craftableMatching(terminal, filter);
                if (craftable != null) return leftOver; // see above: craftable counts as available
            }
        }
        return clamp(total);
    }

    // endregion === Counting

    // region === Delivery: the courier

    /**
     * Append stacks this warehouse's terminals are currently able to hand to a courier, and promise
     * crafted ones for what is still missing.
     */
    public static void addMatching(IWareHouse warehouse, Predicate<ItemStack> filter, List<Tuple<ItemStack, BlockPos>> list)
    {
        if (!enabled()) return;
        // The racks are already in the list; the terminals' stacks are added after them.
        List<ColonyTerminal> terminals = TerminalRegistry.forWarehouse(warehouse);
        // With no online terminals the list is left exactly as the racks built it.
        if (terminals.isEmpty()) return;

        int have = 0;
        // Starts from what the racks already supply, so the terminals only need to cover the rest.
        for (Tuple<ItemStack, BlockPos> present : list) have += present.getA().getCount();

        for (ColonyTerminal terminal : terminals)
        {
            if (!terminal.withdraws()) continue;
            for (ItemStack stack : terminal.tally(filter, MAX_REPORTED_STACKS))
            {
                int remaining = stack.getCount();
                // A tallied stack may exceed the item's max stack size, so it is split into
                // courier-sized stacks, at most MAX_REPORTED_STACKS per tallied stack. For
                // example, 200 of a 64-stack item becomes 64, 64, 64 and 8.
                for (int emitted = 0; remaining > 0 && emitted < MAX_REPORTED_STACKS; emitted++)
                {
                    int chunk = Math.min(remaining, stack.getMaxStackSize());
                    list.add(new Tuple<>(stack.copyWithCount(chunk), terminal.pos()));
                    remaining -= chunk;
                    have += chunk;
                }
            }
        }

        // What MineColonies actually asked for, so a recipe can be chosen instead of guessed.
        IRequest<? extends IDeliverable> request = CURRENT.get();
        // Outside enter and exit no request is known, so only stored stacks are reported and
        // nothing is cut or crafted.
        if (request == null) return;
        IDeliverable deliverable = request.getRequest();

        int want = deliverable.getCount();
        // Stock alone covers the request, so nothing is made.
        if (have >= want) return;
        int missing = want - have;

        for (ColonyTerminal terminal : terminals)
        {
            if (!terminal.autocrafts()) continue;
            if (deliverable instanceof IConcreteDeliverable concrete)
            {
                for (ItemStack stack : concrete.getRequestedItems())
                {
                    if (stack.isEmpty() || !filter.test(stack) || RequestScanner.isDenied(stack)) continue;

                    // Make only what is missing: cut it right away if possible, otherwise craft it.
                    if (terminal.canCut(stack, missing))
                    {
                        // cut may return less than missing. Only what was actually made is listed;
                        // the rest is neither crafted nor promised.
                        int cut = terminal.cut(stack, missing);
                        if (cut > 0)
                        {
                            list.add(new Tuple<>(stack.copyWithCount(cut), terminal.pos()));
                            // The first terminal and item that produce anything end the search, so
                            // only one terminal makes anything per call.
                            return;
                        }
                    }

                    if (!terminal.canCraft(stack)) continue;

                    // Only the first requested item that passes every check is crafted; the other
                    // alternatives in the request are ignored.
                    promise(terminal, stack, missing, list);
                    return;
                }
            }
            else
            {
                // A category request says what it wants but not which item, so take the first
                // craftable pattern in it.
                ItemStack craftable = craftableMatching(terminal, filter);
                if (craftable != null)
                {
                    promise(terminal, craftable, missing, list);
                    return;
                }
            }
        }
    }

    /**
     * Hint the crafted result to the courier, and ask the grid to make it for real.
     */
    private static void promise(ColonyTerminal terminal, ItemStack stack, int missing, List<Tuple<ItemStack, BlockPos>> list)
    {
        // The craft is requested before the hint is listed, so the listed stacks stand for a craft
        // already asked for, not for stock.
        terminal.wantCraft(stack, missing);

        int remaining = missing;
        // Split by max stack size. For example, missing 100 of a 64-stack item is listed as 64 and
        // 36.
        while (remaining > 0)
        {
            int chunk = Math.min(remaining, stack.getMaxStackSize());
            list.add(new Tuple<>(stack.copyWithCount(chunk), terminal.pos()));
            remaining -= chunk;
        }
        if (BridgeConfig.DEBUG_LOGGING.get())
        {
            Mass.LOGGER.info("Terminal at {} promised {}x {} and asked the network to craft it", terminal.pos(), missing, stack.getItem());
        }
    }

    /**
     * First pattern in this terminal that is not on the denylist and matches the category filter.
     */
    @Nullable
    private static ItemStack craftableMatching(ColonyTerminal terminal, Predicate<ItemStack> filter)
    {
        for (ItemStack pattern : terminal.craftables())
        {
            // A listed pattern is returned only if canCraft also accepts it right now.
            if (!RequestScanner.isDenied(pattern) && filter.test(pattern) && terminal.canCraft(pattern)) return pattern;
        }
        return null;
    }

    // endregion === Delivery

    // region === The warehouse shell itself

    /**
     * Empty a citizen's inventory into the depositing terminals of the warehouse.
     *
     * @return true if the citizen emptied their inventory into the network
     */
    public static boolean dump(IWareHouse warehouse, InventoryCitizen inventory)
    {
        if (!enabled()) return false;
        List<ColonyTerminal> terminals = TerminalRegistry.forWarehouse(warehouse);
        if (BridgeConfig.DEBUG_LOGGING.get() && terminals.isEmpty())
        {
            // Tells apart "the network took it" from "a rack did" when debugging deliveries.
            Mass.LOGGER.info("Warehouse at {}: no online, deposit-enabled terminal for this delivery; racks only", warehouse.getPosition());
        }
        // Stays false when no terminal deposits, so the caller is told the network did not take
        // the delivery.
        boolean fullyEmptied = false;
        for (ColonyTerminal terminal : terminals)
        {
            if (!terminal.deposits())
            {
                if (BridgeConfig.DEBUG_LOGGING.get())
                {
                    Mass.LOGGER.info("Terminal at {} is online but deposits are switched off; skipped", terminal.pos());
                }
                continue;
            }

            // Reset for each depositing terminal and cleared by any slot it could not fully take.
            // The next terminal then retries whatever is left in the slots.
            fullyEmptied = true;
            for (int slot = 0; slot < inventory.getSlots(); slot++)
            {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (stack.isEmpty()) continue;

                int stored = terminal.insert(stack, stack.getCount());
                if (BridgeConfig.DEBUG_LOGGING.get() && stored < stack.getCount())
                {
                    Mass.LOGGER.info("Terminal at {} took {}/{} of {}; the network refused the rest",
                        terminal.pos(), stored, stack.getCount(), stack.getItem());
                }
                if (stored >= stack.getCount())
                {
                    inventory.setStackInSlot(slot, ItemStack.EMPTY);
                }
                else
                {
                    // With nothing stored the slot is left untouched. A partial store leaves only
                    // the refused part in the slot.
                    if (stored > 0) inventory.setStackInSlot(slot, stack.copyWithCount(stack.getCount() - stored));
                    fullyEmptied = false;
                }
            }
            // Stops at the first terminal that took everything, so later terminals are not used.
            if (fullyEmptied) break;
        }
        return fullyEmptied;
    }

    /**
     * Hand {@code stack} from a terminal block entity to the courier.
     *
     * @return a Boolean to return directly, or null when the block entity is not a terminal
     */
    @Nullable
    public static Boolean gather(@Nullable BlockEntity blockEntity, ItemStack stack, @Nullable AbstractEntityCitizen entity)
    {
        // Null means this is not a terminal, so the caller keeps to its own handling of the block
        // entity.
        if (!(blockEntity instanceof ColonyTerminal terminal)) return null;
        if (entity == null || stack.isEmpty() || !enabled() || !terminal.online() || !terminal.withdraws()) return false;

        int wanted = stack.getCount();
        int id = entity.getId();

        // Whatever is stored goes straight into the courier's inventory.
        if (handOver(terminal, stack, wanted, entity))
        {
            // A successful hand-over resets the courier's wait count.
            WAITED.remove(id);
            return true;
        }

        // Nothing could be handed over: try to make it right away and hand it over then.
        if (terminal.autocrafts() && terminal.canCut(stack, wanted) && terminal.cut(stack, wanted) > 0
            && handOver(terminal, stack, wanted, entity))
        {
            WAITED.remove(id);
            return true;
        }

        // Wait while a craft for it is running, up to the configured number of ticks.
        if (terminal.autocrafts() && terminal.isCrafting(stack))
        {
            // Counts one per call for this courier, checked against TERMINAL_COURIER_WAIT_TICKS.
            int waited = WAITED.merge(id, 1, Integer::sum);
            if (waited <= BridgeConfig.TERMINAL_COURIER_WAIT_TICKS.get())
            {
                entity.swing(InteractionHand.MAIN_HAND);
                // While still within the limit, returns true just as a completed hand-over does.
                return true;
            }
            Mass.LOGGER.info("{} gave up waiting at the terminal at {} for {}x {}", entity.getName().getString(), terminal.pos(), wanted, stack.getItem());
        }

        // Either nothing is on its way or it has waited too long: give up.
        WAITED.remove(id);
        // Cleared on giving up too, so the courier's next attempt starts counting from zero.
        return false;
    }

    /**
     * Move up to {@code wanted} into the courier's inventory, putting back what does not fit.
     *
     * @return false when the courier took nothing
     */
    private static boolean handOver(ColonyTerminal terminal, ItemStack stack, int wanted, AbstractEntityCitizen entity)
    {
        int granted = terminal.extract(stack, wanted);
        if (granted <= 0) return false;

        // Not simulated: what the returned stack holds is what did not fit in the courier's
        // inventory.
        ItemStack leftOver = ItemHandlerHelper.insertItem(entity.getInventoryCitizen(), stack.copyWithCount(granted), false);
        // Whatever did not fit goes back into the terminal, so extracted items are not lost.
        if (!leftOver.isEmpty()) terminal.insert(leftOver, leftOver.getCount());
        // Everything bounced back counts as nothing handed over.
        if (leftOver.getCount() >= granted) return false;

        entity.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    // endregion === The warehouse shell itself

    private static Predicate<ItemStack> sameItem(ItemStack stack)
    {
        // Compares the item type only; NBT and components are ignored.
        return candidate -> candidate.getItem() == stack.getItem();
    }

    private static int clamp(long value)
    {
        // Totals above Integer.MAX_VALUE are reported as Integer.MAX_VALUE, because the callers
        // take an int.
        return (int) Math.min(value, Integer.MAX_VALUE);
    }

    private TerminalHooks()
    {
    }
}
