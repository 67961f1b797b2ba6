/*
 * Tests the tiered AE2 import and export buses. Each bus is placed through its part item onto a
 * crate, where it moves planks each grid tick at a rate set by its tier and by any speed cards.
 * The other tests check which upgrade cards each bus takes compared with AE2's stock buses, and
 * that every bus item is an AE2 part item.
 */
package ca.syvovan.mass.terminal;

import static ca.syvovan.mass.terminal.TerminalWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;
import appeng.items.parts.PartItem;
import appeng.me.Grid;

import ca.syvovan.mass.Registration;
import ca.syvovan.mass.bus.ae2.MassExportBusPart;
import ca.syvovan.mass.bus.ae2.MassImportBusPart;
import ca.syvovan.mass.example.Host;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.junit.jupiter.api.Test;

/** Job 13: the tiered import and export buses, their rates and their upgrade cards. */
class TieredBusTest {
    /**
     * Key of a plain plank, the only item moved between the crates and the grids.
     */
    private static final AEItemKey PLANKS = AEItemKey.of(new ItemStack(PLANK));

    /** Places the bus item on top of the crate at {@code pos}; returns the grid it joined. */
    private static Grid busOnCrate(ServerLevel level, BlockPos pos, Item bus) {
        // The grid's cable is in the block above the crate, the space the bus part takes when
        // placed on the crate's top face.
        Grid grid = grid(level, pos.above());
        ServerPlayer player = player(level, pos.offset(0, 0, -2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(bus));
        bus.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(pos, Direction.UP)));
        // Placing the bus uses up the single bus item in hand.
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        return grid;
    }

    @Test
    void placedBusesMoveTheirTiersOperationsEveryTickTimesSpeedCards() {
        ServerLevel level = level("buses");
        BlockPos from = new BlockPos(0, 64, 0);
        Crate source = place(level, from, CRATE);
        source.fill(40);
        Grid in = busOnCrate(level, from, Registration.SUPERCHARGED_IMPORT_BUS.get());
        MassImportBusPart importer = in.getActiveMachines(MassImportBusPart.class).iterator().next();
        in.tick();
        in.tick();
        // Two ticks at the supercharged rate of 480 without cards give 960.
        assertEquals(2 * 480, in.getCachedInventory().get(PLANKS));
        assertTrue(importer.installUpgrade(AEItems.SPEED_CARD));
        in.tick();
        // With one speed card, a single tick moves 960, double the base rate, for 1920 in all.
        assertEquals(2 * 480 + 2 * 480, in.getCachedInventory().get(PLANKS));
        // 40 × 64 = 2560 planks minus the 1920 moved leaves 640 in the source crate.
        assertEquals(40 * 64 - 1920, source.count());

        BlockPos to = new BlockPos(10, 64, 0);
        Crate target = place(level, to, CRATE);
        Grid out = busOnCrate(level, to, Registration.WARP_EXPORT_BUS.get());
        // 100,000 is more than one tick can move, so the bus's rate sets the amount, not the
        // stock.
        out.insert(PLANKS, 100_000, Actionable.MODULATE, IActionSource.empty());
        MassExportBusPart exporter = out.getActiveMachines(MassExportBusPart.class).iterator().next();
        // The export bus sends only the items in its config, here planks.
        exporter.getConfig().add(PLANKS);
        // The warp export bus refuses a speed card.
        assertFalse(exporter.installUpgrade(AEItems.SPEED_CARD));
        out.tick();
        // One warp tick puts 65,536 planks into the target crate.
        assertEquals(65_536, target.count());
    }

    @Test
    void afterCommonSetupTheTieredBusesTakeTheStockBusesCardsWarpWithoutSpeed() {
        // Getting the host first makes sure setup has run before the upgrade limits are read.
        Host.get();
        for (Item card : List.of(AEItems.SPEED_CARD, AEItems.CAPACITY_CARD)) {
            int stock = Upgrades.getMaxInstallable(card, AEParts.IMPORT_BUS);
            assertTrue(stock > 0);
            assertEquals(stock, Upgrades.getMaxInstallable(card, AEParts.EXPORT_BUS));
            // The warp buses take no speed cards but as many capacity cards as the stock buses;
            // the supercharged buses match the stock limits for both cards.
            int warp = card == AEItems.SPEED_CARD ? 0 : stock;
            assertEquals(List.of(stock, stock, warp, warp), List.of(
                    Upgrades.getMaxInstallable(card, Registration.SUPERCHARGED_IMPORT_BUS.get()),
                    Upgrades.getMaxInstallable(card, Registration.SUPERCHARGED_EXPORT_BUS.get()),
                    Upgrades.getMaxInstallable(card, Registration.WARP_IMPORT_BUS.get()),
                    Upgrades.getMaxInstallable(card, Registration.WARP_EXPORT_BUS.get())));
        }
    }

    @Test
    void theBusesArePartItems() {
        Host.get();
        // Checks each of the four registered bus items against AE2's PartItem.
        for (Item bus : List.of(Registration.SUPERCHARGED_IMPORT_BUS.get(), Registration.SUPERCHARGED_EXPORT_BUS.get(),
                Registration.WARP_IMPORT_BUS.get(), Registration.WARP_EXPORT_BUS.get())) {
            assertInstanceOf(PartItem.class, bus);
        }
    }
}
