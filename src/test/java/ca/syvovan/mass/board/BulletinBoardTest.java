/*
 * Drives a bulletin board in a fresh Town through its server paths. Host ticks run the quest roll,
 * right-clicks send a BoardSnapshot to Town's recording handler, and turn-in and recruit payloads
 * are sent as the current client player. Quests are either rolled under forced config, with a
 * chance of 1.0 and short intervals, or injected with post, which loads a saved quest list into
 * the colony's book. Results are read from the last snapshot, the players' message keys and
 * inventories, and citizen skill levels. Each test closes its Town afterwards so that changed
 * config and the board handler are put back.
 */
package ca.syvovan.mass.board;

import static ca.syvovan.mass.board.Town.count;
import static ca.syvovan.mass.board.Town.key;
import static ca.syvovan.mass.board.Town.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.net.RecruitPayload;
import ca.syvovan.mass.net.TurnInQuestPayload;

import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.VisitorData;
import com.minecolonies.core.colony.jobs.JobBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 5: the bulletin board's ticker, right-click, recruiting and quest turn-ins. */
class BulletinBoardTest {
    /**
     * A new level and colony for each test, since JUnit by default creates a new test-class
     * instance per test method.
     */
    private final Town town = new Town("plains");

    @AfterEach
    void close() {
        // Restores every config value changed through town.set and reinstates the client's board
        // handler; without it, settings such as BOARD_QUEST_CHANCE would leak into later tests.
        town.close();
    }

    /** Replaces the colony's quests, as a saved world would load them. */
    private void post(Quest... quests) {
        // Each quest goes through save and then the book's load under TAG_QUESTS, so the ids given
        // here are the ones turn-ins must name.
        ListTag list = new ListTag();
        for (Quest quest : quests) list.add(quest.save(town.level.registryAccess()));
        CompoundTag tag = new CompoundTag();
        tag.put(QuestBook.TAG_QUESTS, list);
        ColonyQuests.get(town.level).book(town.colony.getID()).load(tag, town.level.registryAccess());
    }

    /**
     * The definition id is mass: followed by the kind's serialized name. Stamina is the default
     * skill, and chooseSkill lets the turn-in's skill index replace it, as the slay test shows.
     */
    private static Quest quest(int id, Quest.Kind kind, CitizenData poster, ItemStack wanted, String entity, int target,
            ItemStack reward, boolean chooseSkill) {
        return new Quest(id, ResourceLocation.fromNamespaceAndPath("mass", kind.getSerializedName()), 0, kind,
                poster.getId(), wanted, entity, target, 0, reward, Skill.Stamina, chooseSkill, 1_000_000L);
    }

    /**
     * Sets the client player before sending, so the server handler treats this player as the
     * sender; skill is a Skill ordinal, and tests pass -1 when they choose none.
     */
    private void turnIn(ServerPlayer player, int quest, int skill) {
        PacketDistributor.setClientPlayer(player);
        PacketDistributor.sendToServer(new TurnInQuestPayload(town.board, quest, skill));
    }

