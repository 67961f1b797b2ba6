/*
 * Drives the colony monitor's client screen end to end. Each test builds a colony with a builder
 * hut, two colonists and an AE2 grid beside a bridge block, then links a monitor item to that
 * bridge and opens its screen. It presses buttons and clicks rows, and advances the server with
 * HOST.tick and the screen with tickScreen. It then checks both the drawn strings and what landed
 * in the warehouse rack or the hut. Fields initialize in order: builder exists before citizen()
 * assigns it, and ann exists before bread is requested for her.
 */
package ca.syvovan.mass.client;

import static ca.syvovan.mass.client.Screens.HOST;
import static ca.syvovan.mass.client.Screens.MC;
import static ca.syvovan.mass.client.Screens.click;
import static ca.syvovan.mass.client.Screens.press;
import static ca.syvovan.mass.client.Screens.render;
import static ca.syvovan.mass.client.Screens.shown;
import static ca.syvovan.mass.client.Screens.store;
import static ca.syvovan.mass.client.Screens.text;
import static ca.syvovan.mass.client.Screens.tickScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.me.Grid;

import ca.syvovan.mass.Registration;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.requestsystem.management.RequestManager.Request;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

/** Job 4: the colony monitor, linked to a bridge and used, opens the monitor screen, whose buttons act on the bridge. */
class MonitorScreenTest {
    private final Screens world = new Screens("Mona");
    /**
     * The builder hut sits four blocks north of the colony centre (z - 4), apart from the
     * warehouse at x + 1 and the bridge at the centre.
     */
    private final BuildingBuilder builder = world.colony.getServerBuildingManager()
            .addBuilding(new BuildingBuilder(world.colony, world.pos.offset(0, 0, -4)));
    /**
     * The hut's rack shares the builder's position, so materials crafted for the builder are
     * counted in it.
     */
    private final AbstractTileEntityRack hut = new AbstractTileEntityRack(null, builder.getPosition(), Blocks.AIR.defaultBlockState());
    /**
     * The cable is one block west of the bridge, adjacent to it.
     */
    private final Grid grid = world.grid(world.pos.offset(-1, 0, 0));
    /**
     * Happiness 3 puts Ann below Bob's 8 in the happiest-first order.
     */
    private final CitizenData ann = citizen("Ann", 3);
    /**
     * Ten bread for Ann from the builder: the "10 of 10 open" row, and what Fill later moves.
     */
    private final Request<Stack> bread = builder.createRequest(ann, new Stack(new ItemStack(Items.BREAD), 10, true), false);

    MonitorScreenTest() {
        world.level.setBlockEntity(hut);
        builder.setTileEntity(hut);
        // Needing 64 cobblestone gives the Build tab its "Still needed: 64" and the later craft
        // target.
        builder.getModule(BuildingModules.BUILDING_RESOURCES).addNeededResource(new ItemStack(Items.COBBLESTONE), 64);
        // Bob is created with the builder as workplace and then unassigned, so only Ann works at
        // the Builder.
        citizen("Bob", 8).setWorkBuilding(null);
        // Saturation 5 is what the Food sort compares Ann by.
        ann.setSaturation(5);
        world.level.setBlockAndUpdate(world.pos, Registration.BRIDGE_BLOCK.get().defaultBlockState());
        // The bridge finds its warehouse and network, and polls once while the network is empty.
        HOST.tick();
        // Stocked only after the first poll, so the opening screen still reports nothing supplied;
        // 100 cobblestone covers the 64 the builder needs.
        store(grid, new ItemStack(Items.BREAD), 10);
        store(grid, new ItemStack(Items.COBBLESTONE), 100);
    }

    /**
     * Registers a civilian with a name and happiness and assigns the builder as its workplace;
     * callers adjust the rest.
     */
    private CitizenData citizen(String name, double happiness) {
        CitizenData citizen = world.colony.getCitizenManager().createAndRegisterCivilianData();
        citizen.setName(name);
        citizen.setHappiness(happiness);
        citizen.setWorkBuilding(builder);
        return citizen;
    }

    /** Links a new monitor by using it on the bridge, then uses it. */
    private void openMonitor() {
        // A fresh, unlinked monitor replaces whatever was held.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Registration.MONITOR_ITEM.get()));
        openMonitor(world.pos);
    }

    /** Uses the held monitor on a bridge (linking it there), then in the air. */
    private void openMonitor(BlockPos bridge) {
        ItemStack monitor = world.player.getItemInHand(InteractionHand.MAIN_HAND);
        // Using it on the block's top face links the monitor to that position; the use in the air
        // afterwards is what opens the screen.
        monitor.useOn(new UseOnContext(world.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(bridge.getCenter(), Direction.UP, bridge, false)));
        monitor.use(world.level, world.player, InteractionHand.MAIN_HAND);
    }

