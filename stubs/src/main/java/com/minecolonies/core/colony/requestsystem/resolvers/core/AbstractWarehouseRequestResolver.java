// Stand-in for MineColonies' warehouse resolver: resolves a request when the warehouse racks hold
// enough (mixin target).
package com.minecolonies.core.colony.requestsystem.resolvers.core;

import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class AbstractWarehouseRequestResolver {
    protected final IWareHouse warehouse;

    protected AbstractWarehouseRequestResolver(IWareHouse warehouse) {
        this.warehouse = warehouse;
    }

    /** An empty list (nothing further needed) when the racks hold enough, else null. */
    public List<IToken<?>> attemptResolveRequest(IRequestManager manager, IRequest<? extends IDeliverable> request) {
        IDeliverable deliverable = request.getRequest();
        Level level = warehouse.getColony().getWorld();
        int held = 0;
        for (BlockPos pos : warehouse.getContainers()) {
            if (level.getBlockEntity(pos) instanceof AbstractTileEntityRack rack) held += rack.getItemCount(deliverable::matches);
        }
        return held >= deliverable.getCount() ? List.of() : null;
    }

    /** Requests to make once a delivery is done; the warehouse needs none. */
    public List<IToken<?>> getFollowupRequestForCompletion(IRequestManager manager, IRequest<? extends IDeliverable> completedRequest) {
        return null;
    }
}
