// Stand-in for Minecraft's StringTag: an immutable string value.
package net.minecraft.nbt;

/**
 * toString always quotes with double quotes, whereas Minecraft may pick single quotes.
 */
public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }

    public byte getId() { return TAG_STRING; }

    public Tag copy() { return this; }

    public String getAsString() { return value; }

    @Override
    public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
