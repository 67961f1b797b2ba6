/*
 * Checks how the bridge supplies building materials. Three routes are covered: the automatic pass
 * on the bridge's first tick, a Craft All payload aimed at one builder, and a Fill payload for one
 * colonist's requests. Each case builds its own BridgeWorld and sets needs, warehouse and grid
 * stock before triggering. It then compares item counts in the hut, rack and grid, the player's
 * messages and the snapshot returned.
 */
package ca.syvovan.mass.bridge;

import static ca.syvovan.mass.bridge.BridgeWorld.HOST;
import static ca.syvovan.mass.bridge.BridgeWorld.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;

import ca.syvovan.mass.monitor.BuildRequirement;
import ca.syvovan.mass.monitor.CitizenEntry;
import ca.syvovan.mass.net.CraftAllPayload;
import ca.syvovan.mass.net.FillRequestPayload;
import ca.syvovan.mass.net.MonitorSnapshotPayload;

import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 3: what builders and colonists lack moves from the warehouse and the network, is cut, or is crafted. */
class BuildMaterialsTest {
    @Test
    void theAutomaticPassFillsTheHutFromTheWarehouseBeforeTheNetwork() {
        BridgeWorld world = new BridgeWorld();
        world.warehouse();
        world.grid();
        world.stock(Items.COBBLESTONE, 100);
        world.rack.getInventory().insertItem(0, new ItemStack(Items.COBBLESTONE, 10), false);
        world.builder.getModule(BuildingModules.BUILDING_RESOURCES).addNeededResource(new ItemStack(Items.COBBLESTONE), 40)
                .setAmountInDelivery(10);
        world.bridge();
        HOST.tick();

        assertEquals(30, count(world.hut, Items.COBBLESTONE));
        assertEquals(0, count(world.rack, Items.COBBLESTONE));
        assertEquals(80, world.stored(Items.COBBLESTONE));
    }

    @Test
    void craftAllForOneBuilderCutsQueuesCraftsAndAnswersWithTheBuildRows() {
        BridgeWorld world = BridgeWorld.ready();
        var needs = world.builder.getModule(BuildingModules.BUILDING_RESOURCES);
        needs.addNeededResource(BridgeWorld.shingles(1), 8);
        world.stock(BridgeWorld.PLANKS, 2);
        needs.addNeededResource(new ItemStack(Items.TORCH), 6);
        world.grid.addCraftable(AEItemKey.of(new ItemStack(Items.TORCH)));
        BuildingBuilder other = world.colony.getServerBuildingManager()
                .addBuilding(new BuildingBuilder(world.colony, world.pos.relative(Direction.SOUTH, 4)));
        AbstractTileEntityRack otherHut = new AbstractTileEntityRack(null, other.getPosition(), world.hut.getBlockState());
        world.level.setBlockEntity(otherHut);
        other.setTileEntity(otherHut);
        other.getModule(BuildingModules.BUILDING_RESOURCES).addNeededResource(new ItemStack(Items.GLASS), 5);
        world.stock(Items.GLASS, 5);

        ServerPlayer player = world.player("Crafter");
        BridgeWorld.monitor(player, world.at());
        List<MonitorSnapshotPayload> answers = BridgeWorld.send(player,
                new CraftAllPayload(world.at(), Optional.of(world.builder.getPosition())));

        assertEquals(8, world.hut.getItemCount(stack -> ItemStack.isSameItemSameComponents(stack, BridgeWorld.shingles(1))));
        assertEquals(0, world.stored(BridgeWorld.PLANKS));
        assertEquals(0, count(otherHut, Items.GLASS));
        assertEquals(List.of("Supplied 8 items; 0 of 2 needs were in stock. Crafting 1, refused 0.",
                "8 items sent from the network to the hut.", "Nothing to supply right now."), BridgeWorld.said(player));
        assertEquals(1, answers.size());
        List<BuildRequirement> rows = answers.get(0).snapshot().build();
        // Rows report what is still missing: 6 torches, the other builder's 5 glass, and 0
        // shingles now delivered.
        assertEquals(List.of(6, 5, 0), rows.stream().map(BuildRequirement::missing).toList());

        // The calculation started by the press is submitted on the next request for it.
        BridgeWorld.poll();
        HOST.tick(200);
        // After the poll and a further 200 ticks, the grid shows all 6 torches requested.
        assertEquals(6, world.grid.getRequestedAmount(AEItemKey.of(new ItemStack(Items.TORCH))));
    }

    @Test
    void fillForSuppliesOnlyThatColonistsRequests() {
        BridgeWorld world = BridgeWorld.ready();
        CitizenData bob = citizen(world, "Bob");
        CitizenData ann = citizen(world, "Ann");
        world.builder.createRequest(bob, new Stack(new ItemStack(Items.COBBLESTONE), 16, true), false);
        world.builder.createRequest(ann, new Stack(new ItemStack(Items.GLASS), 4, true), false);
        world.stock(Items.COBBLESTONE, 50);
        world.stock(Items.GLASS, 10);

        ServerPlayer player = world.player("Filler");
        BridgeWorld.monitor(player, world.at());
        List<MonitorSnapshotPayload> answers = BridgeWorld.send(player, new FillRequestPayload(world.at(), bob.getId()));

        assertEquals(16, count(world.rack, Items.COBBLESTONE));
        assertEquals(0, count(world.rack, Items.GLASS));
        assertEquals(List.of("Supplied 16 items; 1 of 1 needs were in stock. Crafting 0, refused 0.",
                "16 items sent to the warehouse."), BridgeWorld.said(player));
        List<CitizenEntry> citizens = answers.get(0).snapshot().citizens();
        assertEquals(List.of("Bob", "Ann"), citizens.stream().map(CitizenEntry::name).toList());
        assertTrue(citizens.get(0).waiting());
        // The fill was promised: the next poll sends no more.
        BridgeWorld.poll();
        // Stock fell from 50 to 34 for the fill, and stays at 34 after the next poll, so Bob's
        // request was not sent twice.
        assertEquals(34, world.stored(Items.COBBLESTONE));
    }

    /**
     * Gives the citizen a builder job at the world's builder, so requests created under that
     * citizen belong to the same building.
     */
    private static CitizenData citizen(BridgeWorld world, String name) {
        CitizenData data = world.colony.getCitizenManager().createAndRegisterCivilianData();
        data.setName(name);
        data.setJob(new JobBuilder(data));
        data.setWorkBuilding(world.builder);
        return data;
    }
}
