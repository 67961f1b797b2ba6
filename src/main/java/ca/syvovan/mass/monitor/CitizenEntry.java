package ca.syvovan.mass.monitor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One citizen row in the monitor snapshot. The {@code skills} list is positional;
 * {@link #skill} returns 0 for any index outside it, so a short list never throws.
 */
public record CitizenEntry(
    int id,
    String name,
    Component job,
    Component status,
    float health,
    float maxHealth,
    double saturation,
    double happiness,
    List<Integer> skills,
    boolean child,
    boolean asleep,
    boolean paused,
    List<CitizenRequest> requests,
    List<Component> task) {

    /**
     * Cap for LIST_CODEC. Encoding or decoding more citizens than this fails.
     */
    public static final int MAX_CITIZENS = 256;

    /** The skill value at the given position, or 0 when the list has no such position. */
    public int skill(int index) {
        // Negative or too-large indexes give 0 instead of throwing.
        if (index < 0 || index >= skills.size()) {
            return 0;
        }
        return skills.get(index);
    }

    /** The sum of every skill value. */
    public int totalSkill() {
        // An empty skills list gives 0.
        int total = 0;
        for (int level : skills) {
            total += level;
        }
        return total;
    }

    /** Whether the colonist still waits for items: one of its requests is not fully delivered. */
    public boolean waiting() {
        for (CitizenRequest request : requests) {
            if (request.outstanding() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Whether a health value is present; a negative health means unknown. */
    public boolean healthKnown() {
        // Health 0 counts as known. Only values below 0 mark it unknown.
        return health >= 0;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, CitizenEntry> STREAM_CODEC =
        StreamCodec.of(CitizenEntry::writeCitizen, CitizenEntry::readCitizen);

    public static final StreamCodec<RegistryFriendlyByteBuf, List<CitizenEntry>> LIST_CODEC =
        STREAM_CODEC.apply(ByteBufCodecs.list(MAX_CITIZENS));

    /** The task lines, at most 16. */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> TASK_CODEC =
        ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list(16));

    /**
     * Fields are read in exactly the order writeCitizen writes them. Any change must be made in
     * both methods.
     */
    private static CitizenEntry readCitizen(RegistryFriendlyByteBuf buf) {
        final int id = buf.readVarInt();
        // The 64-character limit must match the one in writeCitizen.
        final String name = buf.readUtf(64);
        final Component job = ComponentSerialization.STREAM_CODEC.decode(buf);
        final Component status = ComponentSerialization.STREAM_CODEC.decode(buf);
        final float health = buf.readFloat();
        final float maxHealth = buf.readFloat();
        final double saturation = buf.readDouble();
        final double happiness = buf.readDouble();
        final int skillCount = buf.readVarInt();
        final List<Integer> skills = new ArrayList<>(skillCount);
        for (int i = 0; i < skillCount; i++) {
            skills.add(buf.readVarInt());
        }
        final boolean child = buf.readBoolean();
        final boolean asleep = buf.readBoolean();
        final boolean paused = buf.readBoolean();
        final List<CitizenRequest> requests = CitizenRequest.LIST_CODEC.decode(buf);
        final List<Component> task = TASK_CODEC.decode(buf);
        // The skills list is stored unmodifiable.
        return new CitizenEntry(id, name, job, status, health, maxHealth, saturation, happiness,
            List.copyOf(skills), child, asleep, paused, requests, task);
    }

    private static void writeCitizen(RegistryFriendlyByteBuf buf, CitizenEntry e) {
        buf.writeVarInt(e.id());
        // A name longer than 64 characters makes encoding fail.
        buf.writeUtf(e.name(), 64);
        ComponentSerialization.STREAM_CODEC.encode(buf, e.job());
        ComponentSerialization.STREAM_CODEC.encode(buf, e.status());
        buf.writeFloat(e.health());
        buf.writeFloat(e.maxHealth());
        buf.writeDouble(e.saturation());
        buf.writeDouble(e.happiness());
        buf.writeVarInt(e.skills().size());
        for (int level : e.skills()) {
            buf.writeVarInt(level);
        }
        buf.writeBoolean(e.child());
        buf.writeBoolean(e.asleep());
        buf.writeBoolean(e.paused());
        CitizenRequest.LIST_CODEC.encode(buf, e.requests());
        TASK_CODEC.encode(buf, e.task());
    }
}
