// Stand-in for AE2's IManagedGridNode: a host's node, created in the world when the host is ready.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setVisualRepresentation(ItemLike visual);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    /** Puts the node in the world; it joins a grid spanning its position or a neighbour. */
    void create(Level level, @Nullable BlockPos pos);

    void destroy();

    /** Null until created. */
    @Nullable
    IGridNode getNode();

    @Nullable
    IGrid getGrid();

    boolean isOnline();
}
