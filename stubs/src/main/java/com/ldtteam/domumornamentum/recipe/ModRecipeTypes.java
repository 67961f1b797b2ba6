// Stand-in for Domum Ornamentum's ModRecipeTypes: the architect's cutter recipe type, under which the host
// adds recipes to the RecipeManager.
package com.ldtteam.domumornamentum.recipe;

import com.ldtteam.domumornamentum.recipe.architectscutter.ArchitectsCutterRecipe;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class ModRecipeTypes {
    private static final RecipeType<ArchitectsCutterRecipe> ARCHITECTS_CUTTER_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("domum_ornamentum", "architects_cutter"));
    public static final Supplier<RecipeType<ArchitectsCutterRecipe>> ARCHITECTS_CUTTER = () -> ARCHITECTS_CUTTER_TYPE;
}
