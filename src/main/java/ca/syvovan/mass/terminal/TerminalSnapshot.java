/*
 * Holds the terminal interface's state as one immutable record and moves it between server and
 * client. The stream codec writes six flags, the CPU count, colony id, an optional warehouse
 * position, the stored count, then a length-prefixed job list; the decoder reads them back in the
 * same order, so both halves must change together.
 */
package ca.syvovan.mass.terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Everything the terminal interface needs to draw itself, as data.
 * <p>
 * One record, built in one place, synced whole.
 */
public record TerminalSnapshot(
    boolean online,
    boolean unlocked,
    boolean deposits,
    boolean withdraws,
    boolean autocrafts,
    boolean hasCutter,
    int cpus,
    int colonyId,
    Optional<BlockPos> warehouse,
    int stored,
    List<Job> jobs)
{
    /** The terminal with nothing behind it. */
    public static final TerminalSnapshot UNAVAILABLE = new TerminalSnapshot(false, true, false, false, false, false, 0, -1, Optional.empty(), 0, List.of());

    /**
     * The decoder depends on Java evaluating constructor arguments left to right, so argument
     * order is the wire order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalSnapshot> STREAM_CODEC = StreamCodec.of(
        (buf, snapshot) -> {
            buf.writeBoolean(snapshot.online());
            buf.writeBoolean(snapshot.unlocked());
            buf.writeBoolean(snapshot.deposits());
            buf.writeBoolean(snapshot.withdraws());
            buf.writeBoolean(snapshot.autocrafts());
            buf.writeBoolean(snapshot.hasCutter());
            buf.writeVarInt(snapshot.cpus());
            // The colony id can be -1, as in UNAVAILABLE; a negative varint still round-trips.
            buf.writeVarInt(snapshot.colonyId());
            // The optional codec writes a presence flag first, so an empty warehouse costs one
            // byte.
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC).encode(buf, snapshot.warehouse());
            buf.writeVarInt(snapshot.stored());
            // The size prefix tells readJobs how many jobs follow; an empty list sends just 0.
            buf.writeVarInt(snapshot.jobs().size());
            for (Job job : snapshot.jobs()) Job.STREAM_CODEC.encode(buf, job);
        },
        buf -> new TerminalSnapshot(
            buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
            buf.readVarInt(), buf.readVarInt(), ByteBufCodecs.optional(BlockPos.STREAM_CODEC).decode(buf), buf.readVarInt(),
            readJobs(buf)));

    private static List<Job> readJobs(RegistryFriendlyByteBuf buf)
    {
        int count = buf.readVarInt();
        List<Job> jobs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) jobs.add(Job.STREAM_CODEC.decode(buf));
        return jobs;
    }

    /**
     * One crafting job, named by what it makes.
     */
    public record Job(ItemStack item, long total, long progress, String cpu)
    {
        /**
         * OPTIONAL_STREAM_CODEC also accepts an empty ItemStack, so a job may name no item.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Job> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, Job::item,
            ByteBufCodecs.VAR_LONG, Job::total,
            ByteBufCodecs.VAR_LONG, Job::progress,
            ByteBufCodecs.STRING_UTF8, Job::cpu,
            Job::new);
    }
}
