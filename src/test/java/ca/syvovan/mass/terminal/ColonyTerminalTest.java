/*
 * Server-side tests of the colony terminal block entity. They cover how it links to a colony
 * warehouse, how it shows itself online through its block state, how right-clicks and toggle
 * packets are answered with snapshot payloads, and how ColonyTerminals spreads count, extract and
 * insert across linked terminals. They also check that toggles and the link survive a save, and
 * that crafting wants are sent to the grid's CPU and dropped again. The TerminalWorld fixtures
 * build the level, colony, grid and player, and snapshots() catches each payload sent to the
 * client handler while an action runs.
 */
package ca.syvovan.mass.terminal;

import static ca.syvovan.mass.terminal.TerminalWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.me.Grid;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.net.TerminalSnapshotPayload;
import ca.syvovan.mass.net.TerminalTogglePayload;
import ca.syvovan.mass.terminal.ColonyTerminal.Toggle;
import ca.syvovan.mass.terminal.ae2.Ae2Devices;
import ca.syvovan.mass.terminal.ae2.ColonyTerminalBlockEntity;
import ca.syvovan.mass.terminal.ae2.GridDeviceBlock;

import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 11 (server side): the colony terminal links to a warehouse, answers right-clicks and toggles, and crafts. */
class ColonyTerminalTest {
    /**
     * A one-plank stack that the ColonyTerminals calls use as the item to extract or insert, with
     * the amount passed separately.
     */
    private static final ItemStack PLANKS = new ItemStack(PLANK);
    /**
     * Matches any plank stack, used by ColonyTerminals.count.
     */
    private static final Predicate<ItemStack> IS_PLANK = stack -> stack.is(PLANK.asItem());

    /**
     * Puts items straight into grid storage without going through any terminal.
     */
    private static void store(Grid grid, ItemStack what, long amount) {
        grid.insert(AEItemKey.of(what), amount, Actionable.MODULATE, IActionSource.empty());
    }

    private static ColonyTerminalBlockEntity terminal(ServerLevel level, BlockPos pos) {
        // place() casts to the inferred type, so a block without this entity type fails with a
        // ClassCastException at the call.
        return place(level, pos, Ae2Devices.TERMINAL_BLOCK.get());
    }

    private static boolean shownOnline(ServerLevel level, BlockPos pos) {
        // Reads the ONLINE property from the block state rather than asking the entity.
        return level.getBlockState(pos).getValue(GridDeviceBlock.ONLINE);
    }

    private static List<TerminalSnapshotPayload> rightClick(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // An empty-hand use on the north face, returning every snapshot payload sent while it
        // runs.
        return snapshots(() -> level.getBlockState(pos).useWithoutItem(level, player, hit(pos, Direction.NORTH)));
    }

    @Test
    void placedTerminalLinksShowsOnlineAndRightClickSendsItsSnapshot() {
        ServerLevel level = level("terminal_use");
        BlockPos warehouse = new BlockPos(0, 64, 0);
        Colony colony = colony(level, warehouse, warehouse);
        BlockPos cable = new BlockPos(20, 64, 0);
        Grid grid = grid(level, cable);
        store(grid, PLANKS, 100);
        store(grid, panel(1), 3);
        grid.addCpu("CPU 1");
        // The cutter sits directly below the cable and the terminal beside it, both next to the
        // grid's cable.
        place(level, cable.below(), Ae2Devices.CUTTER_BLOCK.get());
        BlockPos pos = cable.offset(1, 0, 0);
        ColonyTerminalBlockEntity terminal = terminal(level, pos);

        // Twenty ticks give the terminal time to find its warehouse and go online before the
        // checks.
        HOST.tick(20);
        assertEquals(warehouse, terminal.warehouse());
        assertTrue(shownOnline(level, pos));
        List<TerminalSnapshotPayload> got = rightClick(level, pos, player(level, pos.offset(0, 0, -2)));
        // A right-click is answered with exactly one snapshot, addressed to this terminal's
        // position.
        assertEquals(1, got.size());
        assertEquals(pos, got.get(0).terminal());
        assertEquals(new TerminalSnapshot(true, true, true, true, true, true, 1, colony.getID(), Optional.of(warehouse), 2, List.of()),
                got.get(0).snapshot());
    }

