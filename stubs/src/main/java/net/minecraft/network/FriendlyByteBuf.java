// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with var-ints, strings, enums and ids.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        writeVarLong(buf, value & 0xFFFFFFFFL);
    }

    public static int readVarInt(ByteBuf buf) {
        long value = readVarLong(buf);
        // Accepts up to ten bytes and rejects any bit above 32, whereas vanilla stops after five
        // bytes and silently drops the extra high bits of the fifth.
        if (value >>> 32 != 0) throw new IllegalStateException("VarInt too big");
        return (int) value;
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        // Throws IllegalStateException, where vanilla throws netty's EncoderException; vanilla's
        // second check on the encoded byte length (at most three times maxLength) is absent here.
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        // Throws IllegalStateException, where vanilla throws netty's DecoderException; a length
        // past the readable bytes fails inside readCharSequence instead of vanilla's own check.
        if (length > maxLength * 3) throw new IllegalStateException("String too long: " + length + " bytes");
        String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public FriendlyByteBuf writeVarInt(int value) { writeVarInt(this, value); return this; }

    public int readVarInt() { return readVarInt(this); }

    public FriendlyByteBuf writeVarLong(long value) { writeVarLong(this, value); return this; }

    public long readVarLong() { return readVarLong(this); }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) { writeUtf(this, s, maxLength); return this; }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return readUtf(this, maxLength); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
