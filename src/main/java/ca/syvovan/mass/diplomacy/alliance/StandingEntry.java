package ca.syvovan.mass.diplomacy.alliance;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One faction row on the Alliance page: {@code notoriety} raw, {@code tier} the tier ordinal,
 *  {@code nextThreshold} the notoriety of the next tier (or {@code -1} at the top tier),
 *  {@code home} whether this is the colony's own faction. */
public record StandingEntry(String factionId, Component factionName, int notoriety, int tier,
                            Component tierName, int nextThreshold, boolean home) {

    /** Upper bound on the list. */
    public static final int MAX = 32;

    /**
     * Field order must be the same in the encoder and the decoder.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StandingEntry> STREAM_CODEC =
        StreamCodec.of((buf, entry) -> {
            // Faction ids are limited to 128 characters on both sides, and a longer id fails to
            // write.
            buf.writeUtf(entry.factionId(), 128);
            ComponentSerialization.STREAM_CODEC.encode(buf, entry.factionName());
            buf.writeVarInt(entry.notoriety());
            buf.writeVarInt(entry.tier());
            ComponentSerialization.STREAM_CODEC.encode(buf, entry.tierName());
            // A fixed int rather than a VarInt because the value is -1 at the top tier, and a
            // negative VarInt takes five bytes.
            buf.writeInt(entry.nextThreshold());
            buf.writeBoolean(entry.home());
        }, buf -> new StandingEntry(
            buf.readUtf(128),
            ComponentSerialization.STREAM_CODEC.decode(buf),
            buf.readVarInt(),
            buf.readVarInt(),
            ComponentSerialization.STREAM_CODEC.decode(buf),
            buf.readInt(),
            buf.readBoolean()));

    /**
     * Bounded by MAX, which AllianceView also uses to cap the standings it builds.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<StandingEntry>> LIST_CODEC =
        STREAM_CODEC.apply(ByteBufCodecs.list(MAX));
}
