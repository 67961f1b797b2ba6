// Stand-in for AE2's AEBaseEntityBlock: a block with a block entity whose server ticker comes from setBlockEntity;
// the first server tick of each block entity runs its onReady.
package appeng.block;

import appeng.blockentity.AEBaseBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public abstract class AEBaseEntityBlock<T extends AEBaseBlockEntity> extends Block implements EntityBlock {
    private Class<T> blockEntityClass;
    private BlockEntityType<T> blockEntityType;
    @Nullable private BlockEntityTicker<T> serverTicker;

    protected AEBaseEntityBlock(BlockBehaviour.Properties props) { super(props); }

    /**
     * Returns default properties only, whereas AE2's metalProps also gives the block a metal sound
     * and a strength.
     */
    public static BlockBehaviour.Properties metalProps() { return BlockBehaviour.Properties.of(); }

    /**
     * The client ticker argument is dropped, and getTicker gives null on the client, so nothing
     * ticks there; AE2 returns the client ticker on the client side.
     */
    public void setBlockEntity(Class<T> blockEntityClass, BlockEntityType<T> blockEntityType,
                               @Nullable BlockEntityTicker<T> clientTicker, @Nullable BlockEntityTicker<T> serverTicker) {
        this.blockEntityClass = blockEntityClass;
        this.blockEntityType = blockEntityType;
        this.serverTicker = serverTicker;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType == null ? null : blockEntityType.create(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        if (level.isClientSide() || type != blockEntityType) return null;
        return (BlockEntityTicker<E>) (BlockEntityTicker<T>) (l, pos, s, be) -> {
            be.readyOnServer();
            if (serverTicker != null) serverTicker.tick(l, pos, s, be);
        };
    }

    /** The state this block should have for its block entity (e.g. an online flag). */
    protected BlockState updateBlockStateFromBlockEntity(BlockState currentState, T be) { return currentState; }

    /** Public route to updateBlockStateFromBlockEntity for AEBaseBlockEntity.markForUpdate. */
    public BlockState getStateFor(BlockState currentState, AEBaseBlockEntity be) {
        return blockEntityClass != null && blockEntityClass.isInstance(be)
                ? updateBlockStateFromBlockEntity(currentState, blockEntityClass.cast(be)) : currentState;
    }
}
