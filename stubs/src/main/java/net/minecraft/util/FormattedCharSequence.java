// Stand-in for Minecraft's FormattedCharSequence: one wrapped line of text, as Font.split makes it.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
