// Stand-in for MineColonies' warehouse hut block entity: a rack that knows its building and colony.
package com.minecolonies.api.tileentities;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractTileEntityWareHouse extends AbstractTileEntityRack {
    private IBuilding building;

    public AbstractTileEntityWareHouse(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Only what setBuilding stored in this stub, null until then, unlike MineColonies, which looks
     * the building up from its colony.
     */
    public IBuilding getBuilding() { return building; }

    public void setBuilding(IBuilding building) { this.building = building; }

    public IColony getColony() { return building == null ? null : building.getColony(); }
}
