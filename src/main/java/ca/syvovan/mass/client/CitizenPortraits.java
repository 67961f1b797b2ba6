/*
 * Supplies a living entity for drawing a citizen's portrait on the client. of returns the live
 * entity for the given id when the client level holds one. Failing that, it builds a dummy citizen
 * from the synced CitizenLook via dress, caches it, and returns it. The cache is static and is
 * emptied whenever the client level object changes, so dummies never outlive the level they were
 * made in.
 */
package ca.syvovan.mass.client;

import ca.syvovan.mass.Mass;
import ca.syvovan.mass.board.CitizenLook;

import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Citizen portraits for the quest board. The real entity is used when the client has it;
 * otherwise a client-side dummy is dressed from the synced look. One dummy per
 * colony–citizen–look, kept until the level changes.
 */
public final class CitizenPortraits {

    /**
     * Dummies keyed by colony id, citizen id and look hash. The map only holds entities created in
     * the level stored beside it.
     */
    private static final Map<String, AbstractEntityCitizen> DUMMIES = new HashMap<>();
    private static @Nullable ClientLevel level;

    /** The entity to portray this citizen with, preferring the real one in the world. */
    public static @Nullable LivingEntity of(int entityId, int citizenId, CitizenLook look) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        // A negative entity id skips the lookup. An entity that exists but is not living also
        // falls through to the dummy path.
        if (entityId >= 0 && minecraft.level.getEntity(entityId) instanceof LivingEntity living) {
            return living;
        }
        // Without a known look there is nothing to dress a dummy with, so there is no portrait.
        if (!look.known()) {
            return null;
        }

        if (level != minecraft.level) {
            DUMMIES.clear();
            level = minecraft.level;
        }
        // Because the look's hash is part of the key, a look with a different hash gets a fresh
        // dummy, e.g. "3:12:" plus the hash. Old entries stay until the level changes.
        String key = look.colonyId() + ":" + citizenId + ":" + look.hashCode();
        AbstractEntityCitizen dummy = DUMMIES.get(key);
        if (dummy == null) {
            dummy = dress(minecraft.level, citizenId, look);
            // A failed dress is not cached, so the next call tries again.
            if (dummy == null) {
                return null;
            }
            DUMMIES.put(key, dummy);
        }
        return dummy;
    }

    private static @Nullable AbstractEntityCitizen dress(ClientLevel level, int citizenId, CitizenLook look) {
        // Any exception while creating or dressing the dummy is logged at debug level and turned
        // into null, so the caller simply has no portrait.
        try {
            AbstractEntityCitizen dummy = (AbstractEntityCitizen) ModEntities.CITIZEN.create(level);
            if (dummy == null) {
                return null;
            }
            // the synced entity data carrying the look
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_COLONY_ID, look.colonyId());
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_CITIZEN_ID, citizenId);
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_STYLE, look.style());
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_TEXTURE_SUFFIX, look.suffix());
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_IS_FEMALE, look.female() ? 1 : 0);
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_TEXTURE, look.textureId());
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_MODEL, look.model());
            dummy.getEntityData().set(AbstractEntityCitizen.DATA_IS_CHILD, look.child());
            // the local fields set alongside
            dummy.setFemale(look.female());
            dummy.setTextureId(look.textureId());
            // parse throws on a malformed model id; the catch below turns that into null.
            dummy.setModelId(ResourceLocation.parse(look.model()));
            dummy.setTextureDirty();
            return dummy;
        } catch (Exception e) {
            Mass.LOGGER.debug("Could not dress a portrait dummy for citizen {}: {}", citizenId, e.toString());
            return null;
        }
    }

    private CitizenPortraits() {
    }
}
