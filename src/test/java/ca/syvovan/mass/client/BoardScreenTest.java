/*
 * Drives the bulletin board's client screen from right-click to server effect. JUnit makes a new
 * instance per test, so each test gets its own Screens world with a board two blocks along +z.
 * Tests find text on the shown screen, click entries, press buttons and render at chosen points to
 * read tooltips, strings, entities and items. They then check server state: recruited citizens,
 * skill levels, emeralds held, spawned mercenaries and trade contracts. tickScreen advances time
 * so the screen refreshes and cooldowns expire between actions.
 */
package ca.syvovan.mass.client;

import static ca.syvovan.mass.client.Screens.HOST;
import static ca.syvovan.mass.client.Screens.MC;
import static ca.syvovan.mass.client.Screens.button;
import static ca.syvovan.mass.client.Screens.click;
import static ca.syvovan.mass.client.Screens.press;
import static ca.syvovan.mass.client.Screens.render;
import static ca.syvovan.mass.client.Screens.shown;
import static ca.syvovan.mass.client.Screens.text;
import static ca.syvovan.mass.client.Screens.tickScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.Registration;
import ca.syvovan.mass.board.ColonyQuests;
import ca.syvovan.mass.board.QuestBook;
import ca.syvovan.mass.board.Town;
import ca.syvovan.mass.diplomacy.ColonyDiplomacy;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;

import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.VisitorData;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 5 (client side): the bulletin board's screen, opened by a right-click on the board. */
class BoardScreenTest {
    private final Screens world = new Screens("Bea");
    private final BlockPos board = world.pos.offset(0, 0, 2);

    BoardScreenTest() {
        world.level.setBlockAndUpdate(board, Registration.BOARD_BLOCK.get().defaultBlockState());
    }

