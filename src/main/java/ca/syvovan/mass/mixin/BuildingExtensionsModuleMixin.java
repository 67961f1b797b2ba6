/*
 * Watches which building extension the module chooses to work on and remembers the last non-null
 * id. When the choice changes on a farmer building, it clears the farmer's working offset, cell
 * and previous position.
 */
package ca.syvovan.mass.mixin;

import com.minecolonies.api.colony.buildingextensions.IBuildingExtension;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.core.colony.buildings.modules.BuildingExtensionsModule;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingFarmer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Resets the farmer's working spiral whenever the field it is given to work on changes.
 */
@Mixin(value = BuildingExtensionsModule.class, remap = false)
public abstract class BuildingExtensionsModuleMixin extends AbstractBuildingModule
{
    @Unique
    private IBuildingExtension.ExtensionId mass$lastExtension;

    @Inject(method = "getBuildingExtensionToWorkOn", at = @At("RETURN"))
    private void mass$resetSpiralOnFieldChange(final CallbackInfoReturnable<IBuildingExtension> cir)
    {
        final IBuildingExtension extension = cir.getReturnValue();
        final IBuildingExtension.ExtensionId id = extension == null ? null : extension.getId();

        // No reset on the first choice. For the sequence A, null, A the reset happens once, at
        // null, because a null result is never remembered; for A then B it happens at B.
        if (this.mass$lastExtension != null && !this.mass$lastExtension.equals(id) && this.building instanceof BuildingFarmer farmer)
        {
            farmer.setWorkingOffset(null);
            farmer.setCell(-1);
            farmer.setPrevPos(null);
        }

        // Keeping the old id through a null result lets the next real choice be compared against
        // it.
        if (id != null)
        {
            this.mass$lastExtension = id;
        }
    }
}
