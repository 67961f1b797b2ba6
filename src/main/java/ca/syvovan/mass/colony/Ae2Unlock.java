package ca.syvovan.mass.colony;

import ca.syvovan.mass.BridgeConfig;

import com.minecolonies.api.colony.IColony;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Whether a colony has the AE2 link research effect. The Warehouse Bridge and the
 * Colony Terminal each require it only when their config switch asks for research.
 */
public final class Ae2Unlock {
    public static final ResourceLocation AE2_LINK_EFFECT = ResourceLocation.fromNamespaceAndPath("mass", "effects/ae2link");

    /** Is the Warehouse Bridge usable for this colony? */
    public static boolean bridgeUnlocked(@Nullable IColony colony) {
        // With the config switch off this is true even for a null colony.
        return !BridgeConfig.BRIDGE_REQUIRES_RESEARCH.get() || unlocked(colony);
    }

    /** Is the Colony Terminal usable for this colony? */
    public static boolean terminalUnlocked(@Nullable IColony colony) {
        return !BridgeConfig.TERMINAL_REQUIRES_RESEARCH.get() || unlocked(colony);
    }

    private static boolean unlocked(@Nullable IColony colony) {
        // A null colony, or one without the effect at a strength above zero, counts as locked.
        return colony != null
                && colony.getResearchManager().getResearchEffects().getEffectStrength(AE2_LINK_EFFECT) > 0;
    }

    private Ae2Unlock() {
    }
}
