package ca.syvovan.mass.craft;

import org.jetbrains.annotations.Nullable;

/**
 * What one craft costs -- or why there is none.
 */
public record Quote(@Nullable CraftPlan plan, String reason) {
    /**
     * These are shared instances that callers may compare by identity, each with a null plan.
     */
    public static final Quote NOT_DOMUM = new Quote(null, "not a materially textured block");
    public static final Quote NO_RECIPE = new Quote(null, "no Architect's Cutter recipe");
    public static final Quote UNNAMED_MATERIAL = new Quote(null, "request does not name all its materials");
    public static final Quote NO_ITEM_FORM = new Quote(null, "a required material has no item form");

    public static Quote of(CraftPlan plan) {
        // A quote that carries a plan has an empty reason.
        return new Quote(plan, "");
    }

    public boolean cuttable() {
        return plan != null;
    }

    /** The craft's plan, or {@code null} when the block cannot be cut. */
    @Nullable
    public CraftPlan plan() {
        return plan;
    }
}
