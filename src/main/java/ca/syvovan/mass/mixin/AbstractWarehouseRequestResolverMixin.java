/*
 * Wraps two methods of the warehouse request resolver in TerminalHooks calls: enter with the
 * request at the head, and exit on return. Any TerminalHooks code that runs during
 * attemptResolveRequest or getFollowupRequestForCompletion therefore runs after enter(request) and
 * before exit().
 */
package ca.syvovan.mass.mixin;

import ca.syvovan.mass.terminal.TerminalHooks;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractWarehouseRequestResolver;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells {@link TerminalHooks} which request is being resolved for the duration of warehouse resolution
 * and follow-up lookup.
 */
@Mixin(value = AbstractWarehouseRequestResolver.class, remap = false)
public abstract class AbstractWarehouseRequestResolverMixin
{
    /**
     * Runs before the original body, so the request is handed over before any of the resolver's
     * own work.
     */
    @Inject(method = "attemptResolveRequest", at = @At("HEAD"))
    private void mass$enterResolve(final IRequestManager manager, final IRequest<? extends IDeliverable> request, final CallbackInfoReturnable<List<?>> cir)
    {
        TerminalHooks.enter(request);
    }

    /**
     * Fires at each return of the method and pairs with the HEAD injection above; exit takes no
     * argument, so the pairing rests on call order alone.
     */
    @Inject(method = "attemptResolveRequest", at = @At("RETURN"))
    private void mass$exitResolve(final IRequestManager manager, final IRequest<? extends IDeliverable> request, final CallbackInfoReturnable<List<?>> cir)
    {
        TerminalHooks.exit();
    }

    /**
     * Same pairing for the follow-up lookup, which gets its own enter and exit.
     */
    @Inject(method = "getFollowupRequestForCompletion", at = @At("HEAD"))
    private void mass$enterFollowup(final IRequestManager manager, final IRequest<? extends IDeliverable> request, final CallbackInfoReturnable<List<?>> cir)
    {
        TerminalHooks.enter(request);
    }

    @Inject(method = "getFollowupRequestForCompletion", at = @At("RETURN"))
    private void mass$exitFollowup(final IRequestManager manager, final IRequest<? extends IDeliverable> request, final CallbackInfoReturnable<List<?>> cir)
    {
        TerminalHooks.exit();
    }
}
