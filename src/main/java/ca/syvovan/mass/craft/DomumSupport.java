package ca.syvovan.mass.craft;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Gate to the Domum Ornamentum bridge. Every entry point checks whether the mod is loaded first, so without
 * it {@link DomumInference} and its Domum class references are never touched.
 */
public final class DomumSupport {

    public static final String MOD_ID = "domum_ornamentum";

    /**
     * This is read once when the class initialises, so it cannot change afterwards.
     */
    private static final boolean LOADED = ModList.get().isLoaded(MOD_ID);

    public static boolean available() {
        return LOADED;
    }

    /**
     * What one craft of {@code target} costs, or why it cannot be cut.
     */
    public static Quote quote(ServerLevel level, ItemStack target) {
        // DomumInference is reached only when the mod is loaded, so its Domum references stay
        // untouched otherwise.
        return LOADED ? DomumInference.quote(level, target) : NOT_INSTALLED;
    }

    /** Whether a recipe makes {@code target}, regardless of what is stocked. */
    public static boolean cuttable(ServerLevel level, ItemStack target) {
        return quote(level, target).cuttable();
    }

    /**
     * A null plan makes this quote report not cuttable.
     */
    private static final Quote NOT_INSTALLED = new Quote(null, "Domum Ornamentum is not installed");

    /**
     * {@code stack}'s name, with its textured materials appended when it has any.
     */
    public static Component label(ItemStack stack) {
        // An empty stack gets an empty name, even when Domum is installed.
        if (stack.isEmpty()) return Component.empty();
        return LOADED ? DomumInference.label(stack) : stack.getHoverName();
    }

    /**
     * The item with its textured materials applied, for rendering.
     *
     * <p>Returns {@code stack} unchanged when there is nothing to fill in or Domum is not installed, so
     * callers can compare by identity.
     */
    public static ItemStack displayIcon(ItemStack stack) {
        if (stack.isEmpty()) return stack;
        return LOADED ? DomumInference.displayIcon(stack) : stack;
    }

    private DomumSupport() {}
}
