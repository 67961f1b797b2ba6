// Stand-in for AE2's IGridNodeListener: told when a node's state changes.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onStateChanged(T nodeOwner, IGridNode node, State state);

    enum State {
        POWER, CHANNEL, GRID_BOOT
    }
}
