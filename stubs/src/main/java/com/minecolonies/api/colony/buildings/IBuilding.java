// Stand-in for MineColonies' building (hut).
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.util.Tuple;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;

public interface IBuilding extends IRequester {
    IColony getColony();

    BlockPos getPosition();

    BuildingEntry getBuildingType();

    int getBuildingLevel();

    String getCustomName();

    String getSchematicName();

    Tuple<BlockPos, BlockPos> getCorners();

    boolean isInBuilding(BlockPos pos);

    /** Positions of the racks and chests registered to the building. */
    List<BlockPos> getContainers();

    BlockEntity getTileEntity();

    /** The hut block's inventory, or null without one. */
    IItemHandler getItemHandlerCap();

    Set<ICitizenData> getAllAssignedCitizen();

    /** The building's still-open requests made for this citizen. */
    Collection<IRequest<?>> getOpenRequests(int citizenId);

    boolean hasModule(BuildingEntry.ModuleProducer<?, ?> producer);

    <M extends IBuildingModule, V> M getModule(BuildingEntry.ModuleProducer<M, V> producer);

    <T extends IBuildingModule> List<T> getModulesByType(Class<T> type);
}
