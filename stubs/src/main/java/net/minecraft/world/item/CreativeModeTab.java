// Stand-in for Minecraft's CreativeModeTab: only named by its registry key here.
package net.minecraft.world.item;

public class CreativeModeTab {
}
