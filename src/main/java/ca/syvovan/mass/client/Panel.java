/*
 * Sizes and ARGB colours shared by the board-styled screens, with static drawing helpers built on
 * GuiGraphics fill and drawString. A panel is a filled rectangle with a one-pixel border. Rows are
 * striped by index and highlighted on hover, and duration turns a tick count into a translated
 * time label.
 */
package ca.syvovan.mass.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Shared palette and drawing helpers for the board-styled screens. */
public final class Panel {

    public static final int PANEL_WIDTH = 302;
    public static final int ROW_HEIGHT = 24;
    public static final int PADDING = 8;

    /**
     * Colours are ARGB with the alpha byte first. Row fills are translucent white, so the panel
     * colour shows through them.
     */
    public static final int COLOUR_PANEL = 0xF0_0E1116;
    public static final int COLOUR_BORDER = 0xFF_3C4756;
    public static final int COLOUR_ROW = 0x30_FFFFFF;
    public static final int COLOUR_ROW_ALT = 0x18_FFFFFF;
    public static final int COLOUR_ROW_HOVER = 0x50_FFFFFF;
    public static final int COLOUR_TEXT = 0xFF_E7ECF2;
    public static final int COLOUR_MUTED = 0xFF_8B97A6;
    public static final int COLOUR_OPEN = 0xFF_FFC65C;
    public static final int COLOUR_PENDING = 0xFF_56D6A8;
    public static final int COLOUR_FILLED = 0xFF_7FB2FF;
    public static final int COLOUR_PEOPLE = 0xFF_D8A8FF;
    public static final int COLOUR_BUILD = 0xFF_FFA07A;
    public static final int COLOUR_ALERT = 0xFF_FFD34D;
    public static final int COLOUR_ALERT_BG = 0x60_FFD34D;
    public static final int COLOUR_GOOD = 0xFF_7ED957;
    public static final int COLOUR_BAD = 0xFF_FF6B6B;

    public static void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, COLOUR_PANEL);
        drawBorder(graphics, x, y, w, h);
    }

    public static void drawBorder(GuiGraphics graphics, int x, int y, int w, int h) {
        // Four one-pixel strips drawn inside the w by h rectangle, so the border never enlarges
        // the panel.
        graphics.fill(x, y, x + w, y + 1, COLOUR_BORDER);
        graphics.fill(x, y + h - 1, x + w, y + h, COLOUR_BORDER);
        graphics.fill(x, y, x + 1, y + h, COLOUR_BORDER);
        graphics.fill(x + w - 1, y, x + w, y + h, COLOUR_BORDER);
    }

    /** One list row, striped by index and highlighted on hover. */
    public static void drawRow(GuiGraphics graphics, int left, int top, int right,
                               int index, boolean hover) {
        // The fill is two pixels shorter than ROW_HEIGHT, leaving a gap between rows. Even indexes
        // get the fainter alternate fill unless hovered.
        graphics.fill(left, top, right, top + ROW_HEIGHT - 2,
                hover ? COLOUR_ROW_HOVER : (index & 1) == 0 ? COLOUR_ROW_ALT : COLOUR_ROW);
    }

    public static void drawEmpty(GuiGraphics graphics, Font font, int panelLeft, int listTop,
                                 Component message) {
        // Centres the message across PANEL_WIDTH from the panel's left edge, twelve pixels below
        // the list top.
        graphics.drawString(font, message,
                panelLeft + (PANEL_WIDTH - font.width(message)) / 2, listTop + 12, COLOUR_MUTED, false);
    }

    public static void drawScrollbar(GuiGraphics graphics, int x, int y, int height,
                                     int total, int visible, int position) {
        graphics.fill(x, y, x + 4, y + height, COLOUR_ROW);
        // The thumb is the visible share of the track, at least 12 pixels; total must be non-zero.
        // With height 100, 40 rows and 10 visible, the thumb is 25, travel 75, and position 15 of
        // max 30 puts it 37 pixels down.
        int thumbHeight = Math.max(12, height * visible / total);
        int travel = height - thumbHeight;
        int maxScroll = total - visible;
        // Position is clamped to maxScroll, and when everything fits the thumb stays at the top.
        int thumbTop = y + (maxScroll <= 0 ? 0 : travel * Math.min(position, maxScroll) / maxScroll);
        graphics.fill(x, thumbTop, x + 4, thumbTop + thumbHeight, COLOUR_BORDER);
    }

    /** Remaining time, in seconds under a minute, minutes under an hour, else hours and minutes. */
    public static Component duration(long ticks) {
        // Negative ticks count as zero, and 20 ticks make a second. For 75,000 ticks: 3,750
        // seconds, then 62 minutes, shown as 1 hour and "02".
        long seconds = Math.max(0, ticks) / 20;
        if (seconds < 60) {
            return Component.translatable("mass.time.seconds", seconds);
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return Component.translatable("mass.time.minutes", minutes);
        }
        return Component.translatable("mass.time.hours", minutes / 60, String.format("%02d", minutes % 60));
    }

    private Panel() {
    }
}
