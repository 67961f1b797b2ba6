package ca.syvovan.mass.monitor;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One open request of a colonist as the monitor's detail view shows it: the item, its name, and
 * how much of it has been delivered.
 */
public record CitizenRequest(ItemStack icon, Component name, int requested, int delivered) {

    /** Cap for LIST_CODEC; CitizenScanner sends at most eight per colonist. */
    public static final int MAX_REQUESTS = 8;

    /** What is still to be delivered, never negative. */
    public int outstanding() {
        // requested 10, delivered 14 gives 0, not -4.
        return Math.max(0, requested - delivered);
    }

    /**
     * The icon goes through the optional codec: a request without an item shows only its name.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CitizenRequest> STREAM_CODEC =
        StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, CitizenRequest::icon,
            ComponentSerialization.STREAM_CODEC, CitizenRequest::name,
            ByteBufCodecs.VAR_INT, CitizenRequest::requested,
            ByteBufCodecs.VAR_INT, CitizenRequest::delivered,
            CitizenRequest::new);

    public static final StreamCodec<RegistryFriendlyByteBuf, List<CitizenRequest>> LIST_CODEC =
        STREAM_CODEC.apply(ByteBufCodecs.list(MAX_REQUESTS));
}
