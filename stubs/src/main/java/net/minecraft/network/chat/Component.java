// Stand-in for Minecraft's Component: chat text (literal or translatable) with siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Components here carry no Style object: MutableComponent keeps its formats and colour itself,
 * where Minecraft keeps them in a Style.
 */
public interface Component extends Message {
    ComponentContents getContents();

    List<Component> getSiblings();

    /** The text of this component and its siblings, translations resolved. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    MutableComponent copy();

    static MutableComponent empty() { return new MutableComponent(PlainTextContents.EMPTY); }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }

    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); }

}
