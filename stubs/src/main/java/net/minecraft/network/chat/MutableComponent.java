// Stand-in for Minecraft's MutableComponent: contents, a style (formats and colour) and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Style is held as an ordered set of formats plus an RGB colour instead of Minecraft's Style, and
 * toString gives the plain text, whereas Minecraft's gives a debug form with the contents,
 * siblings and style.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = new LinkedHashSet<>();
    private Integer color;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() { return contents; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    /** The formats applied (colours included), in order. */
    public Set<ChatFormatting> getFormats() { return formats; }

    /** The RGB colour, or null. */
    public Integer getColor() { return color; }

    public MutableComponent withStyle(ChatFormatting... styles) {
        for (ChatFormatting f : styles) {
            if (f == ChatFormatting.RESET) { formats.clear(); color = null; continue; }
            if (f.isColor()) { formats.removeIf(ChatFormatting::isColor); color = f.getColor(); }
            formats.add(f);
        }
        return this;
    }

    public MutableComponent withColor(int rgb) {
        formats.removeIf(ChatFormatting::isColor);
        color = rgb;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.formats.addAll(formats);
        copy.color = color;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.contents.equals(contents) && m.siblings.equals(siblings)
                && m.formats.equals(formats) && Objects.equals(m.color, color);
    }

    @Override
    public int hashCode() { return Objects.hash(contents, siblings, formats, color); }

    @Override
    public String toString() { return getString(); }
}
