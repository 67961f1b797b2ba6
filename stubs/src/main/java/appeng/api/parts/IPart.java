// Stand-in for AE2's IPart: something attached to one side of a cable.
package appeng.api.parts;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public interface IPart {
    /** Attaches the part to the side of the cable at pos; its node joins the grid there. */
    void addToWorld(Level level, BlockPos pos, Direction side);
}
