// Stand-in for Minecraft's MinecraftServer: its levels by dimension (the overworld made at start) and its recipes.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private RecipeManager recipeManager = new RecipeManager();

    public MinecraftServer() {
        createLevel(Level.OVERWORLD);
    }

    /** Host side: adds a level for another dimension. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public RecipeManager getRecipeManager() { return recipeManager; }

    /** Host side: a data pack reload; the server then holds a new recipe manager with the same recipes. */
    public void reloadRecipes() { recipeManager = new RecipeManager(recipeManager); }
}
