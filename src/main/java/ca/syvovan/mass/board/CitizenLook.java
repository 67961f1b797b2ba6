package ca.syvovan.mass.board;

import com.minecolonies.api.client.render.modeltype.ModModelTypes;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Enough to draw one citizen the way MineColonies draws them.
 *
 * <p>Each entry carries a look built server-side: it reads the values needed to draw the citizen
 * and writes them down, the client only reads them back.</p>
 */
public record CitizenLook(int colonyId, String style, String model, boolean female,
                          int textureId, String suffix, boolean child) {

    /**
     * colonyId -1 and an empty model, so known() is false for this look.
     */
    public static final CitizenLook NONE = new CitizenLook(-1, "", "", false, 0, "", false);

    /**
     * The string limits (64, 128, 32) must match on write and read. A longer value fails to
     * encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CitizenLook> STREAM_CODEC = StreamCodec.of(
            (buf, look) -> {
                buf.writeInt(look.colonyId());
                buf.writeUtf(look.style(), 64);
                buf.writeUtf(look.model(), 128);
                buf.writeBoolean(look.female());
                buf.writeVarInt(look.textureId());
                buf.writeUtf(look.suffix(), 32);
                buf.writeBoolean(look.child());
            },
            buf -> new CitizenLook(buf.readInt(), buf.readUtf(64), buf.readUtf(128),
                    buf.readBoolean(), buf.readVarInt(), buf.readUtf(32), buf.readBoolean()));

    /** Built server-side, with empty strings and the plain citizen model as defaults. */
    public static CitizenLook of(IColony colony, ICitizenData citizen) {
        // Any exception while reading the citizen gives NONE instead of an entry.
        try {
            return new CitizenLook(colony.getID(),
                    colony.getTextureStyleId() == null ? "" : colony.getTextureStyleId(),
                    (citizen.getJob() == null || citizen.getJob().getModel() == null
                            ? ModModelTypes.CITIZEN_ID : citizen.getJob().getModel()).toString(),
                    citizen.isFemale(), citizen.getTextureId(),
                    citizen.getTextureSuffix() == null ? "" : citizen.getTextureSuffix(),
                    citizen.isChild());
        } catch (Exception e) {
            // A fixed look beats a missing entry; this is only a card in a list.
            return NONE;
        }
    }

    /**
     * False for NONE and for any look with a negative colony or an empty model.
     */
    public boolean known() {
        return colonyId >= 0 && !model.isEmpty();
    }
}
