/*
 * Each test moves a fresh town on with tickTo and checks what the diplomacy pass did to the town's
 * ledger, its colony and its owner's messages. The asserts show a pass at ticks 200, 400 and 600,
 * none at 410, so a config value set between calls takes effect on the next pass. Notoriety set
 * straight on the ledger is read back at once by tier(), while recordedTier, buffs, announcements
 * and payouts change only when a pass runs. JUnit builds a new instance for every test method, so
 * no test sees another's town or ledger.
 */
package ca.syvovan.mass.diplomacy;

import static ca.syvovan.mass.board.Town.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.board.Town;
import ca.syvovan.mass.diplomacy.alliance.AllianceBuff;
import ca.syvovan.mass.diplomacy.alliance.AllianceTier;
import ca.syvovan.mass.diplomacy.trade.ContractEntry;
import ca.syvovan.mass.diplomacy.trade.TradeBook;
import ca.syvovan.mass.diplomacy.trade.TradeView;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.colonyEvents.EventStatus;
import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.research.util.ResearchConstants;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingTownHall;
import com.minecolonies.core.colony.events.raid.RaidEvent;
import com.minecolonies.core.research.GlobalResearch;
import com.minecolonies.core.research.GlobalResearchEffect;
import com.minecolonies.core.research.GlobalResearchTree;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 6: the diplomacy pass on level ticks, and the rules its sources, tiers, buffs and contracts follow. */
class DiplomacyTickerTest {
    /**
     * Faction ids in the mass namespace, used as ledger keys; DAY is one Minecraft day in ticks.
     */
    static final ResourceLocation FOREST = id("forest"), DESERT = id("desert"), TUNDRA = id("tundra");
    static final int DAY = 24_000;

    /**
     * A town in snowy plains, whose home faction the first test asserts is TUNDRA.
     */
    private final Town town = new Town("snowy_plains");
    private final DiplomacyLedger ledger = town.ledger();

    @AfterEach
    void close() {
        // Runs after every test, so each test's town is released even when an assert fails.
        town.close();
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mass", path);
    }

    /**
     * Counts mercenaries across the whole level, not only near the colony, so any spawn at all
     * shows up.
     */
    private long mercenaries() {
        return StreamSupport.stream(town.level.getAllEntities().spliterator(), false)
                .filter(e -> e.getType() == ModEntities.MERCENARY).count();
    }

    @Test
    void passRefreshesTheColonyRegistersItAtTheGateAndPostsWorkOrders() {
        BuildingTownHall hall = town.townHall(3);
        // The first pass records the hall level and home, but without a gatehouse the colony is
        // not registered.
        town.tickTo(200);
        assertEquals(3, ledger.townHallLevel());
        assertEquals(TUNDRA, ledger.home());
        assertFalse(ledger.registered(), "no gatehouse yet");

        Town.gatehouse(town.colony);
        // With auto-registration off, the next pass finds that the colony qualifies but leaves it
        // unregistered.
        town.set(DiplomacyConfig.AUTO_REGISTER, false);
        town.tickTo(400);
        assertTrue(ledger.qualifies());
        assertFalse(ledger.registered());

        town.set(DiplomacyConfig.AUTO_REGISTER, true);
        // Ten ticks after the 400 pass no new pass has run, so the switch back on waits until 600.
        town.tickTo(410);
        assertFalse(ledger.registered(), "only every tickIntervalTicks");
        town.tickTo(600);
        assertTrue(ledger.registered());
        assertEquals(List.of("mass.diplomacy.registered"), keys(town.owner));

        assertEquals(0, ledger.embassy().size(), "the first roll came before the gate");
        // The roll at 200 came before registration and found nothing; the next roll, one interval
        // later, adds one embassy.
        town.tickTo(200 + DiplomacyConfig.EMBASSY_ROLL_INTERVAL_TICKS.get());
        assertEquals(1, ledger.embassy().size());
        // Dropping the hall to level 2 makes the colony stop qualifying at the next pass, as at
        // the start.
        hall.setBuildingLevel(2);
        town.tickTo(3000);
        assertEquals(2, ledger.townHallLevel());
        assertFalse(ledger.qualifies());
    }

