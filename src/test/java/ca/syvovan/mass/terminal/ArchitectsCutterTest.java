/*
 * Tests the ME architect's cutter block on a powered grid. A panel held in hand becomes the
 * cutter's template. The cutter turns planks from grid storage into panels, reports its status
 * when used with an empty hand, keeps its template through a save and load, and drops what it
 * holds when removed. The second test steps through the status messages, mending one lack at a
 * time.
 */
package ca.syvovan.mass.terminal;

import static ca.syvovan.mass.terminal.TerminalWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.me.Grid;

import ca.syvovan.mass.terminal.ae2.Ae2Devices;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** Job 12: the ME architect's cutter takes, reports and clears a template and cuts it from network materials. */
class ArchitectsCutterTest {
    /**
     * Key of a plain plank item, used both to stock the grid and to read back how many planks a
     * cut took.
     */
    private static final AEItemKey PLANKS = AEItemKey.of(new ItemStack(PLANK));

    /**
     * Clicks the north face of the block in the main hand with the given stack, so the cutter may
     * take from that stack; the first test sees a count of 3 drop to 2.
     */
    private static void use(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack hand) {
        level.getBlockState(pos).useItemOn(hand, level, player, InteractionHand.MAIN_HAND, hit(pos, Direction.NORTH));
    }

    /** Uses the cutter with an empty hand; returns the last line it sent. */
    private static String use(ServerLevel level, BlockPos pos, ServerPlayer player) {
        level.getBlockState(pos).useWithoutItem(level, player, hit(pos, Direction.NORTH));
        return player.getMessages().get(player.getMessages().size() - 1).getString();
    }

    /**
     * Scans every entity in the level on each call and keeps the stacks of item entities only,
     * which after the block is removed are its drops.
     */
    private static List<ItemStack> dropped(ServerLevel level) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).getItem()).toList();
    }

    @Test
    void cutsItsTemplateFromNetworkMaterialsWhilePoweredAndReportsAndDropsIt() {
        ServerLevel level = level("cutter_use");
        BlockPos cable = new BlockPos(0, 64, 0);
        Grid grid = grid(level, cable);
        // A small store of 1000 makes the cost of a single cut visible in the assertion below.
        grid.setStoredPower(1000);
        // Three planks, of which one cut uses one, as the count of 2 after the first cut shows.
        grid.insert(PLANKS, 3, Actionable.MODULATE, IActionSource.empty());
        BlockPos pos = cable.above();
        place(level, pos, Ae2Devices.CUTTER_BLOCK.get());
        ServerPlayer player = player(level, pos.offset(0, 0, -2));
        ItemStack hand = panel(3);
        use(level, pos, player, hand);
        // Taking the template used one panel of the three in hand.
        assertEquals(2, hand.getCount());

        // Cutting starts on the tenth tick and takes ticksPerCraft (20) powered ticks.
        HOST.tick(29);
        // One cut yields the recipe's 4 panels, each keyed with its plank material data.
        assertEquals(4, grid.getCachedInventory().get(AEItemKey.of(panel(1))));
        assertEquals(2, grid.getCachedInventory().get(PLANKS));
        // powerPerCraft (200), plus 1 AE for each unit moved through the network (1 plank out, 4 panels in).
        assertEquals(1000 - 200 - 5, grid.getStoredPower(), 1e-6);
        assertEquals("Status: Cutting", use(level, pos, player));

        // Saved mid-cut and loaded into a new block entity, it keeps its Domum template and goes on cutting.
        HOST.tick(10);
        String template = player.getMessages().get(player.getMessages().size() - 2).getString();
        BlockEntity loaded = Ae2Devices.CUTTER_TYPE.get().create(pos, level.getBlockState(pos));
        // The old entity's saved tag is loaded into a fresh entity, which then replaces it in the
        // level, so the cutting after this point runs on loaded state only.
        loaded.loadWithComponents(level.getBlockEntity(pos).saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        level.setBlockEntity(loaded);
        HOST.tick(30);
        assertEquals("Status: Cutting", use(level, pos, player));
        assertEquals(template, player.getMessages().get(player.getMessages().size() - 2).getString());
        // 29 + 10 + 30 ticks give a second cut of 4, so 8 panels in all, and that second cut
        // finished on the loaded entity.
        assertEquals(8, grid.getCachedInventory().get(AEItemKey.of(panel(1))));

        // Sneaking makes an empty-hand use clear the template, and a second clear finds nothing to
        // clear.
        player.setShiftKeyDown(true);
        assertEquals("Template cleared.", use(level, pos, player));
        assertEquals("There is no template to clear.", use(level, pos, player));
        use(level, pos, player, hand);
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        // After removal, the test expects exactly two item entities in the level, each holding a
        // single plank-framed panel.
        assertEquals(List.of(1, 1), dropped(level).stream().map(ItemStack::getCount).toList());
        dropped(level).forEach(stack -> assertEquals(AEItemKey.of(panel(1)), AEItemKey.of(stack)));
    }

    @Test
    void statusNamesTheFirstThingMissingInOrder() {
        ServerLevel level = level("cutter_status");
        BlockPos cable = new BlockPos(0, 64, 0);
        Grid grid = grid(level, cable);
        // 5 AE is far below one cut's 200, so with the template and planks in place the last lack
        // left is power.
        grid.setStoredPower(5);
        BlockPos pos = cable.above();
        place(level, pos, Ae2Devices.CUTTER_BLOCK.get());
        ServerPlayer player = player(level, pos.offset(0, 0, -2));

        // No materials and too little power throughout, until each earlier lack is mended.
        HOST.tick(10);
        assertEquals("Status: No template", use(level, pos, player));
        // A plain plank is taken as a template, but it has no cutter recipe and is reported as
        // unable to be cut.
        use(level, pos, player, new ItemStack(PLANK));
        HOST.tick(10);
        assertEquals("Status: The template cannot be cut", use(level, pos, player));
        // A panel replaces the plank template, so the next lack is planks in storage.
        use(level, pos, player, panel(1));
        HOST.tick(10);
        assertEquals("Status: Missing materials", use(level, pos, player));
        grid.insert(PLANKS, 5, Actionable.MODULATE, IActionSource.empty());
        HOST.tick(10);
        assertEquals("Status: Not enough power", use(level, pos, player));
    }
}
