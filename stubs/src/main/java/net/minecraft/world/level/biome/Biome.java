// Stand-in for Minecraft's Biome: known by its holder's key and tags; it holds nothing itself.
package net.minecraft.world.level.biome;

public class Biome {
}
