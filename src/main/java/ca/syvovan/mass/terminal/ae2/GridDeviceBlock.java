/*
 * Base block for grid-connected devices that keeps an ONLINE flag in its block state and turns it
 * into light output. Placement always starts the flag as false. The flag is then updated from the
 * block entity's logicalOnline result, so the block's light and state follow the device's grid
 * node. Devices face one of the horizontal directions.
 */
package ca.syvovan.mass.terminal.ae2;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.block.AEBaseEntityBlock;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

public abstract class GridDeviceBlock<T extends GridDeviceBlockEntity> extends AEBaseEntityBlock<T> {
    /**
     * The light function in the constructor reads this property, so it has to be added to the
     * state definition below.
     */
    public static final BooleanProperty ONLINE = BooleanProperty.create("online");

    protected GridDeviceBlock(int lightWhenOnline) {
        super(metalProps()
            .strength(2.2F, 11.0F)
            .lightLevel(state -> state.getValue(ONLINE) ? lightWhenOnline : 0));
        // New blocks start offline and give no light until their device reports online.
        registerDefaultState(defaultBlockState().setValue(ONLINE, false));
    }

    public IOrientationStrategy getOrientationStrategy() { return OrientationStrategies.horizontalFacing(); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder); builder.add(ONLINE); }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // If the parent returns no state, the default state is used instead. ONLINE is forced to
        // false because the device cannot be online when it is first placed.
        var state = super.getStateForPlacement(context); return (state == null ? defaultBlockState() : state).setValue(ONLINE, false); }

    @Override
    protected BlockState updateBlockStateFromBlockEntity(BlockState state, T device) { return state.setValue(ONLINE, device.logicalOnline()); }
}
