// Stand-in for MineColonies' Tool request: one item of an equipment kind within a level range.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;

import net.minecraft.world.item.ItemStack;

public class Tool extends AbstractDeliverable {
    private final EquipmentTypeEntry equipmentType;
    private final int minLevel;
    private final int maxLevel;

    public Tool(EquipmentTypeEntry equipmentType, int minLevel, int maxLevel) {
        super(1);
        this.equipmentType = equipmentType;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public EquipmentTypeEntry getEquipmentType() { return equipmentType; }

    @Override
    public boolean matches(ItemStack stack) {
        if (!equipmentType.checkIsEquipment(stack)) return false;
        int level = equipmentType.getMiningLevel(stack);
        return level >= minLevel && level <= maxLevel;
    }
}
