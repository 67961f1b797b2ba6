// Stand-in for NeoForge's PacketDistributor, as a loopback in one process: each payload is encoded with its
// registered codec, decoded, and handed to the other side's handler.
package net.neoforged.neoforge.network;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketDistributor {
    private record Binding<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread; NeoForge defers it to the receiving
            // side's main thread.
            task.run();
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, Binding<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Binding<?>> TO_CLIENT = new HashMap<>();
    private static Player clientPlayer;

    /** Called by PayloadRegistrar: the handler for payloads of this type going to the server or to a client. */
    public static <T extends CustomPacketPayload> void bind(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        (toServer ? TO_SERVER : TO_CLIENT).put(type, new Binding<>(codec, handler));
    }

    /** Host side: the ids of the registered payloads. */
    public static java.util.Set<net.minecraft.resources.ResourceLocation> registered() {
        java.util.Set<net.minecraft.resources.ResourceLocation> ids = new java.util.TreeSet<>(java.util.Comparator.comparing(Object::toString));
        TO_SERVER.keySet().forEach(type -> ids.add(type.id()));
        TO_CLIENT.keySet().forEach(type -> ids.add(type.id()));
        return ids;
    }

    /** Host side: the player of the in-process client, who sends the server-bound payloads. */
    public static void setClientPlayer(Player player) {
        clientPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientPlayer == null) {
            throw new IllegalStateException("No client player connected");
        }
        // The server-bound handler has run before sendToServer returns; NeoForge sends over the
        // connection and handles the payload later.
        deliver(TO_SERVER, payload, clientPlayer);
        for (CustomPacketPayload more : payloads) {
            deliver(TO_SERVER, more, clientPlayer);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The client-bound handler gets this ServerPlayer as its context player; on a real client
        // NeoForge gives the client's own player.
        deliver(TO_CLIENT, payload, player);
        for (CustomPacketPayload more : payloads) {
            deliver(TO_CLIENT, more, player);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<CustomPacketPayload.Type<?>, Binding<?>> side, CustomPacketPayload payload, Player player) {
        Binding<T> binding = (Binding<T>) side.get(payload.type());
        if (binding == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        binding.codec().encode(buf, (T) payload);
        T decoded = binding.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " unread bytes");
        }
        binding.handler().handle(decoded, new Context(player));
    }
}
