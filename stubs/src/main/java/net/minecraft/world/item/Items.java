// Stand-in for Minecraft's Items: the vanilla items the project and its data name, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item COMPASS = register("compass", 64);
    public static final Item LEAD = register("lead", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item GLASS = register("glass", 64);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item LEATHER = register("leather", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item TORCH = register("torch", 64);
    public static final Item SLIME_BALL = register("slime_ball", 64);
    public static final Item ICE = register("ice", 64);
    public static final Item COD = register("cod", 64);
    public static final Item COCOA_BEANS = register("cocoa_beans", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", 1);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item STONE_PICKAXE = register("stone_pickaxe", 1);
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", 1);
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", 1);
    public static final Item NETHERITE_AXE = register("netherite_axe", 1);
    public static final Item DIAMOND_AXE = register("diamond_axe", 1);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item STONE_AXE = register("stone_axe", 1);
    public static final Item WOODEN_AXE = register("wooden_axe", 1);
    public static final Item GOLDEN_AXE = register("golden_axe", 1);
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", 1);
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", 1);
    public static final Item IRON_SHOVEL = register("iron_shovel", 1);
    public static final Item STONE_SHOVEL = register("stone_shovel", 1);
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", 1);
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", 1);
    public static final Item NETHERITE_HOE = register("netherite_hoe", 1);
    public static final Item DIAMOND_HOE = register("diamond_hoe", 1);
    public static final Item IRON_HOE = register("iron_hoe", 1);
    public static final Item STONE_HOE = register("stone_hoe", 1);
    public static final Item WOODEN_HOE = register("wooden_hoe", 1);
    public static final Item GOLDEN_HOE = register("golden_hoe", 1);
    public static final Item NETHERITE_SWORD = register("netherite_sword", 1);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item STONE_SWORD = register("stone_sword", 1);
    public static final Item WOODEN_SWORD = register("wooden_sword", 1);
    public static final Item GOLDEN_SWORD = register("golden_sword", 1);
    public static final Item NETHERITE_HELMET = register("netherite_helmet", 1);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", 1);
    public static final Item IRON_HELMET = register("iron_helmet", 1);
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", 1);
    public static final Item GOLDEN_HELMET = register("golden_helmet", 1);
    public static final Item LEATHER_HELMET = register("leather_helmet", 1);
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", 1);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", 1);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", 1);
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", 1);
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", 1);
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", 1);
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", 1);
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", 1);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 1);
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", 1);
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", 1);
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", 1);
    public static final Item NETHERITE_BOOTS = register("netherite_boots", 1);
    public static final Item DIAMOND_BOOTS = register("diamond_boots", 1);
    public static final Item IRON_BOOTS = register("iron_boots", 1);
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", 1);
    public static final Item GOLDEN_BOOTS = register("golden_boots", 1);
    public static final Item LEATHER_BOOTS = register("leather_boots", 1);
    public static final Item BOW = register("bow", 1);
    public static final Item CROSSBOW = register("crossbow", 1);
    public static final Item FISHING_ROD = register("fishing_rod", 1);
    public static final Item SHEARS = register("shears", 1);
    public static final Item SHIELD = register("shield", 1);
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", 1);

    private static Item register(String name, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private Items() {}
}
