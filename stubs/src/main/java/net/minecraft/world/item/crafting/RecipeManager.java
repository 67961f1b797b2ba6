// Stand-in for Minecraft's RecipeManager: the recipes the host adds, listed by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecipeManager {
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();

    public RecipeManager() {}

    /** A reload's new manager, holding the same recipes. */
    public RecipeManager(RecipeManager from) {
        from.byType.forEach((type, recipes) -> byType.put(type, new ArrayList<>(recipes)));
    }

    /** Host side: adds a recipe of the given type. */
    public <T> void addRecipe(RecipeType<T> type, RecipeHolder<T> recipe) {
        byType.computeIfAbsent(type, t -> new ArrayList<>()).add(recipe);
    }

    @SuppressWarnings("unchecked")
    public <T> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return (List<RecipeHolder<T>>) (List<?>) List.copyOf(byType.getOrDefault(type, List.of()));
    }
}
