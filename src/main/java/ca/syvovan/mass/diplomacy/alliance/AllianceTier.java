package ca.syvovan.mass.diplomacy.alliance;

import ca.syvovan.mass.DiplomacyConfig;

/// A colony's standing with a faction, derived from notoriety through the configured
/// thresholds.
public enum AllianceTier {
    /**
     * Ordinals carry meaning: thresholds are indexed by ordinal minus one, and buff tiers and
     * announcements compare ordinals. Tiers must stay in rising order.
     */
    NEUTRAL ("mass.alliance.tier.neutral"),
    FRIENDLY("mass.alliance.tier.friendly"),
    ALLIED  ("mass.alliance.tier.allied"),
    SWORN   ("mass.alliance.tier.sworn");

    /// A lang key, resolved where it is drawn.
    public final String key;

    AllianceTier(final String key) {
        this.key = key;
    }

    /**
     * Out-of-range ordinals are clamped rather than thrown. For example, -1 gives NEUTRAL and 9
     * gives SWORN.
     */
    public static AllianceTier of(final int ordinal) {
        final var tiers = AllianceTier.values();
        return tiers[Math.max(0, Math.min(tiers.length - 1, ordinal))];
    }

    /// Notoriety required to hold this tier. Neutral is the floor and costs nothing to reach.
    /// A tier with no configured threshold is unreachable.
    public int threshold() {
        if (this == NEUTRAL) return 0;
        final var thresholds = DiplomacyConfig.TIER_THRESHOLDS.get();
        // FRIENDLY reads index 0 of the threshold list. For example, with [100, 500], FRIENDLY
        // needs 100, ALLIED needs 500 and SWORN gets Integer.MAX_VALUE.
        final int index = this.ordinal() - 1;
        return index < thresholds.size() ? thresholds.get(index) : Integer.MAX_VALUE;
    }

    /**
     * The last tier whose threshold is met wins, even if an earlier tier's threshold is not met.
     * For example, with thresholds [500, 100], a notoriety of 200 gives ALLIED.
     */
    public static AllianceTier forNotoriety(final int notoriety) {
        var best = NEUTRAL;
        for (var tier : AllianceTier.values())
            if (tier != NEUTRAL && notoriety >= tier.threshold()) best = tier;
        return best;
    }

    /// The next rung above, or null at SWORN.
    public AllianceTier next() {
        return this == SWORN ? null : AllianceTier.values()[this.ordinal() + 1];
    }
}
