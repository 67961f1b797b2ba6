package ca.syvovan.mass.storage;

import net.minecraft.world.item.ItemStack;

/**
 * The ability to <em>order</em> items from a storage network, not just find them there.
 */
public interface NetworkCrafting {

    /** True when the network can manufacture this output. */
    boolean canCraft(ItemStack output);

    /** How many units are already on order, so a job does not queue the same crafts twice. */
    long alreadyCrafting(ItemStack output);

    /**
     * Order up to {@code amount}, identified to the network under {@code jobKey}. Returns whether the
     * request is accepted or still in progress.
     *
     * @param force drop any back-off remembered for this request and ask again immediately.
     */
    boolean requestCraft(ItemStack output, int amount, String jobKey, boolean force);

    /**
     * Remember that the network cannot fulfil the output behind {@code jobKey}, and back off for a
     * while.
     */
    default void noteUncraftable(ItemStack output, String jobKey) {
    }

    /** True when this request is still inside an earlier refusal's back-off window. */
    default boolean refusedRecently(String jobKey) {
        // The default keeps no back-off and never holds a request back. A network that overrides
        // noteUncraftable should override this as well, or its refusals are never consulted.
        return false;
    }
}