    @Test
    void linksInsideAWarehouseElseToTheNearestInRangeAndComesOnlineOnlyWhenResearched() {
        ServerLevel level = level("terminal_link");
        BlockPos near = new BlockPos(0, 64, 0);
        BlockPos around = new BlockPos(60, 64, 0);
        Colony colony = colony(level, near, near);
        // Research strength 0 leaves the terminals linked but locked until strength 1 is set
        // below.
        research(colony, 0);
        BuildingWareHouse big = colony.getServerBuildingManager().addBuilding(new BuildingWareHouse(colony, around));
        // This warehouse's bounds run from x 8 to 65, so the terminal at x 10 stands inside it
        // although the other warehouse is only 10 blocks away.
        big.setCorners(new BlockPos(8, 60, -5), around.offset(5, 10, 5));
        Grid grid = grid(level, near);
        store(grid, PLANKS, 100);
        BlockPos inside = new BlockPos(10, 64, 0);
        // 63 blocks from the nearer warehouse and about 87 from the other, so it links to the
        // nearer one, while the terminal 66 blocks away finds none.
        BlockPos inRange = new BlockPos(0, 64, -63);
        BlockPos outOfRange = new BlockPos(0, 64, -66);
        for (BlockPos pos : List.of(inside, inRange, outOfRange)) {
            // Extends the same grid to each terminal's position, so all three terminals see the
            // one store of 100 planks.
            grid.span(level, pos);
            terminal(level, pos);
        }

        HOST.tick(20);
        assertEquals(around, ((ColonyTerminal) level.getBlockEntity(inside)).warehouse());
        assertEquals(near, ((ColonyTerminal) level.getBlockEntity(inRange)).warehouse());
        assertNull(((ColonyTerminal) level.getBlockEntity(outOfRange)).warehouse());
        // Linked but not researched: offline, and the warehouse sees nothing through it.
        assertFalse(shownOnline(level, inRange));
        assertEquals(0, ColonyTerminals.count(colony, IS_PLANK));

        research(colony, 1);
        HOST.tick(20);
        assertTrue(shownOnline(level, inRange));
        // 200 is the same 100 planks counted once through each of the two linked terminals; the
        // unlinked terminal adds nothing.
        assertEquals(200, ColonyTerminals.count(colony, IS_PLANK));
        // With the terminal switched off in config, it neither counts nor hands out anything.
        with(BridgeConfig.TERMINAL_ENABLED, false, () -> {
            assertEquals(0, ColonyTerminals.count(colony, IS_PLANK));
            assertEquals(0, ColonyTerminals.extract(colony, PLANKS, 5));
        });
        // With research not required, strength 0 still counts 200; with() restores only the config
        // value, not the research strength.
        with(BridgeConfig.TERMINAL_REQUIRES_RESEARCH, false, () -> {
            research(colony, 0);
            assertEquals(200, ColonyTerminals.count(colony, IS_PLANK));
        });
    }

    @Test
    void togglesAnswerWithASnapshotDecideWhatTheColonyMayTakeOrGiveAndAreSaved() {
        ServerLevel level = level("terminal_toggle");
        BlockPos warehouse = new BlockPos(0, 64, 0);
        Colony colony = colony(level, warehouse, warehouse);
        BlockPos first = new BlockPos(10, 64, 0);
        BlockPos second = new BlockPos(10, 64, 4);
        Grid one = grid(level, first);
        Grid two = grid(level, second);
        store(one, PLANKS, 60);
        store(two, PLANKS, 70);
        ColonyTerminalBlockEntity a = terminal(level, first);
        ColonyTerminalBlockEntity b = terminal(level, second);
        // One tick is enough for both terminals to link to the warehouse at the colony centre.
        HOST.tick(1);

        // Each terminal is asked only for what the ones before it left owing.
        assertEquals(130, ColonyTerminals.count(colony, IS_PLANK));
        // 60 + 70 = 130 are visible. Extracting 100 empties the first grid and takes 40 from the
        // second, leaving 30.
        assertEquals(100, ColonyTerminals.extract(colony, PLANKS, 100));
        assertEquals(0, one.getCachedInventory().get(AEItemKey.of(PLANKS)));
        assertEquals(30, two.getCachedInventory().get(AEItemKey.of(PLANKS)));

        ServerPlayer player = player(level, first.offset(0, 0, 2));
        // Makes packets from sendToServer count as sent by this player, whose distance the server
        // checks.
        PacketDistributor.setClientPlayer(player);
        // Toggling DEPOSIT on the first terminal turns its deposits off and is answered with a
        // single snapshot.
        List<TerminalSnapshotPayload> got = snapshots(() -> PacketDistributor.sendToServer(new TerminalTogglePayload(first, Toggle.DEPOSIT)));
        assertEquals(1, got.size());
        TerminalSnapshot answer = got.get(0).snapshot();
        assertEquals(List.of(false, true, true), List.of(answer.deposits(), answer.withdraws(), answer.autocrafts()));
        // With the first terminal refusing deposits, all 10 go to the second grid, so 30 becomes
        // 40.
        assertEquals(10, ColonyTerminals.insert(colony, PLANKS, 10));
        assertEquals(40, two.getCachedInventory().get(AEItemKey.of(PLANKS)));

        snapshots(() -> PacketDistributor.sendToServer(new TerminalTogglePayload(second, Toggle.WITHDRAW)));
        // The first grid is empty and the second now refuses withdrawals, so the colony can
        // neither see nor take any planks.
        assertEquals(0, ColonyTerminals.count(colony, IS_PLANK));
        assertEquals(0, ColonyTerminals.extract(colony, PLANKS, 5));

        // Out of reach, a toggle is ignored and not answered.
        player.setPos(first.getX(), first.getY(), first.getZ() + 20);
        assertTrue(snapshots(() -> PacketDistributor.sendToServer(new TerminalTogglePayload(first, Toggle.AUTOCRAFT))).isEmpty());
        assertTrue(a.autocrafts());

        CompoundTag saved = a.saveWithoutMetadata(level.registryAccess());
        ColonyTerminalBlockEntity loaded = Ae2Devices.TERMINAL_TYPE.get().create(first, a.getBlockState());
        loaded.loadWithComponents(saved, level.registryAccess());
        // A fresh entity loaded from the saved tag keeps the deposit toggle, the other two toggles
        // and the colony id, and also finds the same warehouse.
        assertEquals(List.of(false, true, true, colony.getID()), List.of(loaded.deposits(), loaded.withdraws(), loaded.autocrafts(), loaded.colonyId()));
        assertEquals(warehouse, loaded.warehouse());
    }

