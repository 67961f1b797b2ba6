// Stand-in for MineColonies' entity types.
package com.minecolonies.api.entity;

import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.mobs.EntityMercenary;

import net.minecraft.world.entity.EntityType;

public final class ModEntities {
    public static final EntityType<EntityCitizen> CITIZEN =
            EntityType.Builder.<EntityCitizen>of(EntityCitizen::new).build("minecolonies:citizen");
    public static final EntityType<EntityMercenary> MERCENARY =
            EntityType.Builder.<EntityMercenary>of(EntityMercenary::new).build("minecolonies:mercenary");
}
