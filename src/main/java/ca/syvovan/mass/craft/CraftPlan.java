package ca.syvovan.mass.craft;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * What it takes to cut a Domum Ornamentum piece from raw blocks.
 *
 * @param materials one entry per distinct material to consume, each {@code perCraft} items per craft.
 * Prototypes are count 1.
 * @param outputPerCraft pieces delivered by one craft.
 */
public record CraftPlan(List<MaterialCost> materials, int outputPerCraft) {

    /** One material the plan consumes: each craft needs {@code perCraft} of {@code prototype}. */
    public record MaterialCost(ItemStack prototype, int perCraft) {}
}