    private void kill(EntityType<LivingEntity> type, BlockPos at, ServerPlayer killer) {
        // The mob is placed in the level before it is hurt, so the kill happens there; the attack
        // source names the killer, and 100 damage is more than a zombie's or skeleton's health.
        LivingEntity mob = type.create(town.level);
        mob.setPos(at.getX(), at.getY(), at.getZ());
        town.level.addFreshEntity(mob);
        mob.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, killer), 100);
    }

    /**
     * Opens the board as the owner, so each call appends a fresh snapshot, and returns the poster
     * id of each open quest in snapshot order.
     */
    private List<Integer> posters() {
        List<Integer> posters = new ArrayList<>();
        for (QuestEntry quest : town.open(town.owner).quests()) posters.add(quest.posterId());
        return posters;
    }

    @Test
    void tickerPostsAQuestThatTheRightClickShows() {
        // A chance of 1.0 makes every roll post, so the outcome doesn't depend on randomness.
        town.set(BridgeConfig.BOARD_QUEST_CHANCE, 1.0);
        CitizenData ann = town.citizen("Ann Smith");
        // After 41 ticks, exactly one quest has been posted, by the only citizen.
        town.host.tick(41);

        BoardSnapshot snapshot = town.open(town.player("Pat"));
        assertEquals(town.colony.getName(), snapshot.colony().getString());
        assertEquals(1, snapshot.quests().size());
        QuestEntry quest = snapshot.quests().get(0);
        assertEquals(ann.getId(), quest.posterId());
        assertEquals("Ann Smith", quest.posterName());
        // The title is a translation key, so the test checks its prefix rather than text.
        assertTrue(key(quest.title()).startsWith("mass.quest.title."), key(quest.title()));
        long lifetime = BridgeConfig.BOARD_QUEST_LIFETIME_TICKS.get();
        // A quest posted during those 41 ticks has more than lifetime − 41 ticks left and no more
        // than the full lifetime; with a lifetime of 24000 the accepted range is 23960 to 24000.
        assertTrue(quest.ticksLeft() > lifetime - 41 && quest.ticksLeft() <= lifetime, "ticks left " + quest.ticksLeft());
    }

    @Test
    void snapshotSaysWhyTheBoardIsEmpty() {
        town.citizen("Ann");
        town.set(BridgeConfig.BOARD_QUEST_CHANCE, 1.0);
        // The board is disabled after the chance is set, to show that disabling wins: the snapshot
        // carries the disabled key and hides the quests, the embassy and the trade.
        town.set(BridgeConfig.BOARD_ENABLED, false);
        town.host.tick(41);
        BoardSnapshot off = town.open(town.owner);
        assertEquals("mass.board.disabled", key(off.problem()));
        assertTrue(off.quests().isEmpty() && !off.embassy().shown() && !off.trade().shown());
        town.set(BridgeConfig.BOARD_ENABLED, true);
        // Re-enabling posts nothing on its own, and the ticks that ran while the board was off
        // left no quest.
        assertTrue(town.open(town.owner).quests().isEmpty(), "nothing was posted while it was off");

        // A copy of the board block far from the colony, opened by a player standing beside it,
        // answers with the no-colony problem.
        BlockPos wild = new BlockPos(5000, 64, 0);
        town.level.setBlockAndUpdate(wild, town.level.getBlockState(town.board));
        ServerPlayer hiker = town.player("Hiker");
        hiker.setPos(5001, 64, 0);
        town.level.getBlockState(wild).useWithoutItem(town.level, hiker, new BlockHitResult(wild.getCenter(), Direction.UP, wild, false));
        // last() is used because the click went through the block state directly rather than
        // through open.
        assertEquals("mass.board.nocolony", key(town.last().problem()));
    }

    @Test
    void rollPostsOneQuestPerGrownPosterUpToTheCapFromDefinitionsTheirJobAllows() {
        town.set(BridgeConfig.BOARD_QUEST_CHANCE, 1.0);
        // Rolls every 20 ticks, with at most 2 open quests.
        town.set(BridgeConfig.BOARD_ROLL_INTERVAL_TICKS, 20);
        town.set(BridgeConfig.BOARD_MAX_QUESTS, 2);
        CitizenData child = town.citizen("Kid");
        // The child must never post, and the builder's job limits which definitions it can draw.
        child.setChild(true);
        CitizenData builder = town.citizen("Bea Builder");
        builder.setJob(new JobBuilder(builder));
        // Kid, Bea and 29 adults make 31 citizens, of whom 30 are grown.
        for (int i = 1; i < 30; i++) town.citizen("Adult " + i);

        // Several rolls with 30 eligible posters still leave only the cap of 2 posted.
        town.host.tick(41 + 20 * 3);
        assertEquals(2, posters().size());

        // With the cap at 32, the 30 grown citizens become the limit: 32 more rolls give 30
        // quests.
        town.set(BridgeConfig.BOARD_MAX_QUESTS, 32);
        town.host.tick(20 * 32);
        List<QuestEntry> quests = town.open(town.owner).quests();
        assertEquals(30, quests.size());
        // The number of distinct posters equals the number of quests, so no citizen holds two.
        assertEquals(30, quests.stream().map(QuestEntry::posterId).distinct().count());
        assertFalse(quests.stream().anyMatch(q -> q.posterId() == child.getId()));
        // Jobless posters never ask for the builder's logs; the builder's quest trains a builder's skill.
        assertFalse(quests.stream().anyMatch(q -> q.posterId() != builder.getId() && key(q.title()).equals("mass.quest.title.logs")));
        String trains = quests.stream().filter(q -> q.posterId() == builder.getId()).findFirst().orElseThrow().skillName();
        // The builder's quest must train one of these two skills.
        assertTrue(List.of("Adaptability", "Athletics").contains(trains), trains);
    }

    @Test
    void questsLapseAtTheirExpiryOrWithTheirPoster() {
        town.set(BridgeConfig.BOARD_QUEST_CHANCE, 1.0);
        town.set(BridgeConfig.BOARD_ROLL_INTERVAL_TICKS, 20);
        // The lifetime is set to 1200 ticks.
        town.set(BridgeConfig.BOARD_QUEST_LIFETIME_TICKS, 1200);
        CitizenData ann = town.citizen("Ann");
        CitizenData bob = town.citizen("Bob");
        // Both citizens post within the first roll window plus one interval.
        town.host.tick(41 + 20);
        assertEquals(2, posters().size());

        // A chance of 0 stops new posts, so any later drop comes only from a quest lapsing or its
        // poster leaving.
        town.set(BridgeConfig.BOARD_QUEST_CHANCE, 0.0);
        // Removing Bob drops his quest by the next roll, 20 ticks later.
        town.colony.getCitizenManager().removeCivilian(bob);
        town.host.tick(20);
        assertEquals(List.of(ann.getId()), posters());

        // ticksLeft is read from the snapshot posters() just sent. Ticking left − 20 stops about
        // 20 ticks short of expiry, and 40 more pass it, so the quest lapses inside that window.
        long left = town.last().quests().get(0).ticksLeft();
        town.host.tick((int) left - 20);
        assertEquals(1, posters().size());
        town.host.tick(40);
        assertEquals(List.of(), posters());
    }

    @Test
    void deliverTurnInTakesTheItemsPaysTrainsThePosterAndPleasesTheHomeFaction() {
        // A level 3 town hall and a gatehouse meet diplomacy's default gate, so the turn-in can
        // credit the faction.
        Town.qualify(town.colony);
        CitizenData ann = town.citizen("Ann");
        // Wants 6 bread and pays 2 emeralds; Stamina is the trained skill.
        post(quest(1, Quest.Kind.DELIVER, ann, new ItemStack(Items.BREAD, 6), "", 6, new ItemStack(Items.EMERALD, 2), false));
        ServerPlayer player = town.player("Pat");
        // 10 bread covers the 6 wanted, so the snapshot marks the quest ready.
        player.getInventory().add(new ItemStack(Items.BREAD, 10));
        assertTrue(town.open(player).quests().get(0).ready());

        // Mana is passed, but the quest offers no choice, so Stamina rises from 1 to 2 and Mana
        // stays at 1; the player keeps 10 − 6 = 4 bread.
        turnIn(player, 1, Skill.Mana.ordinal());
        assertEquals(4, count(player, Items.BREAD));
        assertEquals(2, count(player, Items.EMERALD));
        assertEquals(2, ann.getCitizenSkillHandler().getLevel(Skill.Stamina));
        assertEquals(1, ann.getCitizenSkillHandler().getLevel(Skill.Mana));
        assertEquals(List.of("mass.quest.done"), keys(player));
        assertTrue(town.last().quests().isEmpty());
        // The Town was built in "plains", and one turn-in gives the mass:plains faction 5
        // notoriety.
        assertEquals(5, town.ledger().notoriety(ResourceLocation.fromNamespaceAndPath("mass", "plains")));

        ServerPlayer late = town.player("Late");
        // A fresh player avoids any cooldown, so the answer shows the quest is gone after the
        // first turn-in.
        turnIn(late, 1, -1);
        assertEquals(List.of("mass.quest.gone"), keys(late));
    }

    @Test
    void refusalsAnswerWithTheirMessagesAndTakeNothing() {
        CitizenData ann = town.citizen("Ann");
        CitizenData bob = town.citizen("Bob");
        post(quest(1, Quest.Kind.DELIVER, ann, new ItemStack(Items.BREAD, 6), "", 6, ItemStack.EMPTY, false),
                quest(2, Quest.Kind.VISIT, bob, ItemStack.EMPTY, "", 1, ItemStack.EMPTY, false));
        // Short holds 3 of the 6 bread, so the quest is not ready, and after the refusal all 3 are
        // still held.
        ServerPlayer shy = town.player("Short");
        shy.getInventory().add(new ItemStack(Items.BREAD, 3));
        assertFalse(town.open(shy).quests().get(0).ready());
        turnIn(shy, 1, -1);
        assertEquals(List.of("mass.quest.notready"), keys(shy));
        assertEquals(3, count(shy, Items.BREAD));

        int answers = town.received.size();
        turnIn(shy, 99, -1); // within the cooldown: ignored
        // Still only the one notready message and no extra snapshot for the ignored turn-in.
        assertEquals(1, shy.getMessages().size());
        assertEquals(answers, town.received.size());

        ServerPlayer other = town.player("Other");
        // A visit quest can't be turned in before its poster has been talked to.
        turnIn(other, 2, -1);
        assertEquals(List.of("mass.quest.notready"), keys(other));

        // With Bob removed, his quest answers postergone, and one quest is still listed
        // afterwards.
        town.colony.getCitizenManager().removeCivilian(bob);
        ServerPlayer third = town.player("Third");
        turnIn(third, 2, -1);
        assertEquals(List.of("mass.quest.postergone"), keys(third));
        assertEquals(1, town.last().quests().size());

        ServerPlayer far = town.player("Far");
        // At x = 30 the turn-in gets neither a message nor a snapshot, and opening the board
        // reports the unloaded problem.
        far.setPos(30, 64, 0);
        answers = town.received.size();
        turnIn(far, 1, -1);
        assertEquals(List.of(), keys(far));
        assertEquals(answers, town.received.size());
        assertEquals("mass.board.unloaded", key(town.open(far).problem()));
    }

    @Test
    void slayQuestCountsPlayerKillsInTheColonyAndPaysTheChosenSkill() {
        CitizenData ann = town.citizen("Ann");
        // Needs 2 zombie kills and lets the turn-in pick the skill.
        post(quest(1, Quest.Kind.SLAY, ann, ItemStack.EMPTY, "minecraft:zombie", 2, new ItemStack(Items.IRON_INGOT, 3), true));
        ServerPlayer hunter = town.player("Hunter");
        BlockPos inside = new BlockPos(5, 64, 5);
        kill(EntityType.ZOMBIE, inside, hunter);
        // Only the first kill counts: this zombie dies 1000 blocks away, the next is a skeleton,
        // and the wild zombie has no killer and never enters the level.
        kill(EntityType.ZOMBIE, new BlockPos(1000, 64, 1000), hunter);
        kill(EntityType.SKELETON, inside, hunter);
        LivingEntity wild = EntityType.ZOMBIE.create(town.level);
        wild.setPos(5, 64, 5);
        wild.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, null), 100);
        assertEquals(1, town.open(hunter).quests().get(0).progress());

        kill(EntityType.ZOMBIE, inside, hunter);
        assertTrue(town.open(hunter).quests().get(0).ready());
        // chooseSkill is set, so Mana rises to 2 and Stamina stays at 1, the reverse of the
        // deliver test.
        turnIn(hunter, 1, Skill.Mana.ordinal());
        assertEquals(2, ann.getCitizenSkillHandler().getLevel(Skill.Mana));
        assertEquals(1, ann.getCitizenSkillHandler().getLevel(Skill.Stamina));
        assertEquals(3, count(hunter, Items.IRON_INGOT));
    }

    @Test
    void visitQuestIsDoneByTalkingToThePosterWithTheMainHand() {
        CitizenData ann = town.citizen("Ann");
        CitizenData bob = town.citizen("Bob");
        post(quest(1, Quest.Kind.VISIT, ann, ItemStack.EMPTY, "", 1, new ItemStack(Items.BREAD, 2), false));
        ServerPlayer player = town.player("Pat");
        // Talking to the wrong citizen, or to Ann with the off hand, leaves the quest not ready.
        player.interactOn(bob.getEntity().orElseThrow(), InteractionHand.MAIN_HAND);
        player.interactOn(ann.getEntity().orElseThrow(), InteractionHand.OFF_HAND);
        assertFalse(town.open(player).quests().get(0).ready());

        player.interactOn(ann.getEntity().orElseThrow(), InteractionHand.MAIN_HAND);
        assertTrue(town.open(player).quests().get(0).ready());
        turnIn(player, 1, -1);
        assertEquals(2, count(player, Items.BREAD));
        assertEquals(2, ann.getCitizenSkillHandler().getLevel(Skill.Stamina));
    }

    @Test
    void recruitChargesTheCostAndTurnsTheVisitorIntoACitizen() {
        VisitorData vera = town.colony.getVisitorManager().createAndRegisterCivilianData();
        vera.setName("Vera Vane");
        vera.setSaturation(10);
        // Vera costs 3 emeralds; Hugo has no cost set and is affordable with 2.
        vera.setRecruitCost(new ItemStack(Items.EMERALD, 3));
        VisitorData hugo = town.colony.getVisitorManager().createAndRegisterCivilianData();
        hugo.setSaturation(5);
        ServerPlayer poor = town.player("Poor");
        poor.getInventory().add(new ItemStack(Items.EMERALD, 2));
        List<VisitorEntry> visitors = town.open(poor).visitors();
        // Hugo is listed before Vera, although he was created after her.
        assertEquals(List.of(hugo.getId(), vera.getId()), visitors.stream().map(VisitorEntry::id).toList());
        assertEquals(12_500, visitors.get(0).ticksLeft());
        assertTrue(visitors.get(0).canAfford());
        assertFalse(visitors.get(1).canAfford());
        // Poor, the current client player, can't afford Vera: the 2 emeralds stay and both
        // visitors remain.
        PacketDistributor.sendToServer(new RecruitPayload(town.board, vera.getId()));
        assertEquals(2, count(poor, Items.EMERALD));
        assertEquals(2, town.last().visitors().size());

        ServerPlayer rich = town.player("Rich");
        rich.getInventory().add(new ItemStack(Items.EMERALD, 5));
        // player() made Rich the client player, so Rich pays 3 of 5 emeralds and Vera becomes a
        // citizen.
        PacketDistributor.sendToServer(new RecruitPayload(town.board, vera.getId()));
        assertEquals(2, count(rich, Items.EMERALD));
        assertEquals(List.of(hugo.getId()), town.last().visitors().stream().map(VisitorEntry::id).toList());
        assertTrue(town.colony.getCitizenManager().getCitizens().stream().anyMatch(c -> c.getName().equals("Vera Vane")));

        ServerPlayer late = town.player("Late");
        // Vera is no longer a visitor, so the recruit answers gone; once recruiting is switched
        // off, the same request answers recruit.off, so that check comes first.
        PacketDistributor.sendToServer(new RecruitPayload(town.board, vera.getId()));
        assertEquals(List.of("mass.board.gone"), keys(late));
        town.set(BridgeConfig.BOARD_RECRUIT, false);
        ServerPlayer off = town.player("Off");
        PacketDistributor.sendToServer(new RecruitPayload(town.board, vera.getId()));
        assertEquals(List.of("mass.board.recruit.off"), keys(off));
    }
}