    @Test
    void homeIsTheHighestPriorityEnabledFactionClaimingTheBiome() {
        try (Town hills = new Town("windswept_forest")) {
            // Binding these three tags to the windswept biome makes the forest, jungle and ocean
            // factions claim it too, besides the mountain faction that already wins.
            for (String tag : List.of("is_forest", "is_jungle", "is_ocean"))
                Town.BIOMES.bindTag(TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(tag)),
                        List.of(hills.level.getBiome(hills.board).value()));
            hills.tickTo(200);
            assertEquals(id("mountain"), hills.ledger().home());
            // Disabled factions are given as id strings, the form the config list holds.
            hills.set(DiplomacyConfig.DISABLED_FACTIONS, List.of("mass:mountain"));
            hills.tickTo(400);
            assertEquals(FOREST, hills.ledger().home(), "forest, jungle and ocean tie at 10; the first loaded wins");
        }
    }

    @Test
    void decayComesFirstThenTheDailyAndNeighbourDrips() {
        // Two days pass between the first pass and the last, so decay takes 6 from every faction.
        town.set(DiplomacyConfig.DECAY_PER_DAY, 3);
        Town.qualify(town.colony);
        // The neighbour sits 300 blocks away and the stranger 3000; both qualify, so only distance
        // separates them.
        Colony neighbour = (Colony) IColonyManager.getInstance().createColony(town.level, new BlockPos(300, 64, 0), null, "Next", "pack");
        Town.qualify(neighbour);
        Colony stranger = (Colony) IColonyManager.getInstance().createColony(town.level, new BlockPos(3000, 64, 0), null, "Far", "pack");
        Town.qualify(stranger);
        ledger.set(FOREST, 100);
        // Desert starts below two days of decay: 4 - 6 floors at 0 and then gets the drip of 10;
        // were the drip first, it would end at 4 + 10 - 6 = 8.
        ledger.set(DESERT, 4);

        town.tickTo(DAY);
        assertEquals(100, ledger.notoriety(FOREST), "the first pass only starts the clock");
        town.tickTo(3 * DAY);
        assertEquals(100 - 6 + 10, ledger.notoriety(FOREST));
        assertEquals(10, ledger.notoriety(DESERT), "decay took it to nothing before the drip");
        // Tundra, the home, starts at 0 and ends with the drip of 10 plus 20 vouched by the near
        // neighbour.
        assertEquals(10 + 20, ledger.notoriety(TUNDRA), "the near neighbour's home vouches, the far one does not");
    }

    @Test
    void aRaidHeldOffPaysFactionsAtTheMinimumTierOnce() {
        Town.qualify(town.colony);
        ledger.set(FOREST, 300);
        ledger.set(DESERT, 100);
        RaidEvent raid = new RaidEvent(7);
        town.colony.getEventManager().addEvent(raid);
        // The pass at 200 sees the raid live; removing it afterwards makes the pass at 400 find it
        // held off.
        town.tickTo(200);
        town.colony.getEventManager().removeEvent(7);
        // The multiplier is set after the raid but before the paying pass, and forest gains 60 in
        // all.
        town.set(DiplomacyConfig.NOTORIETY_MULTIPLIER, 1.5);
        town.tickTo(400);
        assertEquals(360, ledger.notoriety(FOREST));
        // Desert at 100 sits below the minimum tier for the payout, so it gets nothing.
        assertEquals(100, ledger.notoriety(DESERT));
        assertTrue(keys(town.owner).contains("mass.diplomacy.source.raid"));
        town.tickTo(600);
        // The pass at 600 pays nothing more, so each raid pays once.
        assertEquals(360, ledger.notoriety(FOREST));
    }

    @Test
    void tiersFollowTheThresholdsAndEachChangeIsAnnouncedOnce() {
        Town.qualify(town.colony);
        // With these thresholds 100 to 499 is FRIENDLY, 500 to 1999 ALLIED and 2000 or more SWORN.
        town.set(DiplomacyConfig.TIER_THRESHOLDS, List.of(100, 500, 2000));
        ledger.set(FOREST, 99);
        assertEquals(AllianceTier.NEUTRAL, ledger.tier(FOREST));
        ledger.set(FOREST, 500);
        assertEquals(AllianceTier.ALLIED, ledger.tier(FOREST));
        ledger.set(FOREST, 2000);
        assertEquals(AllianceTier.SWORN, ledger.tier(FOREST));

        // The pass at 200 announces the rise from NEUTRAL; the pass at 400 sees no change and says
        // nothing.
        town.tickTo(200);
        town.tickTo(400);
        // Dropping to 499, one below ALLIED, gives one "down" line at 600, and the tier recorded
        // becomes FRIENDLY.
        ledger.set(FOREST, 499);
        town.tickTo(600);
        List<String> tierLines = keys(town.owner).stream().filter(k -> k.startsWith("mass.alliance.tier.")).toList();
        assertEquals(List.of("mass.alliance.tier.up", "mass.alliance.tier.down"), tierLines);
        assertEquals(AllianceTier.FRIENDLY, ledger.recordedTier(FOREST));
    }

    @Test
    void researchBuffsRideOnTheResearchBaselineAndLapseBackToIt() {
        Town.qualify(town.colony);
        ResourceLocation research = id("test_sturdy_tools");
        // A research finished for the colony gives a 0.1 block break speed baseline, which the
        // buff adds to.
        GlobalResearchTree.INSTANCE.addResearch(new GlobalResearch(research, id("test_branch"), 1)
                .addEffect(new GlobalResearchEffect(ResearchConstants.BLOCK_BREAK_SPEED, 0.1)));
        town.colony.getResearchManager().getResearchTree().finishResearch(research);
        var effects = town.colony.getResearchManager().getResearchEffects();
        effects.setEffectStrength(ResearchConstants.BLOCK_BREAK_SPEED, 0.1);

        // 249 grants no buff; 250 gives forest block break speed a further 0.25, so 0.1 becomes
        // 0.35.
        ledger.set(FOREST, 249);
        town.tickTo(200);
        assertEquals(0.1, effects.getEffectStrength(ResearchConstants.BLOCK_BREAK_SPEED), 1e-9);
        assertTrue(ledger.activeBuffs().isEmpty());

        ledger.set(FOREST, 250);
        town.tickTo(400);
        assertEquals(0.35, effects.getEffectStrength(ResearchConstants.BLOCK_BREAK_SPEED), 1e-9);
        assertTrue(ledger.active(AllianceBuff.BLOCK_BREAK_SPEED));
        assertTrue(ledger.active(AllianceBuff.SATURATION), "any faction grants it");
        assertFalse(ledger.active(AllianceBuff.FARMING), "only plains and swamp grant it");
        town.tickTo(600);
        // A later pass leaves 0.35 rather than adding 0.25 again, so the buff is applied once on
        // top of the baseline.
        assertEquals(0.35, effects.getEffectStrength(ResearchConstants.BLOCK_BREAK_SPEED), 1e-9);

        // Disabling forest removes every buff, saturation too, and the strength returns to the
        // research baseline.
        town.set(DiplomacyConfig.DISABLED_FACTIONS, List.of(FOREST.toString()));
        town.tickTo(800);
        assertEquals(0.1, effects.getEffectStrength(ResearchConstants.BLOCK_BREAK_SPEED), 1e-9);
        assertTrue(ledger.activeBuffs().isEmpty());
    }

    /** A furnace part-way through cooking. */
    static final class Furnace extends AbstractFurnaceBlockEntity {
        /**
         * Builds the block entity with a null type and an air state, set cooking with a total time
         * of 200.
         */
        Furnace(BlockPos pos, int lit, int progress) {
            super(null, pos, Blocks.AIR.defaultBlockState());
            litTime = lit;
            cookingProgress = progress;
            cookingTotalTime = 200;
        }

        /**
         * Exposes the protected cookingProgress so the test can read it.
         */
        int progress() {
            return cookingProgress;
        }
    }

    @Test
    void smeltingBuffSpeedsLitFurnacesOfTheColonyUpToTheLastTick() {
        Town.qualify(town.colony);
        // Null if the town hall is not a BuildingTownHall, in which case registerModule below
        // throws.
        BuildingTownHall hall = town.colony.getServerBuildingManager().getTownHall() instanceof BuildingTownHall h ? h : null;
        // Four furnaces: lit and cooking, unlit, lit at 197 of 200, and lit but never added to the
        // hall's furnace module.
        Furnace cooking = new Furnace(new BlockPos(12, 64, 12), 100, 10);
        Furnace cold = new Furnace(new BlockPos(13, 64, 12), 0, 10);
        Furnace nearlyDone = new Furnace(new BlockPos(14, 64, 12), 100, 197);
        Furnace unclaimed = new Furnace(new BlockPos(15, 64, 12), 100, 10);
        for (Furnace furnace : List.of(cooking, cold, nearlyDone, unclaimed)) town.level.setBlockEntity(furnace);
        var module = hall.registerModule(BuildingModules.FURNACE);
        for (Furnace furnace : List.of(cooking, cold, nearlyDone)) module.addFurnace(furnace.getBlockPos());

        // Desert at 999 gives no smelting buff and cooking stays at 10; 1000 turns it on.
        ledger.set(DESERT, 999);
        town.tickTo(200);
        assertEquals(10, cooking.progress());
        ledger.set(DESERT, 1000);
        town.tickTo(400);
        // Over four host ticks the lit, claimed furnace goes from 10 to 15, the unlit and
        // unclaimed ones stay at 10, and the one at 197 stops at 199, one short of its total of
        // 200.
        town.host.tick(4);
        assertEquals(15, cooking.progress());
        assertEquals(10, cold.progress());
        assertEquals(199, nearlyDone.progress());
        assertEquals(10, unclaimed.progress());

        // Once desert drops to 0 and a pass runs, further ticks no longer speed the furnace.
        ledger.set(DESERT, 0);
        town.tickTo(600);
        town.host.tick(4);
        assertEquals(15, cooking.progress());
    }

    @Test
    void coldImmunityThawsAndShieldsTheColonyCitizens() {
        Town.qualify(town.colony);
        CitizenData ann = town.citizen("Ann");
        LivingEntity body = ann.getEntity().orElseThrow();
        // Without the buff the pass leaves freezing as it is and freeze damage lands.
        body.setTicksFrozen(50);
        town.tickTo(200);
        assertEquals(50, body.getTicksFrozen());
        assertTrue(body.hurt(new DamageSource(DamageTypes.FREEZE, null), 1));

        ledger.set(TUNDRA, 250);
        town.tickTo(400);
        // One host tick after the pass that turns on the buff clears the freezing.
        town.host.tick();
        assertEquals(0, body.getTicksFrozen());
        float health = body.getHealth();
        assertFalse(body.hurt(new DamageSource(DamageTypes.FREEZE, null), 1));
        // Only freeze damage is refused; a player attack still takes one point of health.
        assertTrue(body.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, null), 1));
        assertEquals(health - 1, body.getHealth());
    }

    @Test
    void reinforcementsMeetEachLiveRaidOnce() {
        Town.qualify(town.colony);
        // Forest at 3000 turns on reinforcements, but a raid still WAITING brings no mercenaries.
        ledger.set(FOREST, 3000);
        RaidEvent waiting = new RaidEvent(1);
        waiting.setStatus(EventStatus.WAITING);
        town.colony.getEventManager().addEvent(waiting);
        town.tickTo(200);
        assertTrue(ledger.active(AllianceBuff.REINFORCEMENTS));
        assertEquals(0, mercenaries());

        RaidEvent raid = new RaidEvent(2);
        raid.setStatus(EventStatus.PROGRESSING);
        town.colony.getEventManager().addEvent(raid);
        // A PROGRESSING raid brings five mercenaries and one message; the pass at 600 sends no
        // more for the same raid.
        town.tickTo(400);
        assertEquals(5, mercenaries());
        assertTrue(keys(town.owner).contains("mass.alliance.reinforcements.raid"));
        town.tickTo(600);
        assertEquals(5, mercenaries());
    }

    private String result() {
        // Reads the desert glass contract's last result as a message key; throws if the contract
        // is not listed.
        return TradeView.snapshot(town.level, town.colony, town.level.getGameTime()).contracts().stream()
                .filter(entry -> entry.id().equals("mass:desert_glass")).findFirst()
                .map(ContractEntry::lastResult).map(Town::key).orElseThrow();
    }

    @Test
    void contractRunsShipStockForImportsAndChargeUpkeep() {
        Town.qualify(town.colony);
        // A trade interval multiplier of 0.01 makes a run due at each pass, as the result changes
        // from one pass to the next.
        town.set(DiplomacyConfig.TRADE_INTERVAL_MULTIPLIER, 0.01);
        ledger.set(DESERT, 1000);
        // Activation succeeds at time 0 with desert at 1000.
        assertEquals(TradeBook.Toggle.DONE, ledger.trade().activate(id("desert_glass"), ledger, 0));
        town.tickTo(200);
        assertEquals("mass.trade.result.no_warehouse", result());

        AbstractTileEntityRack rack = town.warehouse();
        rack.getInventory().insertItem(0, new ItemStack(Items.OAK_LOG, 10), false);
        town.tickTo(400);
        // Ten logs are too few for a run, so it reports a shortfall.
        assertEquals("mass.trade.result.short", result());

        // With 40 logs and every other rack slot full of cobblestone there is no room for the
        // glass, so nothing is taken and notoriety does not change.
        rack.getInventory().insertItem(0, new ItemStack(Items.OAK_LOG, 30), false);
        for (int slot = 1; slot < rack.getInventory().getSlots(); slot++) {
            rack.getInventory().insertItem(slot, new ItemStack(Items.COBBLESTONE, 64), false);
        }
        town.tickTo(600);
        assertEquals("mass.trade.result.no_space", result());
        assertEquals(40, Town.count(rack, Items.OAK_LOG));
        assertEquals(1000, ledger.notoriety(DESERT));

        for (int slot = 1; slot < rack.getInventory().getSlots(); slot++) rack.getInventory().extractItem(slot, 64, false);
        town.tickTo(800);
        // The run takes 32 logs, leaving 8, puts in 32 glass, pays 4 notoriety and charges 5
        // upkeep, so desert ends at 999.
        assertEquals("mass.trade.result.ran", result());
        assertEquals(8, Town.count(rack, Items.OAK_LOG));
        assertEquals(32, Town.count(rack, Items.GLASS));
        assertEquals(1000 + 4 - 5, ledger.notoriety(DESERT));
        assertEquals(1, town.colony.getStatisticsManager().getStatTotal("mass:trade_runs"));

        town.tickTo(1000);
        // At 999, below the 1000 it had at activation, the next pass reports the tier lost and
        // ships nothing.
        assertEquals("mass.trade.result.tier_lost", result());
        assertEquals(8, Town.count(rack, Items.OAK_LOG));
    }
}
