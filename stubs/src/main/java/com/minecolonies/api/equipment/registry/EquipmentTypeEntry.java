// Stand-in for MineColonies' equipment type: a tool or armour kind, told apart by vanilla item id.
package com.minecolonies.api.equipment.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EquipmentTypeEntry {
    private final ResourceLocation registryName;

    public EquipmentTypeEntry(ResourceLocation registryName) {
        this.registryName = registryName;
    }

    public ResourceLocation getRegistryName() { return registryName; }

    /** Whether the item is of this kind: its id is the kind's name or ends with {@code _name}. */
    public boolean checkIsEquipment(ItemStack stack) {
        if (stack.isEmpty()) return false;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        String kind = registryName.getPath();
        return path.equals(kind) || path.endsWith("_" + kind) || kind.equals("rod") && path.equals("fishing_rod");
    }

    /** Material level from the id's prefix: wood, gold and leather 0, stone and chain 1, iron 2, diamond 3, netherite 4. */
    public int getMiningLevel(ItemStack stack) {
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (path.startsWith("netherite_")) return 4;
        if (path.startsWith("diamond_")) return 3;
        if (path.startsWith("iron_")) return 2;
        if (path.startsWith("stone_") || path.startsWith("chainmail_")) return 1;
        return 0;
    }
}