    /**
     * Sums emeralds across the main inventory list only.
     */
    private int emeralds() {
        return world.player.getInventory().items.stream().filter(s -> s.is(Items.EMERALD)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void rightClickShowsTheVisitorsAndRecruitsOne() {
        VisitorData vera = world.colony.getVisitorManager().createAndRegisterCivilianData();
        vera.setName("Vera");
        vera.setRecruitCost(new ItemStack(Items.EMERALD, 2));
        world.player.getInventory().items.set(0, new ItemStack(Items.EMERALD, 2));

        world.rightClick(board);
        BoardScreen screen = (BoardScreen) MC.screen;
        assertTrue(shown().containsAll(List.of("Visitors", "Quests", "Bulletin Board", "Colony: Screenville",
                "1 visitors, 0 quests, 0 work orders", "Vera", "×2")), shown().toString());
        click("Vera");
        assertTrue(shown().containsAll(List.of("Back", "Asks for:", "2 x item.minecraft.emerald")), shown().toString());
        press("Recruit");
        assertSame(screen, MC.screen);
        assertTrue(shown().containsAll(List.of("0 visitors, 0 quests, 0 work orders", "No visitors at the tavern.")), shown().toString());
        assertEquals(0, emeralds());
        assertEquals("Vera", world.colony.getCitizenManager().getCitizens().get(0).getName());
    }

    @Test
    void questTabShowsTheQuestCardAndTurnsInTheChosenSkill() {
        // Ann needs a live entity in the level so the player can later interact with her to finish
        // the visit.
        CitizenData ann = world.colony.getCitizenManager().createAndRegisterCivilianData();
        ann.setName("Ann Smith");
        ann.setEntity(ModEntities.CITIZEN.create(world.level));
        world.level.addFreshEntity(ann.getEntity().orElseThrow());
        // Ann's visit quest, as a saved world loads it.
        CompoundTag quest = new CompoundTag();
        quest.putInt("id", 1);
        quest.putString("definition", "mass:visit");
        quest.putString("kind", "visit");
        quest.putInt("poster", ann.getId());
        quest.putInt("target", 1);
        quest.put("reward", new ItemStack(Items.EMERALD, 3).save(world.level.registryAccess()));
        quest.putString("skill", Skill.Stamina.name());
        quest.putBoolean("chooseSkill", true);
        quest.putLong("expires", 100_000);
        CompoundTag saved = new CompoundTag();
        ListTag quests = new ListTag();
        quests.add(quest);
        saved.put(QuestBook.TAG_QUESTS, quests);
        // The quest enters the colony's book through load(...), the same path a saved world takes,
        // instead of being posted at runtime.
        ColonyQuests.get(world.level).book(world.colony.getID()).load(saved, world.level.registryAccess());

        world.rightClick(board);
        BoardScreen screen = (BoardScreen) MC.screen;
        press("Quests");
        assertTrue(shown().containsAll(List.of("[Ann Smith]", "A friendly visit", "Talk to them in person")), shown().toString());
        // The quest card: the poster's portrait beside the quest's lines.
        GuiGraphics card = render(text("[Ann").x() + 1, text("[Ann").y() + 1);
        assertEquals(List.of(List.of("Ann Smith  ·  A friendly visit")), card.tooltips());
        assertTrue(card.strings().containsAll(List.of("Unemployed", "Visit Ann Smith and talk to them",
                "Reward: 3 x item.minecraft.emerald", "Raises a skill of your choice", "Still in progress")), card.strings().toString());
        assertEquals(1, card.entities().size());
        assertFalse(card.strings().contains("A"));
        // Without a client level no portrait can be made: the card shows the poster's initial.
        ClientLevel level = MC.level;
        MC.level = null;
        card = render(text("[Ann").x() + 1, text("[Ann").y() + 1);
        MC.level = level;
        assertTrue(card.strings().contains("A") && card.entities().isEmpty(), card.strings().toString());

        // Talking to Ann does the quest; the board's next refresh shows it.
        world.player.interactOn(ann.getEntity().orElseThrow(), InteractionHand.MAIN_HAND);
        // Twenty screen ticks give the board time to refresh and show the visit as done.
        tickScreen(20);
        click("[Ann");
        press("Skill: Stamina");
        press("Turn in");
        assertSame(screen, MC.screen);
        // Turning in pays the 3-emerald reward and empties the quest list while the same screen
        // stays open.
        assertTrue(shown().containsAll(List.of("0 visitors, 0 quests, 0 work orders", "No quests posted.")), shown().toString());
        assertEquals(2, ann.getCitizenSkillHandler().getLevel(Skill.Mana));
        assertEquals(3, emeralds());

        // A second board two more blocks along +z gets its own screen: right-clicking it replaces
        // the open one.
        BlockPos other = board.offset(0, 0, 2);
        world.level.setBlockAndUpdate(other, Registration.BOARD_BLOCK.get().defaultBlockState());
        world.rightClick(other);
        assertNotSame(screen, MC.screen);
        assertTrue(((BoardScreen) MC.screen).isFor(other));
    }

    @Test
    void diplomacyTabsHandInAnOrderCallReinforcementsAndTakeAContract() {
        Town.qualify(world.colony);
        DiplomacyLedger ledger = ColonyDiplomacy.get(world.level).ledger(world.colony.getID());
        ledger.set(ResourceLocation.fromNamespaceAndPath("mass", "forest"), 3000);
        ledger.set(ResourceLocation.fromNamespaceAndPath("mass", "desert"), 1000);
        // Game time 199 makes the single tick below land at 200.
        world.level.setGameTime(199);
        HOST.tick(); // the diplomacy pass registers the colony, posts a work order and grants the buffs

        world.rightClick(board);
        press("Embassy");
        assertTrue(shown().contains("0 visitors, 0 quests, 1 work orders"), shown().toString());
        // Rendering at the origin exposes the work order's wanted stack as the first drawn item.
        // The Bring entry's text holds its count and name.
        ItemStack wanted = render(0, 0).items().get(0).stack();
        assertTrue(text("Bring " + wanted.getCount()).text().contains(wanted.getHoverName().getString()), shown().toString());
        world.player.getInventory().add(wanted.copy());
        tickScreen(20); // the periodic refresh counts what the player now carries
        click("Bring");
        assertTrue(shown().contains("You carry " + wanted.getCount() + " of " + wanted.getCount()), shown().toString());
        press("Hand in");
        // Handing in removes every wanted item the player carried and clears the work order.
        assertEquals(0, Town.count(world.player, wanted.getItem()));
        assertTrue(shown().containsAll(List.of("0 visitors, 0 quests, 0 work orders", "No work orders posted.")), shown().toString());

        world.join("Al"); // the server's action cooldown is per player
        tickScreen(60); // and the screen's own runs out
        press("Alliance");
        assertTrue(shown().containsAll(List.of("Forest Folk", "Sworn", "Desert Caravans", "Allied")), shown().toString());
        press("Call reinforcements");
        // Calling reinforcements spawns 5 mercenaries. The button, found by its "Reinforcements
        // in" label, is then inactive.
        assertEquals(5, StreamSupport.stream(world.level.getAllEntities().spliterator(), false)
                .filter(e -> e.getType() == ModEntities.MERCENARY).count());
        assertFalse(button(text("Reinforcements in").text()).active);

        ServerPlayer tam = world.join("Tam");
        tickScreen(60);
        press("Trade");
        assertEquals("Available", shown().get(shown().indexOf("[Desert Caravans]") + 2)); // its title cut to fit, then its state
        click("[Desert Caravans]");
        press("Take contract");
        // Taking the contract records exactly one in the ledger's trade state.
        assertEquals(List.of("mass.trade.activated"), Town.keys(tam));
        assertEquals(1, ledger.trade().contracts().size());
        tickScreen(60);
        // Sixty more ticks later the Drop contract button is active.
        assertTrue(button("Drop contract").active, shown().toString());
    }
}
