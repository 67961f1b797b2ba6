/*
 * Lets TerminalHooks handle the deliveryman's gathering from a block entity before the normal
 * gathering code runs.
 */
package ca.syvovan.mass.mixin;

import ca.syvovan.mass.terminal.TerminalHooks;

import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.ai.workers.AbstractAISkeleton;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityAIWorkDeliveryman.class, remap = false)
public abstract class EntityAIWorkDeliverymanMixin extends AbstractAISkeleton<JobDeliveryman>
{
    protected EntityAIWorkDeliverymanMixin(final JobDeliveryman job)
    {
        super(job);
    }

    /** Lets the terminal handle the pickup; a null result leaves it to the normal gathering. */
    @Inject(method = "gatherIfInTileEntity", at = @At("HEAD"), cancellable = true)
    private void mass$gatherFromTerminal(final BlockEntity entity, final ItemStack wanted, final CallbackInfoReturnable<Boolean> cir)
    {
        // Passes the citizen running this AI along with the block entity and the wanted stack.
        final Boolean result = TerminalHooks.gather(entity, wanted, this.worker);
        if (result != null)
        {
            // Setting a return value on a cancellable injection also cancels the original method,
            // so a non-null answer is the result; null lets the original body run with the same
            // arguments.
            cir.setReturnValue(result);
        }
    }
}
