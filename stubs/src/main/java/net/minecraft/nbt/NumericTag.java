// Stand-in for Minecraft's numeric tags (byte, short, int, long, float, double): a number with its type id.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
    public Tag copy() { return this; }

    public String getAsString() { return value.toString(); }

    public byte getAsByte() { return value.byteValue(); }

    public int getAsInt() { return value.intValue(); }

    public long getAsLong() { return value.longValue(); }

    @Override
    public String toString() {
        return value + switch (getId) { case TAG_BYTE -> "b"; case TAG_SHORT -> "s"; case TAG_LONG -> "L"; case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; };
    }
}
