/*
 * Holds one quest as the board displays it, from its poster's identity and look to its wanted
 * item, progress, reward and time left. STREAM_CODEC writes every component in declaration order
 * and reads them back in that same order into the canonical constructor, so the two lambdas must
 * change together. LIST_CODEC wraps it for whole lists, with the count bounded by MAX_QUESTS.
 */
package ca.syvovan.mass.board;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** One quest as the board shows it. */
public record QuestEntry(
        int id,
        int posterId,
        int posterEntityId,
        CitizenLook look,
        String posterName,
        Component posterJob,
        Quest.Kind kind,
        Component title,
        Component description,
        ItemStack icon,
        ItemStack wanted,
        Component subject,
        int target,
        int progress,
        ItemStack reward,
        String skillName,
        boolean chooseSkill,
        long ticksLeft,
        boolean ready) {

    /** The most quests sent in one list. */
    public static final int MAX_QUESTS = 32;

    /**
     * Encode and decode have no field tags, so the position of each write decides which record
     * component the matching read fills; reordering one side alone shifts every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestEntry> STREAM_CODEC = StreamCodec.of(
            (buf, e) -> {
                buf.writeVarInt(e.id());
                buf.writeVarInt(e.posterId());
                // Written as a fixed four-byte int, unlike the varints around it, so decode must
                // use readInt and not readVarInt.
                buf.writeInt(e.posterEntityId());
                CitizenLook.STREAM_CODEC.encode(buf, e.look());
                // The 64-character limit is checked on write and again by readUtf(64) on read, so
                // a longer poster name cannot pass through the codec.
                buf.writeUtf(e.posterName(), 64);
                ComponentSerialization.STREAM_CODEC.encode(buf, e.posterJob());
                buf.writeEnum(e.kind());
                ComponentSerialization.STREAM_CODEC.encode(buf, e.title());
                ComponentSerialization.STREAM_CODEC.encode(buf, e.description());
                // The optional item codec also carries empty stacks, so icon, wanted and reward
                // may each be ItemStack.EMPTY.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.icon());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.wanted());
                ComponentSerialization.STREAM_CODEC.encode(buf, e.subject());
                buf.writeVarInt(e.target());
                buf.writeVarInt(e.progress());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.reward());
                // A skill name longer than 32 characters is refused here, matching readUtf(32) on
                // the decode side.
                buf.writeUtf(e.skillName(), 32);
                buf.writeBoolean(e.chooseSkill());
                buf.writeVarLong(e.ticksLeft());
                buf.writeBoolean(e.ready());
            },
            buf -> new QuestEntry(
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readInt(),
                    CitizenLook.STREAM_CODEC.decode(buf),
                    buf.readUtf(64),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    buf.readEnum(Quest.Kind.class),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    buf.readUtf(32),
                    buf.readBoolean(),
                    buf.readVarLong(),
                    buf.readBoolean()));

    /**
     * Sends a length prefix and then each entry through STREAM_CODEC, with MAX_QUESTS as the count
     * limit the list codec enforces.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<QuestEntry>> LIST_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list(MAX_QUESTS));
}
