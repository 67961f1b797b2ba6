// Stand-in for MineColonies' builder resources module: what the current build still needs, and its stage.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class BuildingResourcesModule extends AbstractBuildingModule {
    private final Map<String, BuildingBuilderResource> neededResources = new LinkedHashMap<>();
    private int currentStage;
    private int totalStages;

    public Map<String, BuildingBuilderResource> getNeededResources() { return neededResources; }

    /** Adds to the amount needed of this item (same item and components), creating the entry if new. */
    public BuildingBuilderResource addNeededResource(ItemStack stack, int amount) {
        for (BuildingBuilderResource resource : neededResources.values()) {
            if (ItemStack.isSameItemSameComponents(resource.getItemStack(), stack)) {
                resource.setAmount(resource.getAmount() + amount);
                return resource;
            }
        }
        BuildingBuilderResource resource = new BuildingBuilderResource(stack, amount);
        neededResources.put(BuiltInRegistries.ITEM.getKey(stack.getItem()) + "#" + neededResources.size(), resource);
        return resource;
    }
}
