// Stand-in for Minecraft's ComponentUtils: joining components.
package net.minecraft.network.chat;

import java.util.Collection;

/**
 * A single element still comes back as a sibling of an empty component, whereas Minecraft returns
 * a copy of that element.
 */
public final class ComponentUtils {
    public static MutableComponent formatList(Collection<? extends Component> elements, Component separator) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Component element : elements) {
            if (!first) out.append(separator);
            out.append(element);
            first = false;
        }
        return out;
    }
}
