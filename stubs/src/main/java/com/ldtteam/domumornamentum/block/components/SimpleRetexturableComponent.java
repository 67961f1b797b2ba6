// Stand-in for Domum Ornamentum's SimpleRetexturableComponent: a component with an id, a default and optionality.
package com.ldtteam.domumornamentum.block.components;

import com.ldtteam.domumornamentum.block.IMateriallyTexturedBlockComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class SimpleRetexturableComponent implements IMateriallyTexturedBlockComponent {
    private final ResourceLocation id;
    private final Block defaultBlock;
    private final boolean optional;

    public SimpleRetexturableComponent(ResourceLocation id, Block defaultBlock, boolean optional) {
        this.id = id;
        this.defaultBlock = defaultBlock;
        this.optional = optional;
    }

    @Override public ResourceLocation getId() { return id; }
    @Override public Block getDefault() { return defaultBlock; }
    @Override public boolean isOptional() { return optional; }
}
