// Stand-in for MineColonies' citizen entity: a living entity tied to its citizen data, with a
// simple path follower.
package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.client.render.modeltype.ModModelTypes;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenColonyHandler;
import com.minecolonies.api.inventory.InventoryCitizen;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class AbstractEntityCitizen extends LivingEntity {
    // the synced look of a citizen
    public static final EntityDataAccessor<Integer> DATA_COLONY_ID = new EntityDataAccessor<>(100);
    public static final EntityDataAccessor<Integer> DATA_CITIZEN_ID = new EntityDataAccessor<>(101);
    public static final EntityDataAccessor<String> DATA_STYLE = new EntityDataAccessor<>(102);
    public static final EntityDataAccessor<String> DATA_TEXTURE_SUFFIX = new EntityDataAccessor<>(103);
    public static final EntityDataAccessor<Integer> DATA_IS_FEMALE = new EntityDataAccessor<>(104);
    public static final EntityDataAccessor<Integer> DATA_TEXTURE = new EntityDataAccessor<>(105);
    public static final EntityDataAccessor<String> DATA_MODEL = new EntityDataAccessor<>(106);
    public static final EntityDataAccessor<Boolean> DATA_IS_CHILD = new EntityDataAccessor<>(107);
    private final Navigation navigation = new Navigation();
    private final InventoryCitizen ownInventory = new InventoryCitizen(27);
    private ICitizenData citizenData;
    private int colonyId;
    private boolean female;
    private int textureId;
    private ResourceLocation modelId = ModModelTypes.CITIZEN_ID;

    protected AbstractEntityCitizen(EntityType<? extends AbstractEntityCitizen> type, Level level) {
        super(type, level);
    }

    public ICitizenData getCitizenData() { return citizenData; }

    public void setCitizenData(ICitizenData data) {
        this.citizenData = data;
        this.colonyId = data == null || data.getColony() == null ? 0 : data.getColony().getID();
    }

    public ICitizenColonyHandler getCitizenColonyHandler() { return () -> colonyId; }

    /** The citizen's inventory, or the entity's own while it has no citizen data. */
    public InventoryCitizen getInventoryCitizen() {
        return citizenData != null ? citizenData.getInventory() : ownInventory;
    }

    public Navigation getNavigation() { return navigation; }

    public void setFemale(boolean female) { this.female = female; }

    public void setTextureId(int textureId) { this.textureId = textureId; }

    public void setModelId(ResourceLocation modelId) { this.modelId = modelId; }

    /**
     * Empty in this stub; in MineColonies this marks the citizen's texture to be worked out again.
     */
    public void setTextureDirty() {}

    /** The path the citizen is walking, if any. */
    public static class Navigation {
        private Path path;

        public Path getPath() { return path; }

        public boolean moveTo(Path path) {
            this.path = path;
            return path != null;
        }

        public boolean isDone() { return path == null || path.isDone(); }

        public void stop() { path = null; }
    }
}
