/*
 * Declares the mod's server-side settings as one NeoForge ModConfigSpec, built once in a static
 * initializer that walks a single builder through nine named sections. Each public static field is
 * a handle whose value comes from the config file loaded against SPEC. Each section is opened with
 * push and closed with pop before the next, so a key's full path is its section plus its name. The
 * finished spec is stored in SPEC, which the loader needs before any handle holds a file value.
 * Defaults, allowed ranges and validators live here; the meaning of each value is given in its
 * define comment.
 */
package ca.syvovan.mass;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static handles and the spec built from them; the private constructor at the end keeps
 * it from being instantiated.
 */
public final class BridgeConfig {

    /**
     * Built last in the static block, after every define call, so it describes every handle below;
     * anything defined after build would not be part of it.
     */
    public static final ModConfigSpec SPEC;

    // general
    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * Range 5 to 12000 ticks: the upper bound 20 * 60 * 10 is ten minutes at 20 ticks a second.
     */
    public static final ModConfigSpec.IntValue POLL_INTERVAL_TICKS;
    /** Whether builders' bills of materials are also serviced from the storage network. */
    public static final ModConfigSpec.BooleanValue SERVICE_BUILD_REQUIREMENTS;

    /** Ticks between material passes for builders. Far less urgent than requests. */
    public static final ModConfigSpec.IntValue BUILD_INTERVAL_TICKS;
    /**
     * Range 20 to 24000 ticks, where 20 * 60 * 20 is twenty minutes; the same ceiling is used by
     * the build interval and the terminal courier wait.
     */
    public static final ModConfigSpec.IntValue RESCAN_INTERVAL_TICKS;
    /**
     * Counted in distinct requests, from 1 to 256, default 8.
     */
    public static final ModConfigSpec.IntValue MAX_REQUESTS_PER_POLL;
    /**
     * A count of single items rather than stacks, so the default of 1024 equals sixteen stacks of
     * 64.
     */
    public static final ModConfigSpec.IntValue MAX_ITEMS_PER_POLL;
    /**
     * Range 200 ticks to 432000 ticks, which is 20 * 60 * 60 * 6, six hours; the default 12000 is
     * ten minutes.
     */
    public static final ModConfigSpec.IntValue PROMISE_EXPIRY_TICKS;
    /**
     * A radius of 1 covers only the six face neighbours, per its comment; larger radii grow the
     * scanned cube, so 8 would span a 17 by 17 by 17 volume.
     */
    public static final ModConfigSpec.IntValue WAREHOUSE_SEARCH_RADIUS;

    // storage integrations
    public static final ModConfigSpec.BooleanValue REFINED_STORAGE_ENABLED;
    /**
     * Read together with AE2_REQUIRE_POWER and ALLOW_DEEP_NETWORK_SCAN, which sit in the same
     * storage section.
     */
    public static final ModConfigSpec.BooleanValue AE2_ENABLED;
    /**
     * Sits in the storage section next to AE2_ENABLED, with key appliedEnergisticsRequirePower.
     */
    public static final ModConfigSpec.BooleanValue AE2_REQUIRE_POWER;
    /**
     * Lives in the unlock section, whose section comment explains how the research is earned.
     */
    public static final ModConfigSpec.BooleanValue BRIDGE_REQUIRES_RESEARCH;
    /** Whether a Colony Terminal needs the AE2 link research before it comes online. */
    public static final ModConfigSpec.BooleanValue TERMINAL_REQUIRES_RESEARCH;
    /** Fulfil tool/weapon/armour requests. Off by default: the matching is loose by level. */
    public static final ModConfigSpec.BooleanValue FULFILL_TOOL_REQUESTS;
    /** Resolve tool/armour requests to vanilla equipment instead of a matching modded item. */
    public static final ModConfigSpec.BooleanValue PREFER_VANILLA_EQUIPMENT;
    /**
     * Stored as free text rather than an enum; the validator accepts any casing of a TIER_NAMES
     * entry, and an invalid value is corrected to the default "diamond" when the library checks
     * the file.
     */
    public static final ModConfigSpec.ConfigValue<String> MAX_EQUIPMENT_TIER;
    /**
     * Declared above the static block so it is initialized before the validator that refers to it
     * can be built; the names are lowercase, matching the Locale.ROOT lowercasing in that
     * validator.
     */
    private static final Set<String> TIER_NAMES =
        Set.of("wood", "stone", "iron", "diamond", "netherite");

