/*
 * Draws a quest as a custom tooltip, with a fixed 40 by 56 portrait box on the left and a column
 * of coloured text lines on the right. The constructor builds the lines once from the QuestEntry.
 * getWidth and getHeight size the tooltip from those lines, and renderImage draws the portrait
 * first, then the lines beside it. The portrait entity comes from CitizenPortraits. A static flag
 * turns entity rendering off for all later tooltips after the first failure.
 */
package ca.syvovan.mass.client;

import ca.syvovan.mass.Mass;
import ca.syvovan.mass.board.QuestEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** A quest card tooltip: the poster's portrait on the left, the quest details beside it. */
public final class QuestTooltipRenderer implements ClientTooltipComponent {

    /** Width of the portrait carved out of the card's left edge. */
    private static final int PORTRAIT_WIDTH = 40;
    private static final int PORTRAIT_HEIGHT = 56;
    private static final int GAP = 6;
    private static final int LINE = 10;

    /** Set once portrait rendering has thrown; later tooltips fall back to initials. */
    private static boolean renderBroken;

    private record Line(Component text, int colour) {
    }

    private final QuestEntry quest;
    private final List<Line> lines = new ArrayList<>();

    public QuestTooltipRenderer(QuestTooltip tooltip) {
        this.quest = tooltip.quest();
        lines.add(new Line(quest.posterJob(), Panel.COLOUR_MUTED));
        lines.add(new Line(quest.title(), Panel.COLOUR_OPEN));
        lines.add(new Line(BoardScreen.task(quest), Panel.COLOUR_TEXT));
        // The reward line appears only for a non-empty reward stack, so there are six or seven
        // lines and the height varies with them.
        if (!quest.reward().isEmpty()) {
            lines.add(new Line(
                    Component.translatable("mass.quest.detail.reward",
                            quest.reward().getCount(), quest.reward().getHoverName()),
                    Panel.COLOUR_GOOD));
        }
        // When the quest lets the player choose the skill, a generic line replaces the named
        // skill.
        lines.add(new Line(quest.chooseSkill()
                ? Component.translatable("mass.quest.detail.skill.choice")
                : Component.translatable("mass.quest.detail.skill", quest.skillName()), Panel.COLOUR_BUILD));
        lines.add(new Line(Component.translatable("mass.quest.detail.expires",
                Panel.duration(quest.ticksLeft())), Panel.COLOUR_MUTED));
        lines.add(new Line(quest.ready()
                ? Component.translatable("mass.quest.tip.ready")
                : Component.translatable("mass.quest.tip.open"),
                quest.ready() ? Panel.COLOUR_GOOD : Panel.COLOUR_MUTED));
    }

    @Override
    public int getHeight() {
        // The taller of the portrait and the text column, plus two pixels of margin above and
        // below. Seven lines give max(56, 70) + 4 = 74.
        return Math.max(PORTRAIT_HEIGHT, lines.size() * LINE) + 4;
    }

    @Override
    public int getWidth(Font font) {
        int widest = 0;
        for (Line line : lines) {
            widest = Math.max(widest, font.width(line.text()));
        }
        // Portrait, gap and the widest line; lines are never wrapped, so a long title widens the
        // whole tooltip.
        return PORTRAIT_WIDTH + GAP + widest;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        int top = y + 2;
        drawPortrait(graphics, font, x, top);

        int textLeft = x + PORTRAIT_WIDTH + GAP;
        // Centres the text against the portrait when the text is shorter. Six lines are 60 pixels,
        // taller than 56, so the negative offset is clamped to zero and the text starts at the
        // top.
        int ty = top + Math.max(0, (PORTRAIT_HEIGHT - lines.size() * LINE) / 2);
        for (Line line : lines) {
            graphics.drawString(font, line.text(), textLeft, ty, line.colour(), false);
            ty += LINE;
        }
    }

    private void drawPortrait(GuiGraphics graphics, Font font, int x, int y) {
        // dark backdrop with a border for the portrait
        graphics.fill(x, y, x + PORTRAIT_WIDTH, y + PORTRAIT_HEIGHT, 0x60_000000);
        Panel.drawBorder(graphics, x, y, PORTRAIT_WIDTH, PORTRAIT_HEIGHT);

        // Once renderBroken is set, no entity is even requested and every later tooltip goes
        // straight to initials.
        LivingEntity poster = renderBroken ? null
                : CitizenPortraits.of(quest.posterEntityId(), quest.posterId(), quest.look());
        boolean drawn = false;
        if (poster != null) {
            try {
                InventoryScreen.renderEntityInInventoryFollowsAngle(
                        graphics, x + 1, y + 1, x + PORTRAIT_WIDTH - 1, y + PORTRAIT_HEIGHT - 1,
                        22, 0.0625f, -0.4f, 0.15f, poster);
                drawn = true;
            } catch (Exception e) {
                renderBroken = true;
                // The entity call clips drawing to the box it is given; disabling the scissor here
                // keeps a throw midway from clipping later drawing.
                graphics.disableScissor();
                Mass.LOGGER.warn("Citizen portrait rendering failed; showing initials instead", e);
            }
        }
        if (!drawn) {
            // Falls back to the poster name's first character, or "?" for an empty name, centred
            // in the box.
            String initial = quest.posterName().isEmpty() ? "?" : quest.posterName().substring(0, 1);
            graphics.drawString(font, initial,
                    x + (PORTRAIT_WIDTH - font.width(initial)) / 2,
                    y + PORTRAIT_HEIGHT / 2 - 4, Panel.COLOUR_BORDER, false);
        }

        // the quest's icon in the portrait's bottom-right corner
        if (!quest.icon().isEmpty()) {
            // The 16-pixel item ends one pixel short of the box's right and bottom edges, just
            // inside the border.
            graphics.renderFakeItem(quest.icon(), x + PORTRAIT_WIDTH - 17, y + PORTRAIT_HEIGHT - 17);
        }
    }
}
