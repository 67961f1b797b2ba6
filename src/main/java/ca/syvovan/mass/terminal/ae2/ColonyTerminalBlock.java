package ca.syvovan.mass.terminal.ae2;

import ca.syvovan.mass.net.BridgeNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Colony Terminal: an ME device that a colony's warehouse uses as extra storage. A right-click
 * opens its screen.
 */
public class ColonyTerminalBlock extends GridDeviceBlock<ColonyTerminalBlockEntity> {

    /** Light given off while the terminal's node is online. */
    private static final int LIGHT_WHEN_ONLINE = 7;

    public ColonyTerminalBlock() {
        super(LIGHT_WHEN_ONLINE);
    }

    /**
     * The server answers with the terminal's snapshot, which opens the screen on the client. This
     * is the only way the screen first opens.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            BridgeNetwork.respondTerminal(serverPlayer, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
