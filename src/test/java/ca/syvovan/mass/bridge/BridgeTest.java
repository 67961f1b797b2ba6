/*
 * Runs the request bridge in a BridgeWorld and advances it with poll. Results are read from the
 * warehouse rack, the stored network amounts, the bridge's status lines and its monitor snapshot.
 * The tests cover shipping and retiring requests, reported problems, per-poll budgets, skipped
 * items and kinds, tool choice, promise expiry, autocrafting, Refined Storage, the off switch and
 * saving. BridgeWorld.restore runs after each test.
 */
package ca.syvovan.mass.bridge;

import static ca.syvovan.mass.bridge.BridgeWorld.HOST;
import static ca.syvovan.mass.bridge.BridgeWorld.count;
import static ca.syvovan.mass.bridge.BridgeWorld.poll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.stacks.AEItemKey;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.block.BridgeBlockEntity;
import ca.syvovan.mass.monitor.MonitorEntry;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Burnable;
import com.minecolonies.api.colony.requestsystem.requestable.Food;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import com.minecolonies.core.colony.requestsystem.management.RequestManager.Request;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.api.support.network.AbstractNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 2: the request bridge ships open colony requests from the storage network into the warehouse. */
class BridgeTest {
    @AfterEach
    void restoreConfig() {
        BridgeWorld.restore();
    }

    @Test
    void shipsOpenRequestsAndRetiresThemIntoTheHistory() {
        BridgeWorld world = BridgeWorld.ready();
        world.stock(Items.COBBLESTONE, 500);
        Request<?> request = world.request(Items.COBBLESTONE, 20);
        poll();

        // One poll moves the 20 requested into the rack, and 500 − 20 = 480 stay in the network.
        assertEquals(20, count(world.rack, Items.COBBLESTONE));
        assertEquals(480, world.stored(Items.COBBLESTONE));
        assertTrue(world.active());
        assertEquals(List.of("Colony Network Interface", "State: On", "Warehouse: 1, 64, 0",
                "Network: Applied Energistics 2 (west)", "Open requests seen: 1", "Items moved: 20",
                "Pending promises: 1"), world.click(world.player, false));

        // The courier hands the stack over and MineColonies closes the request.
        request.addDelivery(new ItemStack(Items.COBBLESTONE, 20));
        // With the delivery recorded and the request completed, the next poll retires it: the
        // bridge is inactive, and the filled history holds one entry with 20 supplied of 20
        // requested. The network keeps 480, so nothing was sent again.
        world.colony.getRequestManager().updateRequestState(request.getId(), RequestState.COMPLETED);
        poll();

        assertFalse(world.active());
        var filled = world.entity().snapshot(0).filled();
        assertEquals(1, filled.size());
        assertEquals(20, filled.get(0).supplied());
        assertEquals(20, filled.get(0).requested());
        assertEquals(480, world.stored(Items.COBBLESTONE));
    }

    @Test
    void saysWhatIsMissingRescansOnNeighbourChangeAndWaitsForTheResearch() {
        // The plain constructor rather than ready(), so there is no warehouse or network at first.
        BridgeWorld world = new BridgeWorld();
        world.bridge();
        HOST.tick();
        assertTrue(world.click(world.player, false).contains("Problem: no warehouse and no storage network next to the bridge"));

        // A warehouse comes without a block update; placing the cable updates the bridge's neighbours.
        world.warehouse();
        world.grid();
        List<String> status = world.click(world.player, false);
        assertTrue(status.contains("Warehouse: 1, 64, 0"), status::toString);
        assertTrue(status.contains("Problem: no storage network next to the bridge"), status::toString);

        // The research is held back while the stock and request are added, so that only the
        // research gate stops shipping below.
        world.research(0);
        world.stock(Items.COBBLESTONE, 100);
        world.request(Items.COBBLESTONE, 10);
        poll();
        // Two polls move nothing while the link isn't researched.
        poll();
        assertEquals(0, count(world.rack, Items.COBBLESTONE));
        assertFalse(world.active());
        assertTrue(world.click(world.player, false).contains("Problem: AE2 link not yet researched (warehouse must reach level 3)"));

        // Turning off the research requirement lets the next poll ship the 10.
        BridgeWorld.set(BridgeConfig.BRIDGE_REQUIRES_RESEARCH, false);
        poll();
        assertEquals(10, count(world.rack, Items.COBBLESTONE));
    }

