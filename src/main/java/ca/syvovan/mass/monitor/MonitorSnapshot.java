package ca.syvovan.mass.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Everything the tablet screen shows, already worded as components so the client needs
 * no live colony or warehouse object.
 */
public record MonitorSnapshot(
    boolean enabled,
    Component colony,
    Component network,
    Optional<BlockPos> warehouse,
    long totalSupplied,
    Component problem,
    List<MonitorEntry> open,
    List<MonitorEntry> filled,
    List<CitizenEntry> citizens,
    List<String> skillNames,
    List<BuildRequirement> build) {

    /** The cap on every request row list. */
    public static final int MAX_ROWS = 128;

    /**
     * Sent when there is no colony to show. It has no warehouse, so linked() is false, and the
     * problem line carries the reason.
     */
    public static final MonitorSnapshot UNAVAILABLE = new MonitorSnapshot(
        false,
        Component.empty(),
        Component.empty(),
        Optional.empty(),
        0,
        Component.translatable("mass.monitor.unloaded"),
        List.of(),
        List.of(),
        List.of(),
        List.of(),
        List.of());

    public static final StreamCodec<RegistryFriendlyByteBuf, MonitorSnapshot> STREAM_CODEC =
        StreamCodec.of(MonitorSnapshot::writeSnapshot, MonitorSnapshot::readSnapshot);

    /** Skill names on the wire; the bulletin board's snapshot shares this format. */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<String>> SKILL_NAMES =
        StreamCodec.of(MonitorSnapshot::writeSkillNames, MonitorSnapshot::readSkillNames);

    /**
     * The count comes straight from the buffer. Each name is limited to 32 characters, matching
     * writeSkillNames.
     */
    private static List<String> readSkillNames(RegistryFriendlyByteBuf buf) {
        final int skillCount = buf.readVarInt();
        final List<String> skillNames = new ArrayList<>(skillCount);
        for (int i = 0; i < skillCount; i++) {
            skillNames.add(buf.readUtf(32));
        }
        return List.copyOf(skillNames);
    }

    /** Whether the tablet has a warehouse to show. */
    public boolean linked() {
        // Depends only on the warehouse, not on enabled.
        return warehouse.isPresent();
    }

    /**
     * Read order must mirror writeSnapshot exactly: flag, two names, warehouse, total, problem,
     * two request lists, citizens, skill names, then build requirements.
     */
    private static MonitorSnapshot readSnapshot(RegistryFriendlyByteBuf buf) {
        final boolean enabled = buf.readBoolean();
        final Component colony = ComponentSerialization.STREAM_CODEC.decode(buf);
        final Component network = ComponentSerialization.STREAM_CODEC.decode(buf);
        // The optional codec writes a presence flag before the position.
        final Optional<BlockPos> warehouse = ByteBufCodecs.optional(BlockPos.STREAM_CODEC).decode(buf);
        final long totalSupplied = buf.readVarLong();
        final Component problem = ComponentSerialization.STREAM_CODEC.decode(buf);
        // open and filled are each capped at 128 rows on their own, so one snapshot carries up
        // to 256 request rows.
        final List<MonitorEntry> open = MonitorEntry.LIST_CODEC.decode(buf);
        final List<MonitorEntry> filled = MonitorEntry.LIST_CODEC.decode(buf);
        final List<CitizenEntry> citizens = CitizenEntry.LIST_CODEC.decode(buf);
        final List<String> skillNames = readSkillNames(buf);
        final List<BuildRequirement> build = BuildRequirement.LIST_CODEC.decode(buf);
        return new MonitorSnapshot(enabled, colony, network, warehouse, totalSupplied, problem,
            open, filled, citizens, skillNames, build);
    }

    private static void writeSnapshot(RegistryFriendlyByteBuf buf, MonitorSnapshot snapshot) {
        buf.writeBoolean(snapshot.enabled());
        ComponentSerialization.STREAM_CODEC.encode(buf, snapshot.colony());
        ComponentSerialization.STREAM_CODEC.encode(buf, snapshot.network());
        ByteBufCodecs.optional(BlockPos.STREAM_CODEC).encode(buf, snapshot.warehouse());
        buf.writeVarLong(snapshot.totalSupplied());
        ComponentSerialization.STREAM_CODEC.encode(buf, snapshot.problem());
        MonitorEntry.LIST_CODEC.encode(buf, snapshot.open());
        MonitorEntry.LIST_CODEC.encode(buf, snapshot.filled());
        CitizenEntry.LIST_CODEC.encode(buf, snapshot.citizens());
        writeSkillNames(buf, snapshot.skillNames());
        BuildRequirement.LIST_CODEC.encode(buf, snapshot.build());
    }

    private static void writeSkillNames(RegistryFriendlyByteBuf buf, List<String> skillNames) {
        // Written by hand instead of with a list codec. Count and strings must stay in step with
        // readSkillNames, and a name over 32 characters fails to encode.
        buf.writeVarInt(skillNames.size());
        for (String skill : skillNames) {
            buf.writeUtf(skill, 32);
        }
    }
}
