/*
 * Exercises three tabs of the town board. It sends their payloads to the server as a player and
 * checks the translation keys sent back, the ledger and the colony's state. Town supplies a
 * snowy_plains colony with its ledger, players, a warehouse rack and a tick clock, and is closed
 * after each test. Work orders come from timed embassy rolls. Reinforcements need a faction buff
 * and a town hall, and trade contracts need notoriety and respect a cap on active ones.
 */
package ca.syvovan.mass.diplomacy;

import static ca.syvovan.mass.board.Town.count;
import static ca.syvovan.mass.board.Town.keys;
import static ca.syvovan.mass.diplomacy.DiplomacyTickerTest.DESERT;
import static ca.syvovan.mass.diplomacy.DiplomacyTickerTest.FOREST;
import static ca.syvovan.mass.diplomacy.DiplomacyTickerTest.TUNDRA;
import static ca.syvovan.mass.diplomacy.DiplomacyTickerTest.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.board.Town;
import ca.syvovan.mass.diplomacy.embassy.WorkOrderEntry;
import ca.syvovan.mass.net.CallReinforcementsPayload;
import ca.syvovan.mass.net.ToggleContractPayload;
import ca.syvovan.mass.net.TurnInWorkOrderPayload;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 8 to 10: the board's Embassy, Alliance and Trade tabs, through their payloads. */
class BoardTabsTest {
    private final Town town = new Town("snowy_plains");
    private final DiplomacyLedger ledger = town.ledger();

    @AfterEach
    void close() {
        town.close();
    }

    /** A fresh player (the board actions share a cooldown per player) sends the payload; returns what it was told. */
    private List<String> send(CustomPacketPayload payload) {
        ServerPlayer player = town.player("P");
        PacketDistributor.sendToServer(payload);
        return keys(player);
    }

    @Test
    void workOrdersAreFilledFromTheInventoryOrTheWarehouse() {
        Town.qualify(town.colony);
        AbstractTileEntityRack rack = town.warehouse();
        // With a 200-tick interval, advancing to 200 and then to 400 gives two rolls, which leave
        // two open orders.
        town.set(DiplomacyConfig.EMBASSY_ROLL_INTERVAL_TICKS, 200);
        town.tickTo(200);
        town.tickTo(400);
        ServerPlayer pat = town.player("Pat");
        List<WorkOrderEntry> orders = town.open(pat).embassy().orders();
        assertEquals(2, orders.size());
        WorkOrderEntry first = orders.get(0), second = orders.get(1);
        // The first order's faction is the one whose notoriety the turn-in raises.
        ResourceLocation faction = ResourceLocation.parse(first.factionId());

        pat.getInventory().add(first.wanted().copy());
        // The board counts matching items in the player's inventory for each order.
        assertEquals(first.wanted().getCount(), town.open(pat).embassy().orders().get(0).inInventory());
        // The false flag draws from the player's inventory rather than the warehouse.
        PacketDistributor.sendToServer(new TurnInWorkOrderPayload(town.board, first.id(), false));
        assertEquals(List.of("mass.embassy.done"), keys(pat));
        // The player's copy is consumed, the faction gains exactly the order's notoriety, and the
        // colony statistic counts one order.
        assertEquals(0, count(pat, first.wanted().getItem()));
        assertEquals(first.notoriety(), ledger.notoriety(faction));
        assertEquals(1, town.colony.getStatisticsManager().getStatTotal("mass:work_orders"));
        // The finished order drops out of the board's latest view, leaving only the second.
        assertEquals(1, town.last().embassy().orders().size());

        // The true flag draws from the warehouse, which is still empty, so the order is refused.
        assertEquals(List.of("mass.embassy.notready.warehouse"), send(new TurnInWorkOrderPayload(town.board, second.id(), true)));
        // One more than wanted, so the turn-in takes the exact count and leaves one behind.
        ItemHandlerHelper.insertItemStacked(rack.getInventory(), second.wanted().copyWithCount(second.wanted().getCount() + 1), false);
        assertEquals(List.of("mass.embassy.done"), send(new TurnInWorkOrderPayload(town.board, second.id(), true)));
        assertEquals(1, count(rack, second.wanted().getItem()));

        // The first order was already turned in, so it is reported gone.
        assertEquals(List.of("mass.embassy.gone"), send(new TurnInWorkOrderPayload(town.board, first.id(), false)));
        town.set(DiplomacyConfig.EMBASSY_ENABLED, false);
        // With the embassy disabled the same request answers off instead of gone, so the enabled
        // check comes before the order lookup.
        assertEquals(List.of("mass.embassy.off"), send(new TurnInWorkOrderPayload(town.board, first.id(), false)));
    }

