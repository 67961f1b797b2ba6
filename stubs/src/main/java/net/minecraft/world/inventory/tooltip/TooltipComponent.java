// Stand-in for Minecraft's TooltipComponent: marker for data a tooltip draws.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
