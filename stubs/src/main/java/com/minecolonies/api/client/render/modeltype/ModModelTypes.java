// Stand-in for MineColonies' citizen model type ids.
package com.minecolonies.api.client.render.modeltype;

import net.minecraft.resources.ResourceLocation;

public final class ModModelTypes {
    public static final ResourceLocation CITIZEN_ID = ResourceLocation.fromNamespaceAndPath("minecolonies", "citizen");
}
