// Stand-in for MineColonies' visitor data: citizen data with a recruit cost.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IVisitorData;

import net.minecraft.world.item.ItemStack;

public class VisitorData extends CitizenData implements IVisitorData {
    private ItemStack recruitCost = ItemStack.EMPTY;

    public VisitorData(int id, IColony colony) {
        super(id, colony);
        setName("Visitor " + id);
    }

    @Override
    public ItemStack getRecruitCost() { return recruitCost; }

    public void setRecruitCost(ItemStack cost) { this.recruitCost = cost; }
}
