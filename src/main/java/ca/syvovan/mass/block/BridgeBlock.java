package ca.syvovan.mass.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The colony network interface. All the work happens in its {@link BridgeBlockEntity}; the block
 * only shows whether the bridge is busy and passes clicks and neighbour changes on.
 */
public class BridgeBlock extends Block implements EntityBlock {

    /** Set by the block entity while a poll finds requests; Registration lights the block by it. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public BridgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BridgeBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server only; the client copy of the bridge does nothing.
        return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof BridgeBlockEntity bridge) {
                BridgeBlockEntity.serverTick(tickLevel, pos, tickState, bridge);
            }
        };
    }

    /**
     * An empty hand reports the bridge's status; sneaking with an empty hand switches it on or off.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Anything held, the colony monitor included, is left to the item: the monitor links or
        // opens its screen in its own useOn.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof BridgeBlockEntity bridge) {
            if (player.isShiftKeyDown()) {
                boolean running = bridge.toggle();
                player.sendSystemMessage(Component.translatable("mass.status.state",
                        Component.translatable(running ? "mass.status.on" : "mass.status.off")));
            } else {
                bridge.reportTo(player);
            }
        }
        return InteractionResult.CONSUME;
    }

    /** A neighbour change rescans at once, so a warehouse or network placed beside it is found without waiting. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof BridgeBlockEntity bridge) {
            bridge.rescan(serverLevel, pos);
        }
    }
}
