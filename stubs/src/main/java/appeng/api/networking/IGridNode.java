// Stand-in for AE2's IGridNode: a node on a grid, online while its grid has power.
package appeng.api.networking;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    @Nullable
    IGrid getGrid();

    boolean isActive();

    boolean hasGridBooted();
}
