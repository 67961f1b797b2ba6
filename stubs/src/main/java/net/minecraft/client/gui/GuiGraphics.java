// Stand-in for Minecraft's GuiGraphics: records the text (translations resolved), item icons, tooltips
// and entities it is asked to draw (fills draw nothing), dropping what falls outside the scissor, so that a run can read what a screen shows.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    public record Text(String text, int x, int y, int colour) {}
    public record Icon(ItemStack stack, int x, int y) {}
    public record EntityBox(LivingEntity entity, int x1, int y1, int x2, int y2) {}

    private final List<Text> texts = new ArrayList<>();
    private final List<Icon> items = new ArrayList<>();
    private final List<EntityBox> entities = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public List<Text> texts() { return texts; }

    /** The drawn text, in drawing order. */
    public List<String> strings() { return texts.stream().map(Text::text).toList(); }

    public List<Icon> items() { return items; }

    public List<EntityBox> entities() { return entities; }

    /** The lines of each tooltip drawn (their text is in texts() too). */
    public List<List<String>> tooltips() { return tooltips; }

    private boolean visible(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peek();
        // Anything overlapping the box counts, so text or an icon partly inside is recorded whole,
        // while Minecraft cuts drawing off at the scissor edges.
        return s == null || (x1 < s[2] && x2 > s[0] && y1 < s[3] && y2 > s[1]);
    }

    private int text(Font font, String text, int x, int y, int colour) {
        if (visible(x, y, x + font.width(text), y + font.lineHeight)) texts.add(new Text(text, x, y, colour));
        return x + font.width(text);
    }

    private static int colour(Component text, int colour) {
        // Only a colour set on the top-level component is used here; Minecraft also applies the
        // colours of its sibling parts.
        return text instanceof MutableComponent m && m.getColor() != null ? 0xFF000000 | m.getColor() : colour;
    }

    /**
     * The shadow flag is ignored; Minecraft draws a darker copy of the text behind it when the
     * flag is set.
     */
    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) { return text(font, text, x, y, colour); }

    public int drawString(Font font, Component text, int x, int y, int colour) { return drawString(font, text, x, y, colour, true); }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return text(font, text.getString(), x, y, colour(text, colour));
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        return text(font, text.text(), x, y, colour);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int colour) {
        drawString(font, text, centerX - font.width(text) / 2, y, colour);
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {}

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && visible(x, y, x + 16, y + 16)) items.add(new Icon(stack, x, y));
    }

    public void renderFakeItem(ItemStack stack, int x, int y) { renderItem(stack, x, y); }

    /** Clips later drawing to the box (within any box already set) until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peek();
        scissors.push(s == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, s[0]), Math.max(y1, s[1]), Math.min(x2, s[2]), Math.min(y2, s[3])});
    }

    public void disableScissor() { scissors.poll(); }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        renderTooltip(font, stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL),
                Optional.empty(), x, y);
    }

    /** Lines drawn beside the mouse, with the image (made by its registered factory) after the first line. */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        tooltips.add(lines.stream().map(Component::getString).toList());
        // Placed at fixed offsets from the mouse with no shift to stay on screen, unlike
        // Minecraft, which moves a tooltip that would run past the window edge.
        int left = x + 12;
        int top = y - 12;
        for (int i = 0; i < lines.size(); i++) {
            if (i == 1 && image.isPresent()) top = renderImage(font, image.get(), left, top);
            drawString(font, lines.get(i), left, top, 0xFFFFFFFF);
            top += i == 0 ? 12 : 10;
        }
        if (lines.size() < 2 && image.isPresent()) renderImage(font, image.get(), left, top);
    }

    private int renderImage(Font font, TooltipComponent data, int x, int y) {
        ClientTooltipComponent component = ClientTooltipComponent.create(data);
        component.renderImage(font, x, y, this);
        return y + component.getHeight();
    }
}
