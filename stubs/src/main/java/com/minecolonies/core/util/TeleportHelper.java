// Stand-in for MineColonies' TeleportHelper.
package com.minecolonies.core.util;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class TeleportHelper {
    /** Moves the citizen onto the block above {@code pos}'s centre; false for another level. */
    public static boolean teleportCitizen(AbstractEntityCitizen citizen, Level level, BlockPos pos) {
        if (citizen.level() != level) return false;
        citizen.getNavigation().stop();
        citizen.teleportTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        return true;
    }
}
