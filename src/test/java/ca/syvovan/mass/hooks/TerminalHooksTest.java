package ca.syvovan.mass.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.me.Grid;

import ca.syvovan.mass.terminal.ColonyTerminal;
import ca.syvovan.mass.terminal.TerminalHooks;

import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractWarehouseRequestResolver;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 11/15: the warehouse answers with its terminal, through the hooks called as the warehouse mixins call them. */
class TerminalHooksTest {
    private static final Predicate<ItemStack> COBBLE = s -> s.is(Items.COBBLESTONE);

    // ---- the mixin bodies, on the stand-in warehouse (the host applies no mixins) ----

    private static boolean hasMatching(HooksWorld w, Predicate<ItemStack> filter, int count) {
        return w.te.hasMatchingItemStackInWarehouse(filter, count) || TerminalHooks.hasMatching(w.warehouse, filter, count);
    }

    private static List<Tuple<ItemStack, BlockPos>> matching(HooksWorld w, Predicate<ItemStack> filter) {
        List<Tuple<ItemStack, BlockPos>> list = w.te.getMatchingItemStacksInWarehouse(filter);
        TerminalHooks.addMatching(w.warehouse, filter, list);
        return list;
    }

    private static void dump(HooksWorld w, InventoryCitizen inventory) {
        if (!TerminalHooks.dump(w.warehouse, inventory)) w.te.dumpInventoryIntoWareHouse(inventory);
    }

    private static int internalCount(HooksWorld w, IRequest<? extends IDeliverable> request) {
        int racks = new AbstractWarehouseRequestResolver(w.warehouse) {}.getWarehouseInternalCount(w.warehouse, request);
        Stack stack = (Stack) request.getRequest();
        return TerminalHooks.countFor(w.warehouse, stack.getStack(), stack.matchNBT(), stack.getCount(), racks);
    }

    /** What a list offers, as "count@rack" / "count@terminal". */
    private static List<String> where(List<Tuple<ItemStack, BlockPos>> list) {
        return list.stream().map(t -> t.getA().getCount() + (t.getB().equals(HooksWorld.RACK) ? "@rack" : t.getB().equals(HooksWorld.TERMINAL) ? "@terminal" : "@" + t.getB())).toList();
    }

