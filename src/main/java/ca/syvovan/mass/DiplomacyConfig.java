/*
 * Builds one NeoForge server config spec in a static initializer, assigning each public handle
 * while the builder walks nested sections: general, factions, embassy, sources, then alliance with
 * reinforcements and buffs inside it, then trade. The buff section is not written out by hand; it
 * loops over AllianceBuff.values() and stores each buff's three handles as a BuffSpec in BUFFS.
 * The fields hold handles rather than values, so callers read the current setting through get() on
 * each use. Every handle is defined on the builder before SPEC = b.build() runs at the end of the
 * initializer.
 */
package ca.syvovan.mass;

import ca.syvovan.mass.diplomacy.alliance.AllianceBuff;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Factions, notoriety, the embassy, alliance buffs, and trade contracts.
 * The {@link #BUFFS} map is the one exception to "simple defines" — it is
 * built from {@link AllianceBuff#values()}, one config section per buff.
 */
public final class DiplomacyConfig {

    // ---- General ---------------------------------------------------------

    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * Its range of 20 to 24000 ticks runs from one second to one in-game day at 20 ticks per
     * second.
     */
    public static final ModConfigSpec.IntValue TICK_INTERVAL_TICKS;

    /** Town hall level a colony needs before diplomacy exists for it. */
    public static final ModConfigSpec.IntValue TOWN_HALL_LEVEL_GATE;

    /** Also require a built Gatehouse. */
    public static final ModConfigSpec.BooleanValue REQUIRE_GATEHOUSE;

    // ---- Factions --------------------------------------------------------

    public static final ModConfigSpec.BooleanValue NPC_FACTIONS;
    public static final ModConfigSpec.BooleanValue PLAYER_FACTIONS;
    public static final ModConfigSpec.BooleanValue AUTO_REGISTER;

    /** Scales every notoriety gain. */
    public static final ModConfigSpec.DoubleValue NOTORIETY_MULTIPLIER;

    /**
     * Range 1 to 1,000,000, default 10,000, which sits above the default Sworn threshold of 3000
     * in tierThresholds.
     */
    public static final ModConfigSpec.IntValue NOTORIETY_CAP;
    public static final ModConfigSpec.IntValue DECAY_PER_DAY;

    /**
     * The element validator accepts any String, so ids are not checked against the datapack here;
     * an empty list hides nothing.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_FACTIONS;

    // ---- Embassy ---------------------------------------------------------

    public static final ModConfigSpec.BooleanValue EMBASSY_ENABLED;
    /**
     * Bounded 1 to 16, so a colony can always hold at least one open order while the embassy is
     * on.
     */
    public static final ModConfigSpec.IntValue EMBASSY_MAX_OPEN;
    public static final ModConfigSpec.IntValue EMBASSY_ROLL_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue EMBASSY_LIFETIME_TICKS;
    public static final ModConfigSpec.BooleanValue EMBASSY_FILL_FROM_WAREHOUSE;
    public static final ModConfigSpec.BooleanValue EMBASSY_ITEM_REWARDS;
    public static final ModConfigSpec.DoubleValue EMBASSY_NOTORIETY_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue EMBASSY_HOME_BIAS;

    // ---- Alliance --------------------------------------------------------

    public static final ModConfigSpec.BooleanValue ALLIANCE_ENABLED;
    /**
     * Each element must be an Integer of at least 0. Tiers are read by position: with the
     * defaults, index 0 (250) is Friendly, index 1 (1000) is Allied and index 2 (3000) is Sworn.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> TIER_THRESHOLDS;
    public static final ModConfigSpec.BooleanValue ANNOUNCE_TIERS;
    public static final ModConfigSpec.BooleanValue BUFFS_ENABLED;

    /**
     * Automatic and manual reinforcements are separate switches, so either can run without the
     * other; only manual calls have a cooldown.
     */
    public static final ModConfigSpec.BooleanValue REINFORCE_AUTO;
    public static final ModConfigSpec.BooleanValue REINFORCE_MANUAL;
    /**
     * The upper bound of 1,728,000 ticks is 72 in-game days (1,728,000 / 24,000).
     */
    public static final ModConfigSpec.IntValue REINFORCE_COOLDOWN_TICKS;

    // ---- Trade contracts -------------------------------------------------

    public static final ModConfigSpec.BooleanValue TRADE_ENABLED;
    /**
     * Bounded 1 to 32 active contracts per colony.
     */
    public static final ModConfigSpec.IntValue TRADE_MAX_ACTIVE;

    /** Scales every contract's ratio: 2.0 gives twice the imports. */
    public static final ModConfigSpec.DoubleValue TRADE_RATIO_MULTIPLIER;

    /** Scales every contract's interval: 0.5 runs twice as often. */
    public static final ModConfigSpec.DoubleValue TRADE_INTERVAL_MULTIPLIER;

    /**
     * Bounded 1 to 65,536 items, with a default of 256.
     */
    public static final ModConfigSpec.IntValue TRADE_MAX_ITEMS_PER_RUN;
    public static final ModConfigSpec.BooleanValue TRADE_UPKEEP;

    /** A run with less than the full export is skipped rather than shipped short. */
    public static final ModConfigSpec.BooleanValue TRADE_PAUSE_WHEN_SHORT;

    /**
     * Like DISABLED_FACTIONS, this accepts any String without checking it against the datapack's
     * contract ids.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TRADE_DISABLED;

    // ---- Sources ---------------------------------------------------------

    public static final ModConfigSpec.IntValue SOURCE_TRADE_RUN;
    /**
     * This amount goes to every faction at or above SOURCE_RAID_MIN_TIER, so one raid can pay
     * several factions.
     */
    public static final ModConfigSpec.IntValue SOURCE_RAID_DEFENCE;
    /**
     * Range 1 to 3, so a tier of 0 cannot be set, and every raid defence payout needs at least
     * Friendly standing.
     */
    public static final ModConfigSpec.IntValue SOURCE_RAID_MIN_TIER;
    public static final ModConfigSpec.IntValue SOURCE_DAILY_DRIP;
    public static final ModConfigSpec.IntValue SOURCE_NEIGHBOUR_DRIP;
    /**
     * Measured in blocks between town halls, bounded 16 to 100,000.
     */
    public static final ModConfigSpec.IntValue SOURCE_NEIGHBOUR_RADIUS;
    public static final ModConfigSpec.IntValue SOURCE_QUEST_SPILLOVER;
    public static final ModConfigSpec.BooleanValue SOURCE_QUEST_HOME_FALLBACK;

    /**
     * An EnumMap keyed by AllianceBuff and filled by the static initializer with one entry per
     * enum constant. Iteration follows the enum's declaration order.
     */
    public static final Map<AllianceBuff, BuffSpec> BUFFS = new EnumMap<>(AllianceBuff.class);

    /**
     * The finished spec. The mod entry point registers it as a SERVER config under the file name
     * mass-diplomacy-server.toml.
     */
    public static final ModConfigSpec SPEC;

    /**
     * One buff's knobs: the unlocking tier, its strength, and which
     * factions' standing counts.
     */
    public record BuffSpec(
            ModConfigSpec.IntValue tier,
            ModConfigSpec.DoubleValue strength,
            ModConfigSpec.ConfigValue<List<? extends String>> factions) {

        /** Whether the buff can fire at all — tier 0 means off. */
        public boolean enabled() {
            // Reads the live tier on each call. Tiers range 0 to 3, so any of 1, 2 or 3 counts as
            // enabled. It does not read BUFFS_ENABLED or ALLIANCE_ENABLED.
            return tier.get() > 0;
        }
    }

    static {
        // A single builder is shared by every section. push() and pop() calls must pair up, or
        // later keys land under the wrong TOML path.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // A comment() placed before push() documents the section itself, not the next value.
        b.comment("Diplomacy: factions, notoriety, alliances and trade").push("general");

        ENABLED = b
                .comment(
                        "Master switch. When false nothing below ticks, registers, or shows in a GUI;",
                        "saved notoriety is kept and picks up where it was when switched back on.")
                .define("enabled", true);

        TICK_INTERVAL_TICKS = b
                .comment(
                        "Ticks between diplomacy passes over every colony in a level. Each pass reads the",
                        "town hall level and the building list, so this is deliberately slow. 200 = 10 s.")
                .defineInRange("tickIntervalTicks", 200, 20, 24000);

        TOWN_HALL_LEVEL_GATE = b
                .comment("Town hall level a colony needs before diplomacy opens for it.")
                .defineInRange("townHallLevelGate", 3, 1, 5);

        REQUIRE_GATEHOUSE = b
                .comment("Also require a built Gatehouse before diplomacy opens.")
                .define("requireGatehouse", true);

        // Returning to the root here keeps factions a sibling of general. Without this pop, every
        // later key would be nested under general.
        b.pop();

        b.comment("Who a colony can deal with, and how notoriety accrues").push("factions");

        NPC_FACTIONS = b
                .comment("The datapack's NPC factions (Desert, Tundra, Forest, ...) exist and can be dealt with.")
                .define("npcFactions", true);

        PLAYER_FACTIONS = b
                .comment("Real colonies register as factions once they pass the gate.")
                .define("playerFactions", true);

        AUTO_REGISTER = b
                .comment(
                        "Register a colony as a player faction automatically the moment it passes the gate.",
                        "When false an officer runs /mass diplomacy register instead.")
                .define("autoRegisterAtGate", true);

        NOTORIETY_MULTIPLIER = b
                .comment("Scales every notoriety gain from every source. 2.0 doubles progression.")
                .defineInRange("notorietyMultiplier", 1.0, 0.0, 100.0);

        NOTORIETY_CAP = b
                .comment("Most notoriety a colony can hold with any one faction.")
                .defineInRange("notorietyCap", 10_000, 1, 1_000_000);

        DECAY_PER_DAY = b
                .comment("Notoriety lost with every faction per in-game day of inactivity. 0 = never decays.")
                .defineInRange("decayPerDay", 0, 0, 100_000);

        // The supplier of "" gives the element type for new entries, and the validator accepts any
        // String.
        DISABLED_FACTIONS = b
                .comment("Faction ids to hide even though the datapack defines them, e.g. \"mass:ocean\".")
                .defineListAllowEmpty("disabledFactions", List.of(), () -> "", o -> o instanceof String);

        b.pop();

        b.comment("The Embassy: work orders factions post on the bulletin board").push("embassy");

        // The key "enabled" is reused in the general, embassy, alliance and trade sections. The
        // keys stay distinct because of their section paths, e.g. general.enabled versus
        // embassy.enabled.
        EMBASSY_ENABLED = b
                .comment(
                        "Factions post work orders and the board shows an Embassy tab. When false the",
                        "tab is gone and open orders wait, unexpiring, until it is switched back on.")
                .define("enabled", true);

        EMBASSY_MAX_OPEN = b
                .comment("Most work orders one colony has open at once.")
                .defineInRange("maxOpenWorkOrders", 3, 1, 16);

        EMBASSY_ROLL_INTERVAL_TICKS = b
                .comment("Ticks between attempts to post a work order. 2400 = two minutes.")
                .defineInRange("rollIntervalTicks", 2400, 200, 72_000);

        EMBASSY_LIFETIME_TICKS = b
                .comment("How long a work order stays up. 72000 = three in-game days.")
                .defineInRange("workOrderLifetimeTicks", 72_000, 1200, 1_728_000);

        EMBASSY_FILL_FROM_WAREHOUSE = b
                .comment(
                        "Offer a second button that fills the order straight out of the colony warehouse",
                        "instead of the player's inventory.")
                .define("fillFromWarehouse", true);

        EMBASSY_ITEM_REWARDS = b
                .comment("Work orders also pay the item reward their definition rolls. Off = notoriety only.")
                .define("itemRewards", true);

        EMBASSY_NOTORIETY_MULTIPLIER = b
                .comment("Scales the notoriety a work order pays, on top of factions.notorietyMultiplier.")
                .defineInRange("notorietyPerOrderMultiplier", 1.0, 0.0, 100.0);

        EMBASSY_HOME_BIAS = b
                .comment(
                        "How much more often the colony's own home faction posts than any other.",
                        "2.0 = twice its datapack weight. 1.0 = no preference.")
                .defineInRange("homeFactionBias", 2.0, 0.0, 100.0);

        b.pop();

        // Every value in this section is an integer amount of notoriety bounded 0 to 10,000,
        // except raidDefenceMinTier, neighbourRadius and the boolean fallback.
        b.comment(
                        "Where notoriety comes from besides embassy work orders. 0 switches a source off.",
                        "Every one of these passes through factions.notorietyMultiplier.")
                .push("sources");

        SOURCE_TRADE_RUN = b
                .comment("Paid with the contract's faction for every completed trade run, before upkeep.")
                .defineInRange("tradeRun", 4, 0, 10_000);

        SOURCE_RAID_DEFENCE = b
                .comment("Paid with every faction at or above raidDefenceMinTier when a raid ends.")
                .defineInRange("raidDefence", 40, 0, 10_000);

        SOURCE_RAID_MIN_TIER = b
                .comment("Tier a faction must be at to take note of a raid defence: 1 Friendly, 2 Allied, 3 Sworn.")
                .defineInRange("raidDefenceMinTier", 1, 1, 3);

        SOURCE_DAILY_DRIP = b
                .comment("Paid with every faction per in-game day while the colony passes the gate.")
                .defineInRange("dailyDrip", 5, 0, 10_000);

        SOURCE_NEIGHBOUR_DRIP = b
                .comment(
                        "Paid per in-game day with the home faction of every other registered colony",
                        "within neighbourRadius: your neighbours vouch for you with their own people.")
                .defineInRange("neighbourDrip", 10, 0, 10_000);

        SOURCE_NEIGHBOUR_RADIUS = b
                .comment("Blocks between town halls for two colonies to count as neighbours.")
                .defineInRange("neighbourRadius", 500, 16, 100_000);

        SOURCE_QUEST_SPILLOVER = b
                .comment(
                        "Paid when a colonist's bulletin quest is completed, with every faction whose",
                        "'jobs' list names the poster's job (a miner's quest pleases the Mountain Holds).")
                .defineInRange("questSpillover", 5, 0, 10_000);

        SOURCE_QUEST_HOME_FALLBACK = b
                .comment("When no faction claims the job, pay the colony's home faction instead.")
                .define("questSpilloverHomeFallback", true);

        b.pop();

        b.comment("Alliances: tiers of standing and the buffs they grant").push("alliance");

        ALLIANCE_ENABLED = b
                .comment(
                        "Standing is graded into tiers and tiers grant buffs. When false every buff is",
                        "withdrawn on the next pass and the board's Alliance tab disappears.")
                .define("enabled", true);

        // defineList is used here rather than defineListAllowEmpty, while the id lists elsewhere
        // use the AllowEmpty form.
        TIER_THRESHOLDS = b
                .comment("Notoriety needed for Friendly, Allied and Sworn, in that order. Three rising numbers.")
                .defineList("tierThresholds", List.of(250, 1000, 3000), () -> 0, o -> o instanceof Integer i && i >= 0);

        ANNOUNCE_TIERS = b
                .comment("Tell the colony's players in chat when standing with a faction changes tier.")
                .define("announceTierChanges", true);

        BUFFS_ENABLED = b
                .comment("Master switch for every buff below.")
                .define("buffsEnabled", true);

        // Pushed while alliance is still open, so these keys live at alliance.reinforcements.*.
        b.comment("Reinforcements: mercenaries the colony's allies send").push("reinforcements");

        REINFORCE_AUTO = b
                .comment("Send them automatically when a raid begins, once per raid, no cooldown.")
                .define("autoOnRaid", true);

        REINFORCE_MANUAL = b
                .comment("Offer a Call reinforcements button on the board's Alliance tab.")
                .define("manualCall", true);

        REINFORCE_COOLDOWN_TICKS = b
                .comment("Ticks between manual calls. 24000 = one in-game day.")
                .defineInRange("cooldownTicks", 24_000, 0, 1_728_000);

        // Closes reinforcements only, so buffs becomes its sibling inside alliance.
        b.pop();

        b.comment(
                        "Each buff: the tier that unlocks it (1 Friendly, 2 Allied, 3 Sworn, 0 off), its strength,",
                        "and which factions' standing counts (empty = any faction at that tier).")
                .push("buffs");

        // Each pass adds a section alliance.buffs.<buff.name> with its defaults taken from the
        // enum constant. A new AllianceBuff constant therefore gets its config section and BUFFS
        // entry without any change here.
        for (AllianceBuff buff : AllianceBuff.values()) {
            b.comment(buff.comment).push(buff.name);

            // The three define calls run left to right, so the keys are added in the order tier,
            // strength, factions. BuffSpec keeps the handles, so later edits to the file are seen
            // through get().
            BUFFS.put(buff, new BuffSpec(
                    b.defineInRange("tier", buff.defaultTier, 0, 3),
                    b.defineInRange("strength", buff.defaultStrength, 0.0, 1000.0),
                    b.defineListAllowEmpty("factions", buff.defaultFactions, () -> "", o -> o instanceof String)));

            // Closing each buff's section before the next iteration stops the next buff from
            // nesting inside it.
            b.pop();
        }

        // This pop closes buffs, and the next one closes alliance, which returns the builder to
        // the root so that trade is a top-level section.
        b.pop();

        b.pop();

        b.comment("Trade contracts: automated supply lines with allied factions").push("trade");

        TRADE_ENABLED = b
                .comment(
                        "Contracts can be taken up and run. When false the Trade tab is gone and active",
                        "contracts wait, unrun, until it is switched back on.")
                .define("enabled", true);

        TRADE_MAX_ACTIVE = b
                .comment("Most contracts one colony can have running at once.")
                .defineInRange("maxActiveContracts", 2, 1, 32);

        TRADE_RATIO_MULTIPLIER = b
                .comment("Scales what every contract imports for what it exports. 2.0 = twice the goods back.")
                .defineInRange("globalRatioMultiplier", 1.0, 0.0, 100.0);

        // The lower bound of 0.05 keeps the scale above zero. At that minimum, runs come at most
        // twenty times as often as a contract's own interval.
        TRADE_INTERVAL_MULTIPLIER = b
                .comment("Scales every contract's interval. 0.5 = runs twice as often.")
                .defineInRange("intervalMultiplier", 1.0, 0.05, 100.0);

        TRADE_MAX_ITEMS_PER_RUN = b
                .comment("Cap on items exported in one run; the import shrinks in proportion.")
                .defineInRange("maxItemsPerRun", 256, 1, 65_536);

        TRADE_UPKEEP = b
                .comment("Each run costs the notoriety its definition names. Off = contracts are free.")
                .define("notorietyUpkeep", true);

        TRADE_PAUSE_WHEN_SHORT = b
                .comment(
                        "A run with less than the full export in the warehouse is skipped. When false",
                        "it ships what there is and imports in proportion.")
                .define("pauseWhenExportShort", true);

        TRADE_DISABLED = b
                .comment("Contract ids to hide even though the datapack defines them, e.g. \"mass:desert_glass\".")
                .defineListAllowEmpty("disabledContracts", List.of(), () -> "", o -> o instanceof String);

        b.pop();

        // Runs after every define, so all handles above belong to SPEC. Their get() values come
        // from the loaded config file.
        SPEC = b.build();
    }

    /**
     * Holds only static configuration and is never instantiated.
     */
    private DiplomacyConfig() {}
}
