package ca.syvovan.mass.mixin;

import ca.syvovan.mass.terminal.TerminalHooks;

import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.tileentities.TileEntityWareHouse;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The warehouse answers with its terminals as well as its racks: its stock checks, its list of
 * matching stacks and its dump of a citizen's inventory go through {@link TerminalHooks}.
 */
@Mixin(value = TileEntityWareHouse.class, remap = false)
public abstract class TileEntityWareHouseMixin extends AbstractTileEntityWareHouse
{
    protected TileEntityWareHouseMixin(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
    {
        super(type, pos, state);
    }

    /** The warehouse building this block entity belongs to, or null before it is linked. */
    @Unique
    @Nullable
    private IWareHouse mass$warehouse()
    {
        return this.getBuilding() instanceof IWareHouse warehouse ? warehouse : null;
    }

    /** A no from the racks becomes a yes when the terminals hold enough. */
    @Inject(method = "hasMatchingItemStackInWarehouse(Ljava/util/function/Predicate;I)Z", at = @At("RETURN"), cancellable = true)
    private void mass$hasMatching(final Predicate<ItemStack> filter, final int count, final CallbackInfoReturnable<Boolean> cir)
    {
        // A yes from the racks stands; the terminals are only asked when the racks fall short.
        final IWareHouse warehouse = mass$warehouse();
        if (!cir.getReturnValue() && warehouse != null && TerminalHooks.hasMatching(warehouse, filter, count))
        {
            cir.setReturnValue(true);
        }
    }

    /** The same for the exact-item form, with its NBT switch and the amount set aside. */
    @Inject(method = "hasMatchingItemStackInWarehouse(Lnet/minecraft/world/item/ItemStack;IZI)Z", at = @At("RETURN"), cancellable = true)
    private void mass$hasMatchingStack(final ItemStack stack, final int count, final boolean ignoreNBT, final int leftOver, final CallbackInfoReturnable<Boolean> cir)
    {
        final IWareHouse warehouse = mass$warehouse();
        if (!cir.getReturnValue() && warehouse != null && TerminalHooks.hasMatching(warehouse, stack, count, ignoreNBT, leftOver))
        {
            cir.setReturnValue(true);
        }
    }

    /** The racks' stacks come first; the terminals' stacks (and any promised craft) are added after them. */
    @Inject(method = "getMatchingItemStacksInWarehouse", at = @At("RETURN"))
    private void mass$addTerminalStacks(final Predicate<ItemStack> filter, final CallbackInfoReturnable<List<Tuple<ItemStack, BlockPos>>> cir)
    {
        final IWareHouse warehouse = mass$warehouse();
        // The returned list is extended in place, so the caller sees racks and terminals together.
        if (warehouse != null) TerminalHooks.addMatching(warehouse, filter, cir.getReturnValue());
    }

    /** Depositing terminals take the citizen's inventory first; the racks get whatever they leave. */
    @Inject(method = "dumpInventoryIntoWareHouse", at = @At("HEAD"), cancellable = true)
    private void mass$dumpIntoTerminals(final InventoryCitizen inventory, final CallbackInfo ci)
    {
        final IWareHouse warehouse = mass$warehouse();
        // Only a full dump into the network skips the racks; a partial one leaves the rest in the
        // inventory, and the original method then puts it on the racks.
        if (warehouse != null && TerminalHooks.dump(warehouse, inventory))
        {
            ci.cancel();
        }
    }
}