    /**
     * Defaults to true, unlike the tool switch, and lives in the filters section.
     */
    public static final ModConfigSpec.BooleanValue FULFILL_FOOD_REQUESTS;
    public static final ModConfigSpec.BooleanValue FULFILL_BURNABLE_REQUESTS;
    /**
     * Defined in the storage section, not the filters section, despite being declared next to the
     * filters.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_DEEP_NETWORK_SCAN;
    /**
     * Each entry is checked only for being a String, so any text passes validation; whether it
     * names a real registry id is not checked here.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_DENY_LIST;

    // Domum Ornamentum crafting
    public static final ModConfigSpec.BooleanValue DOMUM_CRAFTING;
    /**
     * Caps crafts for one request in one poll, from 1 to 4096, default 64.
     */
    public static final ModConfigSpec.IntValue MAX_CRAFTS_PER_POLL;

    /** Require an ME Architect's Cutter in the network before cutting for the bridge. */
    public static final ModConfigSpec.BooleanValue DOMUM_REQUIRES_CUTTER;
    /**
     * Stored in the crafting section with key requestAutocrafting, default true.
     */
    public static final ModConfigSpec.BooleanValue REQUEST_AUTOCRAFTING;
    /**
     * Same key name maxAutocraftBatch as TERMINAL_MAX_CRAFT_BATCH, kept apart only because one
     * sits under crafting and the other under terminal.
     */
    public static final ModConfigSpec.IntValue MAX_AUTOCRAFT_BATCH;
    /**
     * Measured in seconds, not ticks like most other intervals here: 5 to 86400, so the maximum is
     * one day and the default 300 is five minutes.
     */
    public static final ModConfigSpec.IntValue AUTOCRAFT_RETRY_SECONDS;

    // colony terminal
    public static final ModConfigSpec.BooleanValue TERMINAL_ENABLED;
    /**
     * Range 4 to 512 blocks, default 64.
     */
    public static final ModConfigSpec.IntValue TERMINAL_WAREHOUSE_RANGE;
    /**
     * Range 20 to 24000 ticks; the default 600 is thirty seconds.
     */
    public static final ModConfigSpec.IntValue TERMINAL_COURIER_WAIT_TICKS;
    /** Cut Domum blocks for a terminal only when an ME Architect's Cutter is online. */
    public static final ModConfigSpec.BooleanValue TERMINAL_REQUIRES_CUTTER;
    /**
     * Separate from MAX_AUTOCRAFT_BATCH with the same 1 to 65536 range and 1024 default, so the
     * terminal and the bridge can be tuned apart.
     */
    public static final ModConfigSpec.IntValue TERMINAL_MAX_CRAFT_BATCH;

    // architect's cutter
    public static final ModConfigSpec.IntValue CUTTER_TICKS_PER_CRAFT;
    /**
     * A double from 0 to 1,000,000, default 200; zero is allowed.
     */
    public static final ModConfigSpec.DoubleValue CUTTER_POWER_PER_CRAFT;

    // bulletin board
    public static final ModConfigSpec.BooleanValue BOARD_ENABLED;
    /**
     * Lives under the bulletin section with key recruitFromBoard.
     */
    public static final ModConfigSpec.BooleanValue BOARD_RECRUIT;
    /**
     * At least 1 and at most 32 open quests per board.
     */
    public static final ModConfigSpec.IntValue BOARD_MAX_QUESTS;
    /**
     * Range 20 to 72000 ticks, where 20 * 60 * 60 is one hour.
     */
    public static final ModConfigSpec.IntValue BOARD_ROLL_INTERVAL_TICKS;
    /**
     * A probability bounded to 0.0 to 1.0; the default 0.35 is the full chance at happiness 10.
     */
    public static final ModConfigSpec.DoubleValue BOARD_QUEST_CHANCE;
    /**
     * Range 1200 ticks (one minute) to 1728000 ticks, which is 20 * 60 * 60 * 24, one day.
     */
    public static final ModConfigSpec.IntValue BOARD_QUEST_LIFETIME_TICKS;

    // builder unsticking
    public static final ModConfigSpec.BooleanValue BUILDER_WATCHDOG;
    /**
     * Range 1200 to 72000 ticks, one minute to one hour; the default 6000 is five minutes.
     */
    public static final ModConfigSpec.IntValue BUILDER_STUCK_TICKS;
    /**
     * Only a switch, stored under builders as teleportToHut.
     */
    public static final ModConfigSpec.BooleanValue BUILDER_TELEPORT;
    /**
     * The lower bound is 0 rather than a positive minimum so that the off value its comment
     * describes is accepted; the upper bound 20 * 60 * 5 is 6000 ticks, five minutes.
     */
    public static final ModConfigSpec.IntValue BUILDER_WEDGED_TICKS;
    public static final ModConfigSpec.BooleanValue BUILDER_NOTIFY;

