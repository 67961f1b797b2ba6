/*
 * Cancels a mercenary's doPush at its head whenever the other entity is a citizen, so this call
 * pushes no citizen. Pushes against every other entity run unchanged.
 */
package ca.syvovan.mass.mixin;

import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.mobs.EntityMercenary;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mercenaries skip {@code doPush} against citizens; every other entity is pushed as usual.
 */
@Mixin(value = EntityMercenary.class, remap = false)
public abstract class EntityMercenaryMixin
{
    @Inject(method = "doPush", at = @At("HEAD"), cancellable = true)
    private void mass$noStealingFromCitizens(final Entity entity, final CallbackInfo ci)
    {
        if (entity instanceof EntityCitizen)
        {
            ci.cancel();
        }
    }
}
