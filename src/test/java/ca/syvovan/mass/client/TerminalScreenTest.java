/*
 * Checks the colony terminal's client screen. A right-click on the terminal opens it with the
 * network's state, and its switches flip settings on the block entity. It refreshes every 20
 * ticks, and right-clicking a second terminal replaces it with a new screen.
 */
package ca.syvovan.mass.client;

import static ca.syvovan.mass.client.Screens.MC;
import static ca.syvovan.mass.client.Screens.press;
import static ca.syvovan.mass.client.Screens.shown;
import static ca.syvovan.mass.client.Screens.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.me.Grid;

import ca.syvovan.mass.terminal.ae2.Ae2Devices;
import ca.syvovan.mass.terminal.ae2.ColonyTerminalBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 11 (client side): the colony terminal's screen, opened by a right-click. */
class TerminalScreenTest {
    @Test
    void rightClickOpensTheScreenWhoseSwitchesToggleTheTerminal() throws Exception {
        Screens world = new Screens("Terry");
        BlockPos terminal = world.pos.offset(0, 0, 3);
        // The cable sits one block south of the terminal, adjacent to it.
        Grid grid = world.grid(terminal.offset(0, 0, 1));
        grid.addCpu("CPU 1");
        store(grid, new ItemStack(Items.OAK_LOG), 100);
        AEItemKey torch = AEItemKey.of(new ItemStack(Items.TORCH));
        grid.addCraftable(torch);
        // Starts an 8-torch job so the screen has a crafting row, shown as 0 / 8 on the only CPU.
        grid.submitJob(grid.beginCraftingCalculation(world.level, null, torch, 8, null).get(), null, null, false, IActionSource.empty());
        world.level.setBlockAndUpdate(terminal, Ae2Devices.TERMINAL_BLOCK.get().defaultBlockState());
        Screens.HOST.tick(20);

        world.rightClick(terminal);
        TerminalScreen screen = (TerminalScreen) MC.screen;
        // "Stored: 1" counts kinds, not items: only oak logs are stored so far, 100 of them, and
        // one coal later makes it 2.
        assertEquals(List.of("Deposit: On", "Withdraw: On", "Autocraft: On", "Colony Terminal", "State: Online",
                "Warehouse at 1, 64, 0 (colony " + world.colony.getID() + ")", "Stored: 1, crafting CPUs: 1",
                "No Architect's Cutter on the network", "Crafting jobs", "item.minecraft.torch", "0 / 8 on CPU 1"), shown());

        press("Deposit: On");
        assertSame(screen, MC.screen);
        // Only the Deposit switch changed; the other two stay on.
        assertEquals(List.of("Deposit: Off", "Withdraw: On", "Autocraft: On"), shown().subList(0, 3));
        // The toggle reached the server-side block entity, not just the button label.
        assertFalse(((ColonyTerminalBlockEntity) world.level.getBlockEntity(terminal)).deposits());

        // The screen asks again every 20 ticks and shows what changed on the network.
        store(grid, new ItemStack(Items.COAL), 1);
        // Nineteen ticks are one short of the refresh, so the screen still shows the old count.
        Screens.tickScreen(19);
        assertTrue(shown().contains("Stored: 1, crafting CPUs: 1"));
        Screens.tickScreen(1);
        assertSame(screen, MC.screen);
        // The twentieth tick brings the refresh, with coal as the second stored kind.
        assertTrue(shown().contains("Stored: 2, crafting CPUs: 1"));

        // Another terminal's answer replaces the screen.
        BlockPos other = terminal.offset(0, 0, 2);
        world.level.setBlockAndUpdate(other, Ae2Devices.TERMINAL_BLOCK.get().defaultBlockState());
        world.rightClick(other);
        assertNotSame(screen, MC.screen);
        // The new screen is tied to the second terminal's position.
        assertTrue(((TerminalScreen) MC.screen).isFor(other));
    }
}