    // debug
    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING;

    static {
        // One builder carries the current section path; every define call before the next pop
        // lands in the section most recently pushed.
        var b = new ModConfigSpec.Builder();

        // Each push must be matched by the pop at the end of its section; skipping one would nest
        // every later section inside this one and change all their keys.
        b.comment("Core bridge behaviour").push("general");
        ENABLED = b
            .comment("Master switch. When false every bridge block idles.")
            .define("enabled", true);
        POLL_INTERVAL_TICKS = b
            .comment("Ticks between request polls. 20 = once a second. Raise this on busy servers.")
            .defineInRange("pollIntervalTicks", 40, 5, 20 * 60 * 10);
        SERVICE_BUILD_REQUIREMENTS = b
            .comment("Keep every builder's bill of materials stocked automatically, the same way",
                     "the Build page button does: send what is in stock, cut what Domum can cut,",
                     "and ask the network to craft the rest. Without this the button is one-shot -",
                     "a material the network has to craft first arrives after the press is over,",
                     "and nothing ever comes back to finish the job.")
            .define("serviceBuildRequirements", true);
        BUILD_INTERVAL_TICKS = b
            .comment("Ticks between those build passes. Much less urgent than a request poll,",
                     "since it reads every builder in the colony. 200 = once every ten seconds.")
            .defineInRange("buildIntervalTicks", 200, 20, 20 * 60 * 20);
        RESCAN_INTERVAL_TICKS = b
            .comment("Ticks between re-scans for the adjacent warehouse and storage network.",
                     "Neighbour changes also trigger an immediate re-scan, so this is only a safety net.")
            .defineInRange("rescanIntervalTicks", 200, 20, 20 * 60 * 20);
        MAX_REQUESTS_PER_POLL = b
            .comment("Maximum number of distinct colony requests a single bridge services per poll.")
            .defineInRange("maxRequestsPerPoll", 8, 1, 256);
        MAX_ITEMS_PER_POLL = b
            .comment("Maximum number of items (total count, not stacks) a single bridge moves per poll.")
            .defineInRange("maxItemsPerPoll", 1024, 1, 65536);
        PROMISE_EXPIRY_TICKS = b
            .comment("Safety net for the promise ledger. A promise is normally dropped as soon as the",
                     "request it belongs to is gone; if a request gets stuck the promise is forgotten",
                     "after this many ticks so the bridge can try again. 12000 ticks = 10 minutes.")
            .defineInRange("promiseExpiryTicks", 12000, 200, 20 * 60 * 60 * 6);
        WAREHOUSE_SEARCH_RADIUS = b
            .comment("How far from the bridge to look for a warehouse hut block.",
                     "1 = the six directly touching blocks only. Larger values scan a cube and cost more.")
            .defineInRange("warehouseSearchRadius", 1, 1, 8);
        // Closes general so that the storage keys sit at storage rather than general.storage.
        b.pop();

        b.comment("Storage network integrations").push("storage");
        REFINED_STORAGE_ENABLED = b
            .comment("Allow bridges to pull from Refined Storage 2 networks.")
            .define("refinedStorage", true);
        AE2_ENABLED = b
            .comment("Allow bridges to pull from Applied Energistics 2 networks.")
            .define("appliedEnergistics", true);
        AE2_REQUIRE_POWER = b
            .comment("Charge the AE2 network for extractions (and refuse to extract when it is unpowered).",
                     "Turning this off makes extraction free and works on unpowered networks.")
            .define("appliedEnergisticsRequirePower", true);
        ALLOW_DEEP_NETWORK_SCAN = b
            .comment("For requests that do not name concrete items (tag or predicate based ones), walk the",
                     "whole network index looking for something that matches. Accurate but O(network size);",
                     "disable it if you have a very large network and care more about tick time.")
            .define("allowDeepNetworkScan", true);
        b.pop();

        // The comment strings passed here document the whole unlock section rather than a single
        // key.
        b.comment(
                "Gate AE2 access behind a MineColonies research so it becomes a warehouse",
                "extension only once a colony has earned it, rather than the moment the block",
                "is placed. The research is free and automatic: an unlockables-branch entry that",
                "requires the colony's warehouse to reach level 3 and needs no University, the",
                "same mechanism vanilla MineColonies uses for building-triggered unlocks. Once",
                "granted it stays granted, even if the warehouse is later downgraded."
        ).push("unlock");
        BRIDGE_REQUIRES_RESEARCH = b
            .comment("Require the AE2 link research before a Colony Network Interface will poll",
                     "requests. An unresearched bridge sits idle and says so on right-click.")
            .define("bridgeRequiresResearch", true);
        TERMINAL_REQUIRES_RESEARCH = b
            .comment("Require the AE2 link research before a Colony Terminal comes online.",
                     "An unresearched terminal reports offline on its screen with the reason.")
            .define("terminalRequiresResearch", true);
        b.pop();

        b.comment("What the bridge is allowed to hand over").push("filters");
        FULFILL_TOOL_REQUESTS = b
            .comment("Fulfil tool/weapon/armour requests. Off by default: these match on tool level, so a",
                     "worker asking for 'any pickaxe' will happily be given your netherite one.")
            .define("fulfillToolRequests", false);
        FULFILL_FOOD_REQUESTS = b
            .comment("Fulfil food requests out of the network.")
            .define("fulfillFoodRequests", true);
        FULFILL_BURNABLE_REQUESTS = b
            .comment("Fulfil fuel/burnable requests out of the network.")
            .define("fulfillBurnableRequests", true);
        PREFER_VANILLA_EQUIPMENT = b
            .comment("When a colonist asks for a tool or armour, choose the best vanilla piece the",
                     "hut's level allows rather than whatever in the storage network happens to match.",
                     "A tool request names an equipment type and a level range, not an item, so in a",
                     "modpack all sorts of things qualify - a colonist asking for a helmet is just as",
                     "happy with engineer's goggles as with an iron helmet, and far worse off for it.")
            .define("preferVanillaEquipment", true);
        MAX_EQUIPMENT_TIER = b
            .comment("Best material the bridge will hand out or craft for an equipment request.",
                     "One of: wood, stone, iron, diamond, netherite. The hut's own level cap still",
                     "applies on top of this, so a low-level hut gets stone whatever this says.")
            .define("maxEquipmentTier", "diamond",
                    v -> v instanceof String s && TIER_NAMES.contains(s.toLowerCase(Locale.ROOT)));
        ITEM_DENY_LIST = b
            .comment("Items the bridge will never extract, as registry ids (e.g. \"minecraft:elytra\").")
            .defineListAllowEmpty("itemDenyList", List.of(), () -> "",
                obj -> obj instanceof String);
        b.pop();

        b.comment("Crafting requests the network cannot fill directly").push("crafting");
        DOMUM_CRAFTING = b
            .comment("Make Domum Ornamentum blocks out of their raw materials when the network has no",
                     "finished ones. Costs exactly what an Architect's Cutter would: one block per",
                     "material slot per craft, yielding what the block's real cutter recipe yields.",
                     "The bridge always prefers finished blocks already in the network over crafting.")
            .define("domumOrnamentum", true);
        MAX_CRAFTS_PER_POLL = b
            .comment("Ceiling on how many cutter crafts one bridge performs for one request per poll.")
            .defineInRange("maxCraftsPerPoll", 64, 1, 4096);
        DOMUM_REQUIRES_CUTTER = b
            .comment("Only cut Domum blocks for the bridge when an ME Architect's Cutter is online on",
                     "the AE2 network it reads from. Off by default so existing bridges keep working;",
                     "the colony terminal has its own switch below and defaults to requiring one.")
            .define("domumRequiresCutter", false);
        REQUEST_AUTOCRAFTING = b
            .comment("Ask the storage network to autocraft what the colony needs but the network does",
                     "not have in stock. Requires a pattern for the item, exactly as a crafting terminal",
                     "would. Finished items land in network storage and are delivered on a later poll.")
            .define("requestAutocrafting", true);
        MAX_AUTOCRAFT_BATCH = b
            .comment("Largest single autocraft the bridge will ask for, per request.")
            .defineInRange("maxAutocraftBatch", 1024, 1, 65536);
        AUTOCRAFT_RETRY_SECONDS = b
            .comment("How long to leave a craft alone after the network says it cannot make it.",
                     "Without this a network missing an ingredient is asked again every poll, which",
                     "wastes a crafting calculation and repeats the same line in the log forever.",
                     "The craft-all button ignores this and retries immediately.")
            .defineInRange("autocraftRetrySeconds", 300, 5, 86400);
        b.pop();

        b.comment("The Colony Terminal: an AE2 network standing in for warehouse racks").push("terminal");
        // The key "enabled" is reused in general, terminal and bulletin; the section paths keep
        // the three switches distinct.
        TERMINAL_ENABLED = b
            .comment("When false every terminal goes quiet: the warehouse sees only its racks again.")
            .define("enabled", true);
        TERMINAL_WAREHOUSE_RANGE = b
            .comment("How far, in blocks, a terminal looks for a warehouse to serve when it is not",
                     "standing inside one. It always prefers the warehouse it is inside.")
            .defineInRange("warehouseRange", 64, 4, 512);
        TERMINAL_COURIER_WAIT_TICKS = b
            .comment("How long a courier waits at the terminal for an autocraft before giving up",
                     "and letting the request be re-issued. 600 ticks = 30 seconds.")
            .defineInRange("courierWaitTicks", 600, 20, 20 * 60 * 20);
        // Reuses the key domumRequiresCutter from the crafting section, but defaults to true here
        // where the crafting one defaults to false.
        TERMINAL_REQUIRES_CUTTER = b
            .comment("Cut Domum blocks for the terminal only when an ME Architect's Cutter is online",
                     "on its network. The cutter does the work in spirit; the blocks appear at once.")
            .define("domumRequiresCutter", true);
        TERMINAL_MAX_CRAFT_BATCH = b
            .comment("Largest single autocraft a terminal starts for one request.")
            .defineInRange("maxAutocraftBatch", 1024, 1, 65536);
        b.pop();

        b.comment("The ME Architect's Cutter").push("cutter");
        CUTTER_TICKS_PER_CRAFT = b
            .comment("Ticks per craft while the cutter is stocking its template block.")
            .defineInRange("ticksPerCraft", 20, 1, 1200);
        CUTTER_POWER_PER_CRAFT = b
            .comment("AE drawn from the network per craft, spread over the craft's ticks.")
            .defineInRange("powerPerCraft", 200d, 0d, 1_000_000d);
        b.pop();

        b.comment("The Bulletin Board: visitors and colonist quests").push("bulletin");
        BOARD_ENABLED = b
            .comment("When false a board still opens but posts no quests and lists nobody.")
            .define("enabled", true);
        BOARD_RECRUIT = b
            .comment("Allow visitors to be recruited from the board. The cost is the same one the",
                     "tavern chat asks for and is taken from the player's inventory.")
            .define("recruitFromBoard", true);
        BOARD_MAX_QUESTS = b
            .comment("Most quests one board holds open at once.")
            .defineInRange("maxOpenQuests", 4, 1, 32);
        BOARD_ROLL_INTERVAL_TICKS = b
            .comment("Ticks between attempts to post a new quest. 1200 = once a minute.")
            .defineInRange("questRollIntervalTicks", 1200, 20, 20 * 60 * 60);
        BOARD_QUEST_CHANCE = b
            .comment("Chance that a roll posts a quest from a perfectly happy colonist. Unhappy",
                     "colonists post less: the chance scales from a quarter of this at 0",
                     "happiness up to the full value at 10.")
            .defineInRange("questBaseChance", 0.35d, 0d, 1d);
        BOARD_QUEST_LIFETIME_TICKS = b
            .comment("How long a quest stays on the board before the colonist gives up on it.",
                     "48000 = two in-game days.")
            .defineInRange("questLifetimeTicks", 48000, 20 * 60, 20 * 60 * 60 * 24);
        b.pop();

        b.comment("The stuck-builder watchdog").push("builders");
        BUILDER_WATCHDOG = b
            .comment("Watch builders with a work order and nudge any that stop making progress.",
                     "A builder waiting on materials it has asked for is left alone.")
            .define("unstickBuilders", true);
        BUILDER_STUCK_TICKS = b
            .comment("How long a working builder may go without placing or clearing a block before",
                     "it counts as stuck. Time spent asleep, eating or unloaded does not count.",
                     "6000 ticks = 5 minutes.")
            .defineInRange("stuckTicks", 6000, 20 * 60, 20 * 60 * 60);
        BUILDER_TELEPORT = b
            .comment("If resetting the builder's AI does not help, teleport it back to its hut",
                     "before resetting again.")
            .define("teleportToHut", true);
        BUILDER_WEDGED_TICKS = b
            .comment("A builder that is trying to walk somewhere but has not moved a block in this",
                     "long is hopped to a safe spot a few blocks along its path (or, failing that,",
                     "the nearest safe spot around it). 200 ticks = 10 seconds. 0 turns this off.")
            .defineInRange("wedgedTicks", 200, 0, 20 * 60 * 5);
        BUILDER_NOTIFY = b
            .comment("Tell the colony's players when a builder is still stuck after every nudge.")
            .define("notifyPlayers", true);
        b.pop();

        b.comment("Diagnostics").push("debug");
        DEBUG_LOGGING = b
            .comment("Log every extraction and every skipped request to the server log.")
            .define("debugLogging", false);
        b.pop();

        // Builds only after the final pop, so the builder has no open sections left when the spec
        // is made.
        SPEC = b.build();
    }

    private BridgeConfig() {
    }
}