    @Test
    void eachPollKeepsToItsBudgetsAndTheNextStartsAtTheFollowingRequest() {
        // One request and five items per poll.
        BridgeWorld.set(BridgeConfig.MAX_REQUESTS_PER_POLL, 1);
        BridgeWorld.set(BridgeConfig.MAX_ITEMS_PER_POLL, 5);
        BridgeWorld world = BridgeWorld.ready();
        List<Item> items = List.of(Items.COBBLESTONE, Items.GLASS, Items.OAK_LOG);
        for (Item item : items) {
            world.stock(item, 100);
            world.request(item, 10);
        }
        // Each poll serves the next request: after poll p, the first p items have 5 each in the
        // rack and the rest have 0; after poll 2, cobblestone and glass have 5 and oak log has 0.
        for (int polls = 1; polls <= 3; polls++) {
            poll();
            for (int i = 0; i < 3; i++) {
                assertEquals(i < polls ? 5 : 0, count(world.rack, items.get(i)), "poll " + polls + ", " + items.get(i));
            }
        }
    }

    @Test
    void deniedItemsAndSwitchedOffRequestKindsAreSkipped() {
        // Cobblestone is denied and food requests are switched off before the world is made.
        BridgeWorld.set(BridgeConfig.ITEM_DENY_LIST, List.of("minecraft:cobblestone"));
        BridgeWorld.set(BridgeConfig.FULFILL_FOOD_REQUESTS, false);
        BridgeWorld world = BridgeWorld.ready();
        world.stock(Items.COBBLESTONE, 100);
        world.stock(Items.BREAD, 100);
        world.request(Items.COBBLESTONE, 10);
        world.request(new Food(5));
        // Fuel names no item: the bridge finds some in the network.
        world.request(new Burnable(3));
        // The coal is stocked after the request and before the poll, and 3 of it goes out for
        // Burnable(3).
        world.stock(Items.COAL, 10);
        poll();

        assertEquals(0, count(world.rack, Items.COBBLESTONE));
        assertEquals(0, count(world.rack, Items.BREAD));
        assertEquals(3, count(world.rack, Items.COAL));
        List<Boolean> handled = world.entity().snapshot(0).open().stream().map(MonitorEntry::handled).toList();
        // One flag per open request, in order: cobblestone, food, fuel.
        assertEquals(List.of(true, false, true), handled);
    }

    @Test
    void toolRequestsGetTheBestVanillaEquipmentTheNetworkHolds() {
        // Tool requests are switched on for this test only.
        BridgeWorld.set(BridgeConfig.FULFILL_TOOL_REQUESTS, true);
        BridgeWorld world = BridgeWorld.ready();
        world.stock(Items.WOODEN_PICKAXE, 1);
        world.stock(Items.IRON_PICKAXE, 1);
        world.stock(Items.NETHERITE_PICKAXE, 1);
        world.request(new Tool(new EquipmentTypeEntry(ResourceLocation.fromNamespaceAndPath("minecolonies", "pickaxe")), 0, 4));
        poll();

        // Netherite is above the default tier cap (diamond), so iron is the best on offer.
        assertEquals(1, count(world.rack, Items.IRON_PICKAXE));
        // Only one pickaxe leaves the network.
        assertEquals(0, count(world.rack, Items.WOODEN_PICKAXE) + count(world.rack, Items.NETHERITE_PICKAXE));
    }

    @Test
    void aPromiseHoldsBackResendingUntilItExpires() {
        BridgeWorld world = BridgeWorld.ready();
        world.stock(Items.COBBLESTONE, 100);
        world.request(Items.COBBLESTONE, 20);
        poll();
        // The courier takes the stack out of the warehouse; the request is not closed yet.
        assertEquals(20, world.rack.getInventory().extractItem(0, 64, false).getCount());
        // The next poll sends nothing: the promise still covers the 20, so the network keeps 80.
        poll();
        assertEquals(80, world.stored(Items.COBBLESTONE));

        // Moving game time forward by the expiry lets the next poll resend: 20 more go to the rack
        // and the network drops to 60.
        world.level.setGameTime(world.level.getGameTime() + BridgeConfig.PROMISE_EXPIRY_TICKS.get());
        poll();
        assertEquals(20, count(world.rack, Items.COBBLESTONE));
        assertEquals(60, world.stored(Items.COBBLESTONE));
    }

    @Test
    void cutsDomumBlocksFromTheirMaterialAndAutocraftsWhatIsMissing() {
        BridgeWorld world = BridgeWorld.ready();
        world.grid.addCpu("CPU 2");
        // 5 planks are stocked; after the cut, 3 remain, so 2 planks made the 8 shingles.
        world.stock(BridgeWorld.PLANKS, 5);
        world.request(new Stack(BridgeWorld.shingles(1), 8, true));
        // Torches are only craftable, never stocked, so the request for 10 must be autocrafted.
        world.grid.addCraftable(AEItemKey.of(new ItemStack(Items.TORCH)));
        world.request(Items.TORCH, 10);
        poll();

        assertEquals(8, world.rack.getItemCount(stack -> ItemStack.isSameItemSameComponents(stack, BridgeWorld.shingles(1))));
        assertEquals(3, world.stored(BridgeWorld.PLANKS));
        // The calculation started on the first poll is submitted on the next; later polls see it in flight.
        poll();
        poll();
        poll();
        // The three extra polls let the job submit; 10 torches are requested and exactly one CPU
        // is busy.
        assertEquals(10, world.grid.getRequestedAmount(AEItemKey.of(new ItemStack(Items.TORCH))));
        assertEquals(1, world.grid.getCpus().stream().filter(ICraftingCPU::isBusy).count());
    }

