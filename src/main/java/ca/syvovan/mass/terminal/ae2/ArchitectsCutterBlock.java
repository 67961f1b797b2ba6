package ca.syvovan.mass.terminal.ae2;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The ME Architect's Cutter. Using it with an item sets that item as the template it cuts; an empty
 * hand reports its state, and sneaking with an empty hand clears the template.
 */
public class ArchitectsCutterBlock extends GridDeviceBlock<ArchitectsCutterBlockEntity> {

    /** Light given off while the cutter's node is online. */
    private static final int LIGHT_WHEN_ONLINE = 7;

    public ArchitectsCutterBlock() {
        super(LIGHT_WHEN_ONLINE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem.
        if (stack.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ArchitectsCutterBlockEntity cutter) {
            // One item leaves the hand; the old template, if any, is dropped.
            cutter.setTemplate(stack.split(1), player);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ArchitectsCutterBlockEntity cutter) {
            if (player.isShiftKeyDown()) {
                cutter.clearTemplate(player);
            } else {
                cutter.reportTo(player);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A mere state change (ONLINE flipping) keeps the block entity and its template.
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof ArchitectsCutterBlockEntity cutter) {
            cutter.dropContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
