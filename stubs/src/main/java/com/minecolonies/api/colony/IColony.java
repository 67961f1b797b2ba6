// Stand-in for MineColonies' colony: identity, place, and its managers.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.IColonyEventManager;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.colony.managers.interfaces.IStatisticsManager;
import com.minecolonies.api.colony.managers.interfaces.IVisitorManager;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.research.IResearchManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface IColony {
    int getID();

    String getName();

    Level getWorld();

    BlockPos getCenter();

    /** Days the colony has seen. */
    int getDay();

    String getTextureStyleId();

    boolean isCoordInColony(Level level, BlockPos pos);

    ICitizenManager getCitizenManager();

    IVisitorManager getVisitorManager();

    IRegisteredStructureManager getServerBuildingManager();

    IRegisteredStructureManager getCommonBuildingManager();

    IColonyEventManager getEventManager();

    IResearchManager getResearchManager();

    IStatisticsManager getStatisticsManager();

    IPermissions getPermissions();

    IRequestManager getRequestManager();

    /** The online players the colony sends its messages to. */
    List<Player> getMessagePlayerEntities();
}