    @Test
    void shipsOverRefinedStorageToo() {
        BridgeWorld world = new BridgeWorld();
        world.warehouse();
        // No AE2 grid: a Refined Storage node holding 30 cobblestone sits west of the bridge
        // before the bridge is placed.
        NetworkNode node = new NetworkNode();
        Network network = new Network();
        node.setNetwork(network);
        world.level.setBlockEntity(new AbstractNetworkNodeContainerBlockEntity<>(null, world.pos.relative(Direction.WEST),
                world.warehouse.getBlockState(), node) {});
        StorageNetworkComponent storage = network.getComponent(StorageNetworkComponent.class);
        storage.insert(ItemResource.ofItemStack(new ItemStack(Items.COBBLESTONE)), 30, Action.EXECUTE, Actor.EMPTY);
        world.bridge();
        HOST.tick();
        world.request(Items.COBBLESTONE, 10);
        // Torches aren't stored, yet the status below still shows no problem line.
        world.request(Items.TORCH, 4);
        poll();

        assertEquals(10, count(world.rack, Items.COBBLESTONE));
        // 30 − 10 = 20 cobblestone stay in the storage.
        assertEquals(20, storage.get(ItemResource.ofItemStack(new ItemStack(Items.COBBLESTONE))));
        List<String> status = world.click(world.player, false);
        assertTrue(status.contains("Network: Refined Storage (west)"), status::toString);
        assertFalse(status.stream().anyMatch(line -> line.startsWith("Problem")), status::toString);
    }

    @Test
    void sneakClickSwitchesItOffDroppingPromisesAndItsStateIsSaved() {
        BridgeWorld world = BridgeWorld.ready();
        world.stock(Items.COBBLESTONE, 100);
        Request<?> done = world.request(Items.COBBLESTONE, 20);
        world.request(Items.GLASS, 1);
        world.stock(Items.GLASS, 1);
        poll();
        world.colony.getRequestManager().updateRequestState(done.getId(), RequestState.COMPLETED);
        // Cobblestone and glass both ship, and then the cobblestone request is completed.
        poll();

        BridgeBlockEntity copy = reload(world.entity());
        assertEquals(1, copy.snapshot(0).filled().size());
        List<String> copied = report(world, copy);
        // 21 items moved: 20 cobblestone plus 1 glass.
        assertTrue(copied.containsAll(List.of("State: On", "Items moved: 21", "Pending promises: 2")), copied::toString);

        // A sneak click switches the bridge off, and a normal click then shows its promises
        // dropped to 0.
        assertEquals(List.of("State: Off"), world.click(world.player, true));
        assertTrue(world.click(world.player, false).contains("Pending promises: 0"));
        world.stock(Items.OAK_LOG, 5);
        world.request(Items.OAK_LOG, 5);
        poll();
        // While off, the oak log request isn't shipped.
        assertEquals(0, count(world.rack, Items.OAK_LOG));
        assertFalse(world.active());
        // The off state survives a save and load.
        assertTrue(report(world, reload(world.entity())).contains("State: Off"));

        assertEquals(List.of("State: On"), world.click(world.player, true));
        // Switched on again, the next poll ships the 5 logs.
        poll();
        assertEquals(5, count(world.rack, Items.OAK_LOG));
        assertTrue(world.active());
    }

    /**
     * A new entity at the same position and state, loaded from saveWithoutMetadata with an empty
     * lookup provider, so the copy holds only what the bridge saves.
     */
    private static BridgeBlockEntity reload(BridgeBlockEntity bridge) {
        BridgeBlockEntity copy = new BridgeBlockEntity(bridge.getBlockPos(), bridge.getBlockState());
        copy.loadWithComponents(bridge.saveWithoutMetadata(HolderLookup.Provider.EMPTY), HolderLookup.Provider.EMPTY);
        return copy;
    }

    private static List<String> report(BridgeWorld world, BridgeBlockEntity bridge) {
        // Clears the messages first, so said returns only this report's lines.
        world.player.getMessages().clear();
        bridge.reportTo(world.player);
        return BridgeWorld.said(world.player);
    }
}
