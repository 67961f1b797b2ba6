// Stand-in for MineColonies' colony manager: every colony, looked up by id, level and position.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();

    private final List<IColony> colonies = new ArrayList<>();
    private int nextId = 1;

    @Override
    public Colony createColony(Level level, BlockPos pos, Player owner, String name, String pack) {
        Colony colony = new Colony(nextId++, level, pos, name);
        if (owner != null) colony.getPermissions().setOwner(owner.getUUID());
        colonies.add(colony);
        return colony;
    }

    @Override
    public List<IColony> getColonies(Level level) {
        List<IColony> found = new ArrayList<>();
        for (IColony colony : colonies) if (colony.getWorld() == level) found.add(colony);
        return found;
    }

    @Override
    public IColony getColonyByWorld(int id, Level level) {
        for (IColony colony : getColonies(level)) if (colony.getID() == id) return colony;
        return null;
    }

    @Override
    public IColony getColonyByPosFromWorld(Level level, BlockPos pos) {
        for (IColony colony : getColonies(level)) if (colony.isCoordInColony(level, pos)) return colony;
        return null;
    }

    @Override
    public IColony getIColony(Level level, BlockPos pos) {
        return getColonyByPosFromWorld(level, pos);
    }

    @Override
    public IColony getClosestIColony(Level level, BlockPos pos) {
        IColony closest = null;
        for (IColony colony : getColonies(level)) {
            if (closest == null || colony.getCenter().distSqr(pos) < closest.getCenter().distSqr(pos)) closest = colony;
        }
        return closest;
    }
}
