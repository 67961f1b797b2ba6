package ca.syvovan.mass.craft;

import ca.syvovan.mass.Mass;

import com.ldtteam.domumornamentum.block.IMateriallyTexturedBlock;
import com.ldtteam.domumornamentum.block.IMateriallyTexturedBlockComponent;
import com.ldtteam.domumornamentum.client.model.data.MaterialTextureData;
import com.ldtteam.domumornamentum.recipe.ModRecipeTypes;
import com.ldtteam.domumornamentum.recipe.architectscutter.ArchitectsCutterRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;

/**
 * Everything that touches Domum classes, kept here so the rest of the bridge never loads one of them:
 * {@link DomumSupport#available()} gates every call.
 */
final class DomumInference {

    // Rebuilt when the recipe manager changes identity, e.g. after a reload.
    private static Map<Block, Integer> recipeCounts = Map.of();
    private static RecipeManager cachedFor;

    /** What one craft of {@code target} costs, or why it cannot be cut. */
    static Quote quote(ServerLevel level, ItemStack target) {
        if (!(target.getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof IMateriallyTexturedBlock textured)) {
            return Quote.NOT_DOMUM;
        }

        Block block = blockItem.getBlock();
        // Recipes are indexed by block alone; the chosen textures do not affect the count.
        Integer recipeCount = recipeCount(level, block);
        if (recipeCount == null) return Quote.NO_RECIPE;

        Map<ResourceLocation, Block> chosen =
                MaterialTextureData.readFromItemStack(target).getTexturedComponents();

        // One material block per named component; every component counts as a slot.
        Map<Block, Integer> perCraft = new LinkedHashMap<>();
        int slots = 0;
        for (IMateriallyTexturedBlockComponent component : textured.getComponents()) {
            // Slots count every component, including optional ones left unnamed.
            slots++;
            Block material = chosen.get(component.getId());
            if (material == null) {
                // Only optional components may stay unnamed.
                if (component.isOptional()) continue;
                return Quote.UNNAMED_MATERIAL;
            }
            // A material shared by components is charged once per component, e.g. two oak-plank
            // components cost 2 planks per craft.
            perCraft.merge(material, 1, Integer::sum);
        }
        // When every component is optional and unnamed, nothing names a material.
        if (perCraft.isEmpty()) return Quote.UNNAMED_MATERIAL;

        List<CraftPlan.MaterialCost> materials = new ArrayList<>(perCraft.size());
        for (Map.Entry<Block, Integer> entry : perCraft.entrySet()) {
            ItemStack prototype = new ItemStack(entry.getKey());
            // A block with no item form yields an empty stack.
            if (prototype.isEmpty()) return Quote.NO_ITEM_FORM;
            materials.add(new CraftPlan.MaterialCost(prototype, entry.getValue()));
        }

        // A craft yields at least one per slot and at least the recipe's count.
        return Quote.of(new CraftPlan(materials, Math.max(slots, recipeCount)));
    }

    /** {@code null} when no recipe makes {@code block}; otherwise its minimum registered count. */
    private static Integer recipeCount(ServerLevel level, Block block) {
        RecipeManager manager = level.getRecipeManager();
        // The manager is compared by identity, so any new manager instance triggers a full
        // rebuild.
        if (manager != cachedFor) {
            Map<Block, Integer> built = new HashMap<>();
            // Lowest count wins when a block has several recipes.
            for (RecipeHolder<ArchitectsCutterRecipe> holder : manager.getAllRecipesFor(ModRecipeTypes.ARCHITECTS_CUTTER.get())) {
                built.merge(holder.value().getBlock(), holder.value().getCount(), Math::min);
            }
            recipeCounts = built;
            cachedFor = manager;
            Mass.LOGGER.debug("Indexed {} Architect's Cutter recipes", built.size());
        }
        return recipeCounts.get(block);
    }

    /**
     * The name with its materials appended, leaving out any material the name already mentions.
     */
    static Component label(ItemStack stack) {
        Component name = stack.getHoverName();
        Component suffix = null;
        if (stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof IMateriallyTexturedBlock textured) {
            Map<ResourceLocation, Block> chosen = MaterialTextureData.readFromItemStack(stack).getTexturedComponents();

            // Deduplicated by rendered name.
            List<Component> materials = new ArrayList<>();
            for (IMateriallyTexturedBlockComponent component : textured.getComponents()) {
                Block material = chosen.get(component.getId());
                if (material == null) continue;
                Component materialName = new ItemStack(material).getHoverName();
                // Materials are compared by rendered text, so two blocks with the same name appear
                // once.
                if (materials.stream().noneMatch(existing -> existing.getString().equals(materialName.getString()))) {
                    materials.add(materialName);
                }
            }

            if (!materials.isEmpty()) {
                String plain = name.getString();
                // Materials whose name already appears in the item name are dropped, e.g. a name
                // that already says the material.
                materials.removeIf(material -> plain.contains(material.getString()));
                // Nothing to append when the name already carries every material.
                if (!materials.isEmpty()) {
                    Component joined = Component.empty();
                    for (int i = 0; i < materials.size(); i++) {
                        if (i > 0) joined.getSiblings().add(Component.literal(", "));
                        joined.getSiblings().add(materials.get(i));
                    }
                    suffix = Component.translatable("mass.monitor.domum_label", name, joined);
                }
            }
        }

        return suffix != null ? suffix : name;
    }

    /**
     * The item with its textured materials applied, unnamed components filled with their defaults.
     *
     * <p>Returns the input when there is nothing to fill in, so callers can compare by identity.
     */
    static ItemStack displayIcon(ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof IMateriallyTexturedBlock textured)) {
            return stack;
        }
        Map<ResourceLocation, Block> chosen = MaterialTextureData.readFromItemStack(stack).getTexturedComponents();
        MaterialTextureData.Builder filled = MaterialTextureData.builder();
        boolean missing = false;
        for (IMateriallyTexturedBlockComponent component : textured.getComponents()) {
            Block material = chosen.get(component.getId());
            if (material == null) {
                // An unnamed component is drawn with its default, if it has one.
                material = component.getDefault();
                // A component with no default is left out and does not count as filled in.
                if (material == null) continue;
                missing = true;
            }
            filled.setComponent(component.getId(), material);
        }
        if (!missing) return stack; // already carries everything it needs to draw
        // Defaults are written to a copy, so the caller's stack is never changed.
        ItemStack display = stack.copy();
        filled.writeToItemStack(display);
        return display;
    }

    private DomumInference() {}
}
