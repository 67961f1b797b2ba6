// Stand-in for MineColonies' job registry entry: the job's id and name key.
package com.minecolonies.api.colony.jobs.registry;

import net.minecraft.resources.ResourceLocation;

public class JobEntry {
    private final ResourceLocation key;

    public JobEntry(ResourceLocation key) {
        this.key = key;
    }

    public ResourceLocation getKey() { return key; }

    public String getTranslationKey() { return "com.minecolonies.job." + key.getPath(); }
}
