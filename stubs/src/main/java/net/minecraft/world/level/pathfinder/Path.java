// Stand-in for Minecraft's Path: the nodes an entity walks, and which one it heads for next.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

/** The target and reach flag of the real constructor are not kept. */
public class Path {
    private final List<BlockPos> nodes;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
    }

    public boolean isDone() { return nextNodeIndex >= nodes.size(); }

    public int getNextNodeIndex() { return nextNodeIndex; }

    public int getNodeCount() { return nodes.size(); }

    public BlockPos getNodePos(int index) { return nodes.get(index); }
}
