// Stand-in for AE2's AEBaseBlockEntity: onReady once on the server, markForUpdate re-deriving the block state,
// saveAdditional public and loading through loadTag.
package appeng.blockentity;

import appeng.block.AEBaseEntityBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AEBaseBlockEntity extends BlockEntity {
    private boolean ready;

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** AE2 maps block entity types to items for its wrench and tooltips; nothing here reads it. */
    public static void registerBlockEntityItem(BlockEntityType<?> type, Item item) {}

    /** Runs once, on the server, on the block entity's first tick. */
    public void onReady() {}

    /** Called by the server ticker of AEBaseEntityBlock before each tick. */
    public final void readyOnServer() {
        if (!ready) {
            ready = true;
            onReady();
        }
    }

    public void markForUpdate() {
        if (level == null || isRemoved()) return;
        BlockState current = getBlockState();
        if (current.getBlock() instanceof AEBaseEntityBlock<?> block) {
            BlockState next = block.getStateFor(current, this);
            if (!next.equals(current)) level.setBlock(worldPosition, next, Block.UPDATE_ALL);
        }
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.saveAdditional(tag, registries); }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadTag(tag, registries);
    }

    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {}
}
