// Stand-in for MineColonies' warehouse resolver: resolves a request when the warehouse racks hold
// enough (mixin target).
package com.minecolonies.core.colony.requestsystem.resolvers.core;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class AbstractWarehouseRequestResolver {
    protected final BuildingWareHouse warehouse;

    protected AbstractWarehouseRequestResolver(BuildingWareHouse warehouse) {
        this.warehouse = warehouse;
    }

    /** An empty list (nothing further needed) when the warehouse holds enough, else null. */
    public List<IToken<?>> attemptResolveRequest(IRequestManager manager, IRequest<? extends IDeliverable> request) {
        return getWarehouseInternalCount(warehouse, request) >= request.getRequest().getCount() ? List.of() : null;
    }

    /** Requests to make once a delivery is done; the warehouse needs none. */
    public List<IToken<?>> getFollowupRequestForCompletion(IRequestManager manager, IRequest<? extends IDeliverable> completedRequest) {
        return null;
    }

    /** How many items matching the request the warehouse's racks hold (mixin target). */
    public int getWarehouseInternalCount(BuildingWareHouse wareHouse, IRequest<? extends IDeliverable> request) {
        IDeliverable deliverable = request.getRequest();
        Level level = wareHouse.getColony().getWorld();
        int held = 0;
        for (BlockPos pos : wareHouse.getContainers()) {
            if (level.getBlockEntity(pos) instanceof AbstractTileEntityRack rack) held += rack.getItemCount(deliverable::matches);
        }
        return held;
    }
}
