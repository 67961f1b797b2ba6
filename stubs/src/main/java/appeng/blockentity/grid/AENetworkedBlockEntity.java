// Stand-in for AE2's AENetworkedBlockEntity: owns a main grid node, created in the world on onReady and
// destroyed on removal; exposes it as an in-world node host.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.ManagedGridNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike AE2, the main node's data is neither written in saveAdditional nor read back in loadTag
 * here.
 */
public class AENetworkedBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost {
    private final IManagedGridNode mainNode;

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        mainNode = createMainNode();
    }

    protected IManagedGridNode createMainNode() {
        return new ManagedGridNode(this, (IGridNodeListener<AENetworkedBlockEntity>) (owner, node, state) -> owner.onMainNodeStateChanged(state));
    }

    public IManagedGridNode getMainNode() { return mainNode; }

    public void onMainNodeStateChanged(IGridNodeListener.State reason) {}

    @Override
    public void onReady() {
        super.onReady();
        mainNode.create(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public @Nullable IGridNode getGridNode(Direction dir) { return mainNode.getNode(); }
}
