/*
 * Carries one visitor's census data to the board: recruit cost, saturation-based timers,
 * happiness, skills, a suggested job, a pitch and whether recruiting is possible. STREAM_CODEC
 * writes the fields in a fixed order and reads them back in that order, with both skill lists sent
 * as a count followed by varints. The helpers skill, isBest and patience read the decoded values
 * safely for display.
 */
package ca.syvovan.mass.board;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** A visitor as the board shows one. */
public record VisitorEntry(
        int id,
        String name,
        ItemStack recruitCost,
        double saturation,
        long ticksLeft,
        long ticksVisiting,
        double happiness,
        List<Integer> skills,
        List<Integer> bestSkills,
        Component suggestedJob,
        Component pitch,
        boolean canAfford,
        boolean colonyHasRoom) {

    /** The most visitors sent in one list. */
    public static final int MAX_VISITORS = 64;

    /** The stream codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, VisitorEntry> STREAM_CODEC = StreamCodec.of(
            (buf, e) -> {
                // Reads must follow this exact order, since nothing on the wire marks which field
                // a value belongs to.
                buf.writeVarInt(e.id());
                buf.writeUtf(e.name(), 64);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.recruitCost());
                // Saturation and happiness go as fixed eight-byte doubles, keeping fractional
                // values exact.
                buf.writeDouble(e.saturation());
                buf.writeVarLong(e.ticksLeft());
                buf.writeVarLong(e.ticksVisiting());
                buf.writeDouble(e.happiness());
                // Both lists use the same count-prefixed layout written by writeInts and read by
                // readInts.
                writeInts(buf, e.skills());
                writeInts(buf, e.bestSkills());
                ComponentSerialization.STREAM_CODEC.encode(buf, e.suggestedJob());
                ComponentSerialization.STREAM_CODEC.encode(buf, e.pitch());
                buf.writeBoolean(e.canAfford());
                buf.writeBoolean(e.colonyHasRoom());
            },
            buf -> new VisitorEntry(
                    buf.readVarInt(),
                    buf.readUtf(64),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    buf.readDouble(),
                    buf.readVarLong(),
                    buf.readVarLong(),
                    buf.readDouble(),
                    readInts(buf),
                    readInts(buf),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    buf.readBoolean(),
                    buf.readBoolean()));

    /** Sent over the wire. */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<VisitorEntry>> LIST_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list(MAX_VISITORS));

    /**
     * Writes the list size as a varint, then one varint per value, with no cap on the count.
     */
    static void writeInts(RegistryFriendlyByteBuf buf, List<Integer> values) {
        buf.writeVarInt(values.size());
        for (int value : values) buf.writeVarInt(value);
    }

    /** Read off the wire, at most {@link #MAX_VISITORS}. */
    static List<Integer> readInts(RegistryFriendlyByteBuf buf) {
        // The count read is clamped to MAX_VISITORS, so the list's initial capacity stays bounded
        // whatever count arrives.
        int count = Math.min(buf.readVarInt(), MAX_VISITORS);
        List<Integer> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) values.add(buf.readVarInt());
        // Returns an unmodifiable copy, so the decoded record's lists cannot be changed
        // afterwards.
        return List.copyOf(values);
    }

    /** The strength in one skill, or {@code 0}. */
    public int skill(int index) {
        // An index outside the list returns 0; with five skills, index 3 gives the stored value,
        // while -1 or 9 give 0.
        return index >= 0 && index < skills.size() ? skills.get(index) : 0;
    }

    /** Whether the skill at {@code index} is one of the visitor's best. */
    public boolean isBest(int index) {
        // bestSkills is treated as a list of indices into skills, so this checks whether that
        // index is among them.
        return bestSkills.contains(index);
    }

    /** The share of the starting saturation left, between 0 and 1. */
    public double patience() {
        // Divides by the starting saturation of 60 and clamps: saturation 30 gives 0.5, 75 gives
        // 1.0, and -3 gives 0.0.
        return Math.max(0.0, Math.min(1.0, saturation / VisitorScanner.START_SATURATION));
    }
}
