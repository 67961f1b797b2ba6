// Stand-in for Minecraft's RecipeType: a named kind of recipe.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {
    private final String name;

    public RecipeType(String name) { this.name = name; }

    public static <T> RecipeType<T> simple(net.minecraft.resources.ResourceLocation id) { return new RecipeType<>(id.toString()); }

    @Override
    public String toString() { return name; }
}
