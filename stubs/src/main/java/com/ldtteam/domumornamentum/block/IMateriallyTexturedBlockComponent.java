// Stand-in for Domum Ornamentum's IMateriallyTexturedBlockComponent: one material slot of a textured block.
package com.ldtteam.domumornamentum.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public interface IMateriallyTexturedBlockComponent {
    ResourceLocation getId();

    Block getDefault();

    boolean isOptional();
}
