// Stand-in for MineColonies' colony manager.
package com.minecolonies.api.colony;

import com.minecolonies.core.colony.ColonyManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface IColonyManager {
    static IColonyManager getInstance() {
        return ColonyManager.INSTANCE;
    }

    IColony createColony(Level level, BlockPos pos, Player owner, String name, String pack);

    List<IColony> getColonies(Level level);

    IColony getColonyByWorld(int id, Level level);

    /** The colony whose claim holds {@code pos}, or null. */
    IColony getColonyByPosFromWorld(Level level, BlockPos pos);

    IColony getIColony(Level level, BlockPos pos);

    /** The colony whose centre is nearest, or null when the level has none. */
    IColony getClosestIColony(Level level, BlockPos pos);
}