    @Test
    void wantedCraftsAreSubmittedAndDroppedWhenRunningRefusedOrStale() {
        ServerLevel level = level("terminal_craft");
        BlockPos warehouse = new BlockPos(0, 64, 0);
        colony(level, warehouse, warehouse);
        BlockPos pos = new BlockPos(4, 64, 0);
        Grid grid = grid(level, pos);
        ItemStack crate = new ItemStack(CRATE);
        ItemStack panel = panel(1);
        // The grid has patterns for crates and planks only, so panels cannot be crafted.
        grid.addCraftable(AEItemKey.of(crate));
        grid.addCraftable(AEItemKey.of(PLANKS));
        Grid.Cpu cpu = grid.addCpu("CPU 1");
        ColonyTerminalBlockEntity terminal = terminal(level, pos);
        HOST.tick(1);

        // With the batch limit at 64, a want of 500 crates is submitted as one job of 64.
        with(BridgeConfig.TERMINAL_MAX_CRAFT_BATCH, 64, () -> {
            assertTrue(terminal.canCraft(crate));
            assertFalse(terminal.canCraft(panel));
            terminal.wantCraft(panel, 5);
            assertTrue(terminal.isCrafting(panel));
            // The next want drives the ledger again: the panel has no pattern and is dropped.
            terminal.wantCraft(crate, 500);
            assertFalse(terminal.isCrafting(panel));
            assertTrue(terminal.isCrafting(crate));
            HOST.tick(20);
            // The crate runs, clipped to the batch limit.
            assertEquals(64, cpu.getJobStatus().crafting().amount());
            TerminalSnapshot.Job job = rightClick(level, pos, player(level, pos.offset(0, 0, -2))).get(0).snapshot().jobs().get(0);
            assertEquals(List.of(true, 64L, "CPU 1"), List.of(job.item().is(CRATE.asItem()), job.total(), job.cpu()));

            // Once running, the crate left the wants: when it is done nothing is pending any more.
            cpu.complete();
            assertFalse(terminal.isCrafting(crate));
            // The completed job's 64 crates are now in storage and visible through the terminal.
            assertEquals(64, terminal.count(crate));

            // Planks wait for the CPU, busy again with crates, until the want goes stale.
            terminal.wantCraft(crate, 10);
            terminal.wantCraft(PLANKS, 10);
            HOST.tick(20);
            assertTrue(terminal.isCrafting(PLANKS));
            // Jumping 1801 game ticks ahead makes the still-waiting plank want stale, and the next
            // ticks drop it.
            level.setGameTime(level.getGameTime() + 1801);
            HOST.tick(20);
            assertFalse(terminal.isCrafting(PLANKS));
        });
    }
}
