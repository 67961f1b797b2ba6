/*
 * Tests the colony monitor item against a bridge. In the first case, using an unlinked monitor on
 * the bridge links it. Later uses on the block, in the air far away, or through request payloads
 * each return one snapshot for that bridge. The citizen and build sections are filled only when
 * asked for by category. The second case covers refusals: no link, a link in another dimension, a
 * link to a spot with no bridge, and a second Craft All or Fill sent right after the first.
 */
package ca.syvovan.mass.bridge;

import static ca.syvovan.mass.bridge.BridgeWorld.answers;
import static ca.syvovan.mass.bridge.BridgeWorld.said;
import static ca.syvovan.mass.bridge.BridgeWorld.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.Registration;
import ca.syvovan.mass.monitor.MonitorSnapshot;
import ca.syvovan.mass.net.CraftAllPayload;
import ca.syvovan.mass.net.FillRequestPayload;
import ca.syvovan.mass.net.MonitorRequestPayload;
import ca.syvovan.mass.net.MonitorSnapshotPayload;

import com.minecolonies.core.colony.buildings.modules.BuildingModules;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

/** Job 4: the colony monitor links to a bridge and brings its snapshot to the player, near or far. */
class MonitorTest {
    @Test
    void linksOnUseThenShowsTheBridgeFromTheBlockTheAirOrARequest() {
        // Grid stock of 50 covers the request for 5 cobblestone. The two polls let it show as
        // supplied 5, while the 3 glass stay listed as missing for the builder.
        BridgeWorld world = BridgeWorld.ready();
        world.stock(Items.COBBLESTONE, 50);
        world.request(Items.COBBLESTONE, 5);
        world.colony.getCitizenManager().createAndRegisterCivilianData().setName("Bob");
        world.builder.getModule(BuildingModules.BUILDING_RESOURCES).addNeededResource(new ItemStack(Items.GLASS), 3);
        BridgeWorld.poll();
        BridgeWorld.poll();
        ServerPlayer player = world.player;
        ItemStack monitor = BridgeWorld.monitor(player, null);
        UseOnContext click = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(world.pos.getCenter(), Direction.UP, world.pos, false));

        // The first use only links: it returns CONSUME and produces no snapshot.
        assertEquals(List.of(), answers(() -> assertEquals(InteractionResult.CONSUME, monitor.useOn(click))));
        assertEquals(List.of("Monitor linked to the interface at 0, 64, 0."), said(player));
        assertEquals(world.at(), monitor.get(Registration.LINKED_BRIDGE.get()));
        assertTrue(monitor.hasFoil());
        // Index 1 is the line after the item's name in the tooltip.
        assertEquals("Linked to 0, 64, 0", tooltip(monitor).get(1));

        // Once linked, the same use on the block returns exactly one snapshot. Its citizen and
        // build lists are empty even though Bob and the glass need exist.
        MonitorSnapshot shown = one(answers(() -> monitor.useOn(click)), world).snapshot();
        assertTrue(shown.enabled());
        assertEquals("Bridgeton", shown.colony().getString());
        assertEquals("Applied Energistics 2", shown.network().getString());
        assertEquals(Optional.of(world.pos.relative(Direction.EAST)), shown.warehouse());
        assertEquals(List.of(5), shown.open().stream().map(entry -> entry.supplied()).toList());
        assertEquals(List.of(), shown.citizens());
        assertEquals(List.of(), shown.build());

        // Far away, in the same dimension: used in the air.
        player.teleportTo(500, 64, 500);
        one(answers(() -> monitor.use(world.level, player, InteractionHand.MAIN_HAND)), world);

        // Asking by category fills only that section: CITIZENS brings Bob with an empty build
        // list, and BUILD brings the 3 missing glass with no citizens.
        MonitorSnapshot colonists = one(send(player, new MonitorRequestPayload(world.at(), MonitorRequestPayload.CITIZENS)), world).snapshot();
        assertEquals(List.of("Bob"), colonists.citizens().stream().map(citizen -> citizen.name()).toList());
        assertEquals(List.of(), colonists.build());
        MonitorSnapshot build = one(send(player, new MonitorRequestPayload(world.at(), MonitorRequestPayload.BUILD)), world).snapshot();
        assertEquals(List.of(3), build.build().stream().map(row -> row.missing()).toList());
        assertEquals(List.of(), build.citizens());
    }

    @Test
    void answersOnlyAHeldMonitorLinkedInThisDimensionAndHoldsBackRepeatedPresses() {
        BridgeWorld world = BridgeWorld.ready();
        ServerPlayer player = world.player("Una");

        ItemStack unlinked = BridgeWorld.monitor(player, null);
        assertEquals(InteractionResult.FAIL, unlinked.use(world.level, player, InteractionHand.MAIN_HAND).getResult());
        assertEquals(List.of("This monitor is not linked. Use it on a Colony Network Interface first."), said(player));
        assertFalse(unlinked.hasFoil());
        assertEquals("Not linked", tooltip(unlinked).get(1));

        player.getMessages().clear();
        // A link to the same coordinates in the Nether gets a chat message and no snapshot.
        ItemStack elsewhere = BridgeWorld.monitor(player, GlobalPos.of(Level.NETHER, world.pos));
        assertEquals(List.of(), answers(() -> elsewhere.use(world.level, player, InteractionHand.MAIN_HAND)));
        assertEquals(List.of("The linked interface is in another dimension."), said(player));

        // A monitor linked to another spot answers nothing for this bridge, and runs nothing.
        player.getMessages().clear();
        // The spot above the bridge holds no bridge. Payloads naming the real bridge are ignored,
        // because they don't match the held monitor's link.
        GlobalPos empty = GlobalPos.of(world.level.dimension(), world.pos.above());
        BridgeWorld.monitor(player, empty);
        assertEquals(List.of(), send(player, new MonitorRequestPayload(world.at(), 0)));
        assertEquals(List.of(), send(player, new CraftAllPayload(world.at(), Optional.empty())));
        assertEquals(List.of(), said(player));
        // A request naming the empty spot does answer, with a snapshot marked unlinked; null skips
        // the bridge check in one(...).
        MonitorSnapshot gone = one(send(player, new MonitorRequestPayload(empty, 0)), null).snapshot();
        assertFalse(gone.linked());
        assertEquals("The linked interface is not loaded.", gone.problem().getString());

        // Craft all and Fill share one cooldown per player.
        BridgeWorld.monitor(player, world.at());
        // The first Craft All answers once. The next Craft All and the Fill right after it return
        // nothing and send no message.
        assertEquals(1, send(player, new CraftAllPayload(world.at(), Optional.empty())).size());
        player.getMessages().clear();
        assertEquals(List.of(), send(player, new CraftAllPayload(world.at(), Optional.empty())));
        assertEquals(List.of(), send(player, new FillRequestPayload(world.at(), 1)));
        assertEquals(List.of(), said(player));
    }

    /**
     * Fails unless exactly one snapshot came back. When a world is given, it also checks that the
     * snapshot names that world's bridge position.
     */
    private static MonitorSnapshotPayload one(List<MonitorSnapshotPayload> answers, BridgeWorld world) {
        assertEquals(1, answers.size());
        if (world != null) {
            assertEquals(world.at(), answers.get(0).bridge());
        }
        return answers.get(0);
    }

    /**
     * Builds the tooltip with the empty context, no player and normal flags, then keeps the plain
     * text of each line.
     */
    private static List<String> tooltip(ItemStack monitor) {
        return monitor.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }
}
