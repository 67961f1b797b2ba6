package ca.syvovan.mass.monitor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One material a building still needs for its build, as the monitor's Build tab shows it. The
 * building's rows share {@code headline} (how to find it), {@code builder} (the assigned
 * citizen's name, or empty) and {@code order} (the work order line).
 */
public record BuildRequirement(
    ItemStack icon,
    Component name,
    Component headline,
    BlockPos buildingPos,
    String builder,
    Component order,
    int required,
    int available,
    int delivering,
    int inWarehouse) {

    /** Cap for LIST_CODEC, matching the scanner's 256 rows. */
    public static final int MAX_ROWS = 256;

    /** What is still short after what is on hand and in delivery, never negative. */
    public int missing() {
        // required 64, available 20, delivering 50 gives 0, not -6.
        return Math.max(0, required - available - delivering);
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, BuildRequirement> STREAM_CODEC =
        StreamCodec.of(BuildRequirement::writeRow, BuildRequirement::readRow);

    public static final StreamCodec<RegistryFriendlyByteBuf, List<BuildRequirement>> LIST_CODEC =
        STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ROWS));

    /**
     * Read order must mirror writeRow field for field.
     */
    private static BuildRequirement readRow(RegistryFriendlyByteBuf buf) {
        final ItemStack icon = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        final Component name = ComponentSerialization.STREAM_CODEC.decode(buf);
        final Component headline = ComponentSerialization.STREAM_CODEC.decode(buf);
        final BlockPos buildingPos = BlockPos.STREAM_CODEC.decode(buf);
        // The 64-character limit must match the one in writeRow.
        final String builder = buf.readUtf(64);
        final Component order = ComponentSerialization.STREAM_CODEC.decode(buf);
        final int required = buf.readVarInt();
        final int available = buf.readVarInt();
        final int delivering = buf.readVarInt();
        final int inWarehouse = buf.readVarInt();
        return new BuildRequirement(icon, name, headline, buildingPos, builder, order,
            required, available, delivering, inWarehouse);
    }

    private static void writeRow(RegistryFriendlyByteBuf buf, BuildRequirement row) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, row.icon());
        ComponentSerialization.STREAM_CODEC.encode(buf, row.name());
        ComponentSerialization.STREAM_CODEC.encode(buf, row.headline());
        BlockPos.STREAM_CODEC.encode(buf, row.buildingPos());
        // A builder name longer than 64 characters makes encoding fail, as with citizen names.
        buf.writeUtf(row.builder(), 64);
        ComponentSerialization.STREAM_CODEC.encode(buf, row.order());
        buf.writeVarInt(row.required());
        buf.writeVarInt(row.available());
        buf.writeVarInt(row.delivering());
        buf.writeVarInt(row.inWarehouse());
    }
}
