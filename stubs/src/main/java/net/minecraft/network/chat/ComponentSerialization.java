// Stand-in for Minecraft's ComponentSerialization: a stream codec that round-trips components.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Uses its own binary layout, whereas the vanilla stream codec sends components as NBT, so
     * bytes from one are not readable by the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(RegistryFriendlyByteBuf buf, Component c) {
        if (c.getContents() instanceof TranslatableContents t) {
            buf.writeBoolean(true);
            buf.writeUtf(t.getKey());
            buf.writeBoolean(t.getFallback() != null);
            if (t.getFallback() != null) buf.writeUtf(t.getFallback());
            buf.writeVarInt(t.getArgs().length);
            for (Object arg : t.getArgs()) {
                buf.writeBoolean(arg instanceof Component);
                if (arg instanceof Component a) write(buf, a);
                else buf.writeUtf(String.valueOf(arg));
            }
        } else {
            buf.writeBoolean(false);
            buf.writeUtf(c.getContents().text());
        }
        MutableComponent m = c instanceof MutableComponent mc ? mc : null;
        List<ChatFormatting> formats = m == null ? List.of() : List.copyOf(m.getFormats());
        buf.writeVarInt(formats.size());
        for (ChatFormatting f : formats) buf.writeEnum(f);
        boolean rgb = m != null && m.getColor() != null && formats.stream().noneMatch(ChatFormatting::isColor);
        buf.writeBoolean(rgb);
        if (rgb) buf.writeInt(m.getColor());
        buf.writeVarInt(c.getSiblings().size());
        for (Component sibling : c.getSiblings()) write(buf, sibling);
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        MutableComponent out;
        if (buf.readBoolean()) {
            String key = buf.readUtf();
            String fallback = buf.readBoolean() ? buf.readUtf() : null;
            List<Object> args = new ArrayList<>();
            for (int i = buf.readVarInt(); i > 0; i--) args.add(buf.readBoolean() ? read(buf) : buf.readUtf());
            out = new MutableComponent(new TranslatableContents(key, fallback, args.toArray()));
        } else {
            out = Component.literal(buf.readUtf());
        }
        for (int i = buf.readVarInt(); i > 0; i--) out.withStyle(buf.readEnum(ChatFormatting.class));
        if (buf.readBoolean()) out.withColor(buf.readInt());
        for (int i = buf.readVarInt(); i > 0; i--) out.append(read(buf));
        return out;
    }
}
