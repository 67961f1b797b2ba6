/*
 * Replaces the result of branchFinishedHighestLevel with false at its head. Setting the return
 * value cancels the call, so the original check never runs for any branch.
 */
package ca.syvovan.mass.mixin;

import com.minecolonies.core.research.LocalResearchTree;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** No research branch ever counts as finished at its highest level. */
@Mixin(value = LocalResearchTree.class, remap = false)
public abstract class LocalResearchTreeMixin
{
    @Inject(method = "branchFinishedHighestLevel", at = @At("HEAD"), cancellable = true)
    private void mass$noMaxLevelLimit(final ResourceLocation branch, final CallbackInfoReturnable<Boolean> cir)
    {
        // Unconditional, so every caller sees false.
        cir.setReturnValue(false);
    }
}
