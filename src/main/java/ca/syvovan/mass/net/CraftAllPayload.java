/*
 * Network payload that carries a bridge position, including its dimension, plus an optional
 * builder position. It is registered under its own type id and serialized by a hand-written codec
 * whose decoder reads the fields in the same order the encoder writes them.
 */
package ca.syvovan.mass.net;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CraftAllPayload(GlobalPos bridge, Optional<BlockPos> builder) implements CustomPacketPayload {
    public static final Type<CraftAllPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mass", "craft_all"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CraftAllPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        GlobalPos.STREAM_CODEC.encode(buf, p.bridge());
                        // The optional codec writes a presence boolean first, so an empty builder
                        // costs one byte, and a present one adds the encoded block position after
                        // that flag.
                        ByteBufCodecs.optional(BlockPos.STREAM_CODEC).encode(buf, p.builder());
                    },
                    buf -> new CraftAllPayload(GlobalPos.STREAM_CODEC.decode(buf),
                            ByteBufCodecs.optional(BlockPos.STREAM_CODEC).decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