    @Test
    void usedMonitorShowsTheBridgeAndFillsAColonist() {
        openMonitor();
        // Kept to check that later presses update this same screen instead of opening a new one.
        MonitorScreen screen = (MonitorScreen) MC.screen;
        // The warehouse reads 1, 64, 0 because it was placed at the colony centre (0, 64, 0)
        // shifted one block east.
        assertEquals(List.of("Open", "Filled", "Build", "Colonists", "Colony Network Monitor", "On", "Colony: Screenville",
                "Network: Applied Energistics 2, warehouse: 1, 64, 0", "Supplied so far: 0", "10 of 10 open",
                "item.minecraft.bread", "Ann"), shown());

        // The roster comes with the next request, which asks for the colonists' extras.
        press("Colonists");
        assertTrue(shown().contains("Nothing here."));
        tickScreen(20);
        // A smaller y is higher on screen, so Bob (8) drawn above Ann (3) is descending happiness.
        assertTrue(text("Bob").y() < text("Ann").y(), "happiest first");
        press("▼");
        assertTrue(text("Ann").y() < text("Bob").y(), "now least happy first");
        press("Sort: Happiness");
        press("Sort: Health");
        // The sort button cycles Happiness, Health, Food, so two presses leave it on Food, with
        // the arrow reading ▼ beside a best-fed-first order.
        assertTrue(shown().containsAll(List.of("Sort: Food", "▼")), shown().toString());
        assertTrue(text("Bob").y() < text("Ann").y(), "best fed first");

        click("Ann");
        assertTrue(shown().containsAll(List.of("Ann", "Happiness: 3.0", "Works at Builder (level 1)")), shown().toString());
        // Scrolled down past the task: the requests and skills.
        for (int notch = 0; notch < 5; notch++) MC.screen.mouseScrolled(0, 0, 0, -1);
        render(0, 0);
        assertTrue(shown().containsAll(List.of("item.minecraft.bread", "10 of 10", "Athletics", "Intelligence")), shown().toString());
        press("Fill");
        // Fill updates the open screen in place rather than replacing it, then shows a 3-second
        // wait.
        assertSame(screen, MC.screen);
        assertTrue(shown().contains("Wait 3s"));
        // All ten requested bread went from the grid into the warehouse rack.
        assertEquals(10, world.rack.getItemCount(stack -> stack.is(Items.BREAD)));

        // The next poll counts the filled bread as promised; once delivered it moves to the filled tab.
        HOST.tick(40);
        press("Open");
        tickScreen(20);
        assertTrue(shown().contains("Awaiting pickup"), shown().toString());
        // Stands in for the courier delivering the ten bread and the request completing, which the
        // next poll reports under Filled.
        bread.addDelivery(new ItemStack(Items.BREAD, 10));
        world.colony.getRequestManager().updateRequestState(bread.getId(), RequestState.COMPLETED);
        HOST.tick(40);
        press("Filled");
        tickScreen(20);
        assertTrue(shown().containsAll(List.of("Filled 10", "item.minecraft.bread")), shown().toString());
        assertSame(screen, MC.screen);
    }

    @Test
    void buildTabCraftsTheChosenBuildersMaterialsAndAnotherBridgeReplacesTheScreen() {
        openMonitor();
        press("Build");
        // The screen's data arrives on a timer, so 20 screen ticks bring the Build tab's figures.
        tickScreen(20);
        // "64 of 64 items missing (1 kinds)" is the single cobblestone entry, with none in the hut
        // yet.
        assertTrue(shown().containsAll(List.of("Craft all", "Still needed: 64", "Builder", "64 of 64 items missing (1 kinds)")), shown().toString());
        click("Builder");
        assertTrue(shown().containsAll(List.of("Back", "64 of 64 missing", "item.minecraft.cobblestone", "Have 0 of 64")), shown().toString());

        MonitorScreen screen = (MonitorScreen) MC.screen;
        press("Craft this");
        assertSame(screen, MC.screen);
        assertTrue(shown().containsAll(List.of("Back", "Wait 3s", "Ready", "Have 64 of 64")), shown().toString());
        // The craft put all 64 cobblestone into the builder's hut rack, drawn from the grid's 100.
        assertEquals(64, hut.getItemCount(stack -> stack.is(Items.COBBLESTONE)));

        // A second bridge eight blocks south of the first; the same held monitor is relinked to
        // it.
        BlockPos other = world.pos.offset(0, 0, 8);
        world.level.setBlockAndUpdate(other, Registration.BRIDGE_BLOCK.get().defaultBlockState());
        openMonitor(other);
        // Linking to another bridge and using the monitor opens a new screen, tied to that
        // bridge's dimension and position.
        assertNotSame(screen, MC.screen);
        assertTrue(((MonitorScreen) MC.screen).isFor(GlobalPos.of(world.level.dimension(), other)));
    }
}
