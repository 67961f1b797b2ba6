/*
 * Bundles everything the work-order screen shows for one colony into a single network payload:
 * whether the screen is shown, a status message, whether warehouse filling is allowed, and the
 * order rows.
 */
package ca.syvovan.mass.diplomacy.embassy;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;

/** What the work-order screen needs for one colony, as one payload. */
public record EmbassySnapshot(boolean shown, Component status, boolean warehouseFill, List<WorkOrderEntry> orders) {

    /** Sent when diplomacy or the embassy is disabled. */
    public static final EmbassySnapshot HIDDEN = new EmbassySnapshot(false, Component.empty(), false, List.of());

    /**
     * Writes the four fields in record order and reads them back in the same order. Changing one
     * side without the other would misalign the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EmbassySnapshot> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                buf.writeBoolean(s.shown());
                ComponentSerialization.STREAM_CODEC.encode(buf, s.status());
                buf.writeBoolean(s.warehouseFill());
                WorkOrderEntry.LIST_CODEC.encode(buf, s.orders());
            },
            buf -> new EmbassySnapshot(buf.readBoolean(),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    buf.readBoolean(),
                    WorkOrderEntry.LIST_CODEC.decode(buf)));
}
