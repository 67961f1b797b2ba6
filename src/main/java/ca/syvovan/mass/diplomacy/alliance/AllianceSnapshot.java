/*
 * Carries one colony's alliance display state as six fields: a visibility flag, a status line,
 * faction standings, buff lines, a reinforcement flag and a cooldown. A stream codec writes and
 * reads those fields in one fixed order, and HIDDEN is a ready-made instance with every field
 * empty or false.
 */
package ca.syvovan.mass.diplomacy.alliance;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/// The alliance state of one colony, computed on the server and sent to the client ready to
/// draw.
public record AllianceSnapshot(boolean shown, Component status, List<StandingEntry> standings,
                               List<Component> buffs, boolean reinforce, long reinforceCooldown) {

    /// A snapshot that shows nothing.
    public static final AllianceSnapshot HIDDEN =
            new AllianceSnapshot(false, Component.empty(), List.of(), List.of(), false, 0L);

    /**
     * Reuses the single-component codec for lists, limiting each list to at most 64 entries.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> COMPONENTS =
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list(64));

    /**
     * The decoder reads fields in exactly the order the encoder writes them; changing one side
     * alone shifts every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AllianceSnapshot> STREAM_CODEC =
            StreamCodec.of(
                    (buf, snapshot) -> {
                        buf.writeBoolean(snapshot.shown());
                        ComponentSerialization.STREAM_CODEC.encode(buf, snapshot.status());
                        StandingEntry.LIST_CODEC.encode(buf, snapshot.standings());
                        COMPONENTS.encode(buf, snapshot.buffs());
                        buf.writeBoolean(snapshot.reinforce());
                        // Written as a variable-length long, so small cooldowns take fewer bytes.
                        buf.writeVarLong(snapshot.reinforceCooldown());
                    },
                    buf -> new AllianceSnapshot(
                            buf.readBoolean(),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            StandingEntry.LIST_CODEC.decode(buf),
                            COMPONENTS.decode(buf),
                            buf.readBoolean(),
                            buf.readVarLong()));
}
