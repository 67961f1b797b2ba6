// Stand-in for AE2's cable bus block entity: a bare grid node host; its node joins the grid on its first tick.
package appeng.blockentity.networking;

import appeng.block.networking.CableBusBlock;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlockEntity extends AENetworkedBlockEntity {
    public CableBusBlockEntity(BlockPos pos, BlockState state) { super(CableBusBlock.TYPE, pos, state); }
}
