/*
 * Network payload naming a terminal position and which toggle to flip, serialized by a
 * hand-written codec that writes the position and then the enum constant.
 */
package ca.syvovan.mass.net;

import ca.syvovan.mass.terminal.ColonyTerminal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Flips one of the terminal's toggles. */
public record TerminalTogglePayload(BlockPos terminal, ColonyTerminal.Toggle which) implements CustomPacketPayload {
    public static final Type<TerminalTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "terminal_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalTogglePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        BlockPos.STREAM_CODEC.encode(buf, p.terminal());
                        // writeEnum sends the constant's ordinal as a var-int, so reordering or
                        // inserting Toggle constants changes what already-encoded values mean;
                        // readEnum maps the ordinal back through the same class's constants.
                        buf.writeEnum(p.which());
                    },
                    buf -> new TerminalTogglePayload(
                            BlockPos.STREAM_CODEC.decode(buf),
                            buf.readEnum(ColonyTerminal.Toggle.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
