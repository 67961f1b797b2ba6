package ca.syvovan.mass.mixin;

import ca.syvovan.mass.terminal.TerminalHooks;

import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractWarehouseRequestResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The warehouse resolvers count what the warehouse's terminals hold, or can make, on top of its
 * racks.
 */
@Mixin(value = AbstractWarehouseRequestResolver.class, remap = false)
public abstract class WarehouseInternalCountMixin
{
    @Inject(method = "getWarehouseInternalCount", at = @At("RETURN"), cancellable = true)
    private void mass$countTerminals(final BuildingWareHouse wareHouse, final IRequest<? extends IDeliverable> request, final CallbackInfoReturnable<Integer> cir)
    {
        final IDeliverable deliverable = request.getRequest();
        final int racks = cir.getReturnValue();
        // An exact item is counted by item (and components when the request matches them); any
        // other request by its own test. Either way the request's amount is what is reported when
        // the terminals can make the rest.
        if (deliverable instanceof Stack stack)
        {
            cir.setReturnValue(TerminalHooks.countFor(wareHouse, stack.getStack(), stack.matchNBT(), deliverable.getCount(), racks));
        }
        else
        {
            cir.setReturnValue(TerminalHooks.countFor(wareHouse, deliverable::matches, deliverable.getCount(), racks));
        }
    }
}