    @Test
    void reinforcementsAreCalledOnlyWithTheBuffATownHallAndNoCooldown() {
        Town.qualify(town.colony);
        // The one payload is resent for every case; the replies differ only by colony state.
        CallReinforcementsPayload call = new CallReinforcementsPayload(town.board);
        assertEquals(List.of("mass.alliance.reinforcements.off"), send(call));

        // Notoriety 3000 with the forest faction, followed by ticking to 200, is what lets the
        // next call get past the buff check.
        ledger.set(FOREST, 3000);
        town.tickTo(200);
        IBuilding hall = town.colony.getServerBuildingManager().getTownHall();
        // Removing the town hall from the building map makes the call fail even with the buff.
        town.colony.getServerBuildingManager().getBuildings().remove(hall.getPosition());
        assertEquals(List.of("mass.alliance.reinforcements.failed"), send(call));

        town.colony.getServerBuildingManager().addBuilding(hall);
        // On success the caller is told nothing; the notice goes to the colony owner instead.
        assertEquals(List.of(), send(call));
        assertTrue(keys(town.owner).contains("mass.alliance.reinforcements.called"));
        // Exactly five mercenary entities are spawned into the level.
        assertEquals(5, StreamSupport.stream(town.level.getAllEntities().spliterator(), false)
                .filter(e -> e.getType() == ModEntities.MERCENARY).count());
        // The cooldown starts at the full configured length, so a repeat call is refused at once.
        assertEquals(DiplomacyConfig.REINFORCE_COOLDOWN_TICKS.get().longValue(), town.last().alliance().reinforceCooldown());
        assertEquals(List.of("mass.alliance.reinforcements.cooldown"), send(call));
    }

    @Test
    void contractsAreTakenAndDroppedWithinTheirTierAndTheCap() {
        Town.qualify(town.colony);
        // With a cap of one active contract, a second activation is reported full.
        town.set(DiplomacyConfig.TRADE_MAX_ACTIVE, 1);
        ResourceLocation glass = id("desert_glass"), ice = id("tundra_ice");
        // An id with no contract behind it is unknown.
        assertEquals(List.of("mass.trade.unknown"), send(new ToggleContractPayload(town.board, id("nothing"), true)));
        // Glass is refused as locked while the desert faction has no notoriety.
        assertEquals(List.of("mass.trade.locked"), send(new ToggleContractPayload(town.board, glass, true)));

        // 1000 notoriety with both factions unlocks both contracts, so only the cap blocks ice.
        ledger.set(DESERT, 1000);
        ledger.set(TUNDRA, 1000);
        assertEquals(List.of("mass.trade.activated"), send(new ToggleContractPayload(town.board, glass, true)));
        assertEquals(1, town.last().trade().active());
        assertEquals(List.of("mass.trade.full"), send(new ToggleContractPayload(town.board, ice, true)));
        assertEquals(List.of("mass.trade.deactivated"), send(new ToggleContractPayload(town.board, glass, false)));
        assertEquals(0, town.last().trade().active());
        // Dropping a contract that is no longer active reports unknown, and the ledger ends with
        // no contracts.
        assertEquals(List.of("mass.trade.unknown"), send(new ToggleContractPayload(town.board, glass, false)));
        assertTrue(ledger.trade().contracts().isEmpty());
    }
}
