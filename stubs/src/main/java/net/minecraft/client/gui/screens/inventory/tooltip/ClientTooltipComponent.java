// Stand-in for Minecraft's ClientTooltipComponent: a tooltip part that draws itself, made by the registered factories.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

public interface ClientTooltipComponent {
    int getHeight();

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {}

    /** The renderer registered for this data's class; unknown data is an error, as in the game. */
    static ClientTooltipComponent create(TooltipComponent data) {
        ClientTooltipComponent component = RegisterClientTooltipComponentFactoriesEvent.create(data);
        if (component == null) throw new IllegalArgumentException("Unknown TooltipComponent " + data.getClass().getName());
        return component;
    }
}
