// Stand-in for MineColonies' building extension (a field or plot a hut works).
package com.minecolonies.api.colony.buildingextensions;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public interface IBuildingExtension {
    ExtensionId getId();

    record ExtensionId(BlockPos position, ResourceLocation type) {}
}
