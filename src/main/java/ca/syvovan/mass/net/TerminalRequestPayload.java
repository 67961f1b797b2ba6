/*
 * Network payload holding only a terminal block position, built with a composite codec that
 * derives both encoding and decoding from the record accessor and constructor.
 */
package ca.syvovan.mass.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TerminalRequestPayload(BlockPos terminal) implements CustomPacketPayload {
    public static final Type<TerminalRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "terminal_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalRequestPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, TerminalRequestPayload::terminal, TerminalRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
