// Stand-in for Minecraft's InventoryScreen: drawing an entity in a box only records that it was asked.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float angleX, float angleY, LivingEntity entity) {
        graphics.entities().add(new GuiGraphics.EntityBox(entity, x1, y1, x2, y2));
    }
}
