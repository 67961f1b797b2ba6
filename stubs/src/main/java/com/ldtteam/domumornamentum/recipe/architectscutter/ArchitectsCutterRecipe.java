// Stand-in for Domum Ornamentum's ArchitectsCutterRecipe: cuts a textured block, count at a time.
package com.ldtteam.domumornamentum.recipe.architectscutter;

import net.minecraft.world.level.block.Block;

public class ArchitectsCutterRecipe {
    private final Block block;
    private final int count;

    public ArchitectsCutterRecipe(Block block, int count) {
        this.block = block;
        this.count = count;
    }

    public Block getBlock() { return block; }

    public int getCount() { return count; }
}
