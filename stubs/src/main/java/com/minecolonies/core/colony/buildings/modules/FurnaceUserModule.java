// Stand-in for MineColonies' furnace user module: the furnaces a building has claimed.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class FurnaceUserModule extends AbstractBuildingModule {
    private final List<BlockPos> furnaces = new ArrayList<>();

    public List<BlockPos> getFurnaces() { return furnaces; }

    public void addFurnace(BlockPos pos) {
        if (!furnaces.contains(pos)) furnaces.add(pos);
    }
}
