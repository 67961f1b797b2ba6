package ca.syvovan.mass.diplomacy.alliance;

import com.minecolonies.api.research.util.ResearchConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/// The buffs an alliance can grant. Research buffs are applied through MineColonies' research
/// effects; special buffs have their own hooks. Each carries its defaults (tier, strength,
/// granting factions) and the comment shown for it in the config.
public enum AllianceBuff {
    /**
     * The tier is a minimum AllianceTier ordinal (1 Friendly, 2 Allied, 3 Sworn). Strength is read
     * through the unit given later in the row.
     */
    BLOCK_BREAK_SPEED("blockBreakSpeed", Kind.RESEARCH, ResearchConstants.BLOCK_BREAK_SPEED, 1,
            0.25, List.of("mass:forest", "mass:mountain"), Unit.PERCENT,
            "Workers take this fraction less time per block; 0.25 = 25% less. Stacks with research, and 1.0 in total breaks instantly"),
    BLOCK_PLACE_SPEED("blockPlaceSpeed", Kind.RESEARCH, ResearchConstants.BLOCK_PLACE_SPEED, 1,
            0.25, List.of("mass:jungle", "mass:tundra"), Unit.PERCENT,
            "Builders take this fraction less time per block placed; 0.25 = 25% less. Stacks with research, and 1.0 in total places instantly"),
    FARMING("farming", Kind.RESEARCH, ResearchConstants.FARMING, 1,
            0.25, List.of("mass:plains", "mass:swamp"), Unit.PERCENT,
            "Chance each harvested stack is doubled; 0.25 = 25%. Stacks with research"),
    SATURATION("saturation", Kind.RESEARCH, ResearchConstants.SATURATION, 1,
            0.2, List.of(), Unit.PERCENT,
            "Extra food value from every meal; 0.2 = 20% more. Stacks with research"),
    MORE_ORES("moreOres", Kind.RESEARCH, ResearchConstants.MORE_ORES, 2,
            1.0, List.of("mass:mountain", "mass:desert"), Unit.MULTIPLIER,
            "Multiplies MineColonies' luckyBlockChance (miners turning stone into ore) by 1 + this; 1.0 = twice as often. Stacks with research"),
    HEALTH_BOOST("healthBoost", Kind.RESEARCH_CITIZEN, ResearchConstants.HEALTH_BOOST, 2,
            6, List.of(), Unit.HEARTS,
            "Extra max health for every citizen, in half-hearts; 6 = 3 hearts"),
    WALKING_SPEED("walkingSpeed", Kind.RESEARCH_CITIZEN, ResearchConstants.WALKING, 2,
            0.15, List.of("mass:ocean", "mass:plains", "mass:jungle"), Unit.PERCENT,
            "Citizens walk faster; 0.15 = 15% faster"),
    MELEE_DAMAGE("meleeDamage", Kind.RESEARCH, ResearchConstants.MELEE_DAMAGE, 3,
            2, List.of(), Unit.HEARTS,
            "Extra damage per knight hit, in half-hearts; 2 = 1 heart"),
    ARCHER_DAMAGE("archerDamage", Kind.RESEARCH, ResearchConstants.ARCHER_DAMAGE, 3,
            2, List.of(), Unit.HEARTS,
            "Extra damage per archer arrow, in half-hearts; 2 = 1 heart"),

    /// Backed by our own hook (`SmeltingSpeedBuff`) on furnaces registered to huts. `null`
    /// effect — there is no MineColonies research for it.
    SMELTING_SPEED("smeltingSpeed", Kind.SPECIAL, null, 2,
            1.0, List.of("mass:desert", "mass:mountain"), Unit.MULTIPLIER,
            "Furnaces registered to huts cook at 1 + this speed; 1.0 = twice as fast"),
    COLD_IMMUNITY("coldImmunity", Kind.SPECIAL, null, 1,
            1, List.of("mass:tundra"), Unit.NONE,
            "Citizens neither freeze nor take frost damage"),

    /// Mercenaries at raid start (see `Reinforcements`). Strength is how many arrive, plus
    /// their leader.
    REINFORCEMENTS("reinforcements", Kind.SPECIAL, null, 3,
            4, List.of(), Unit.COUNT,
            "Mercenaries arrive when a raid starts, and can be called from the board; strength = how many, plus their leader");

    /// How a buff is applied (see `AllianceManager`). `SPECIAL` has no MineColonies research
    /// effect — its hook lives elsewhere.
    public enum Kind { RESEARCH, RESEARCH_CITIZEN, SPECIAL }

    /// How strength is displayed to a player.
    public enum Unit {
        /// A fraction shown as a percentage: `0.25` reads as 25%.
        PERCENT,
        /// `1 + strength` shown as a multiplier: `0.25` reads as ×1.25.
        MULTIPLIER,
        /// Half-hearts, shown in hearts.
        HEARTS,
        /// Whole units, held in a stored double: a strength of 3.0 means 3 things.
        COUNT,
        /// No amount is shown.
        NONE;
    }

    /**
     * Used to build the lang key. Renaming it changes the translation looked up.
     */
    public final String name;
    public final Kind kind;
    /// The MineColonies research effect this buff applies, or null for `SPECIAL` buffs that
    /// have no such effect.
    @Nullable
    public final ResourceLocation effect;
    /**
     * The tier ordinal this buff needs by default.
     */
    public final int defaultTier;
    public final double defaultStrength;
    /// The factions that grant this buff. Empty means any enabled faction at the tier grants it.
    public final List<String> defaultFactions;
    public final Unit unit;
    /// Description of the buff for its config entry.
    public final String comment;

    AllianceBuff(final String name, final Kind kind, @Nullable final ResourceLocation effect,
                 final int defaultTier, final double defaultStrength, final List<String> defaultFactions,
                 final Unit unit, final String comment) {
        this.name = name;
        this.kind = kind;
        this.effect = effect;
        this.defaultTier = defaultTier;
        this.defaultStrength = defaultStrength;
        this.defaultFactions = defaultFactions;
        this.unit = unit;
        this.comment = comment;
    }

    public String langKey() {
        return "mass.alliance.buff." + name;
    }

    /// The buff's translated description with the strength formatted in its unit.
    public Component describe(double strength) {
        // For example, PERCENT 0.25 gives "25%", MULTIPLIER 1.0 gives "×2", HEARTS 6 gives "3
        // hearts", and COUNT 4.0 gives "4".
        String amount = switch (unit) {
            case PERCENT    -> number(strength * 100) + "%";
            case MULTIPLIER -> "×" + number(1 + strength);
            // Only a strength of exactly 2.0 half-hearts, which is one heart, takes the singular.
            case HEARTS     -> number(strength / 2) + (strength == 2.0 ? " heart" : " hearts");
            // Counts are rounded to whole units and never shown below 1. For example, 0.3 shows as
            // "1".
            case COUNT      -> String.valueOf(Math.max(1, Math.round(strength)));
            case NONE       -> "";
        };
        return Component.translatable(langKey(), amount);
    }

    /// Rounded to two decimals, trailing zeros dropped, never in scientific notation.
    private static String number(double value) {
        // Rounding hides floating noise: 0.15 * 100 shows as "15". toPlainString keeps 100 from
        // printing as "1E+2" after stripping zeros.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