    @Test
    void warehouseCountsAndListsTerminalStock() {
        HooksWorld w = new HooksWorld("count").withWarehouse();
        w.rack.getInventory().setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 5));
        w.store(new ItemStack(Items.COBBLESTONE, 100));
        ItemStack cobble = new ItemStack(Items.COBBLESTONE);

        assertFalse(w.te.hasMatchingItemStackInWarehouse(COBBLE, 50));
        assertTrue(hasMatching(w, COBBLE, 50));
        // The amount set aside counts against the terminal: 100 - 10 covers 90, not 91.
        assertTrue(TerminalHooks.hasMatching(w.warehouse, cobble, 90, false, 10));
        assertFalse(TerminalHooks.hasMatching(w.warehouse, cobble, 91, false, 10));
        // Racks first, then the terminal's stock in courier-sized stacks.
        assertEquals(List.of("5@rack", "64@terminal", "36@terminal"), where(matching(w, COBBLE)));
        var request = w.warehouse.createRequest(null, new Stack(cobble, 200, true), false);
        assertEquals(105, internalCount(w, request));

        // A terminal that does not hand out leaves the warehouse with its racks.
        w.terminal.toggle(ColonyTerminal.Toggle.WITHDRAW);
        assertFalse(hasMatching(w, COBBLE, 50));
        assertEquals(List.of("5@rack"), where(matching(w, COBBLE)));
        assertEquals(5, internalCount(w, request));
    }

    @Test
    void craftIsPromisedForWhatIsMissingAndTheCourierWaitsForIt() {
        HooksWorld w = new HooksWorld("craft").withWarehouse();
        ItemStack glass = new ItemStack(Items.GLASS);
        Predicate<ItemStack> isGlass = s -> s.is(Items.GLASS);
        w.store(glass.copyWithCount(10));
        w.grid.addCraftable(AEItemKey.of(glass));
        Grid.Cpu cpu = w.grid.addCpu("cpu");
        var request = w.warehouse.createRequest(null, new Stack(glass, 40, true), false);

        // What the terminal can make counts as available, so MineColonies asks for the delivery.
        assertEquals(40, internalCount(w, request));
        // Outside a resolve no request is known: stock only, nothing crafted.
        assertEquals(List.of("10@terminal"), where(matching(w, isGlass)));
        assertFalse(cpu.isBusy());

        TerminalHooks.enter(request);
        List<String> offered = where(matching(w, isGlass));
        TerminalHooks.exit();
        assertEquals(List.of("10@terminal", "30@terminal"), offered);
        // The grid's calculation is collected and submitted on the terminal's next craft drive.
        w.host.tick(20);
        assertEquals(30, cpu.getJobStatus().crafting().amount());

        // The courier takes the stock, then waits at the terminal while the craft runs, then gives up.
        AbstractEntityCitizen courier = ModEntities.CITIZEN.create(w.level);
        assertEquals(Boolean.TRUE, TerminalHooks.gather(w.terminal, glass.copyWithCount(10), courier));
        for (int i = 0; i < 600; i++) assertEquals(Boolean.TRUE, TerminalHooks.gather(w.terminal, glass.copyWithCount(30), courier));
        assertEquals(Boolean.FALSE, TerminalHooks.gather(w.terminal, glass.copyWithCount(30), courier));
        // Its next trip, once the craft is done, collects it.
        cpu.complete();
        assertEquals(Boolean.TRUE, TerminalHooks.gather(w.terminal, glass.copyWithCount(30), courier));
        assertEquals(40, courier.getInventoryCitizen().getStackInSlot(0).getCount() + courier.getInventoryCitizen().getStackInSlot(1).getCount());
        assertEquals(0, w.stored(glass));
    }

    @Test
    void courierGathersFromTerminal() {
        HooksWorld w = new HooksWorld("courier").withWarehouse();
        w.store(new ItemStack(Items.COBBLESTONE, 20));
        AbstractEntityCitizen courier = ModEntities.CITIZEN.create(w.level);

        assertEquals(Boolean.TRUE, TerminalHooks.gather(w.terminal, new ItemStack(Items.COBBLESTONE, 8), courier));
        assertEquals(8, courier.getInventoryCitizen().getStackInSlot(0).getCount());
        assertEquals(12, w.stored(new ItemStack(Items.COBBLESTONE)));
        // Not a terminal: the courier's own gathering runs.
        assertNull(TerminalHooks.gather(w.rack, new ItemStack(Items.COBBLESTONE, 8), courier));

        // A full courier takes nothing, and nothing is lost from the network.
        InventoryCitizen inventory = courier.getInventoryCitizen();
        for (int slot = 0; slot < inventory.getSlots(); slot++) inventory.setStackInSlot(slot, new ItemStack(Items.BREAD, 64));
        assertEquals(Boolean.FALSE, TerminalHooks.gather(w.terminal, new ItemStack(Items.COBBLESTONE, 8), courier));
        assertEquals(12, w.stored(new ItemStack(Items.COBBLESTONE)));
    }

    @Test
    void citizenInventoryIsDumpedIntoDepositingTerminal() {
        HooksWorld w = new HooksWorld("dump").withWarehouse();
        InventoryCitizen inventory = new InventoryCitizen(27);
        inventory.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 10));
        inventory.setStackInSlot(3, new ItemStack(Items.BREAD, 3));

        dump(w, inventory);
        assertTrue(inventory.getStackInSlot(0).isEmpty() && inventory.getStackInSlot(3).isEmpty());
        assertEquals(10, w.stored(new ItemStack(Items.COBBLESTONE)));
        assertEquals(3, w.stored(new ItemStack(Items.BREAD)));
        assertTrue(w.rack.isEmpty());

        // With deposits switched off the racks take the delivery.
        w.terminal.toggle(ColonyTerminal.Toggle.DEPOSIT);
        inventory.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 4));
        dump(w, inventory);
        assertTrue(inventory.getStackInSlot(0).isEmpty());
        assertEquals(4, w.rack.getItemCount(COBBLE));
        assertEquals(10, w.stored(new ItemStack(Items.COBBLESTONE)));
    }
}
