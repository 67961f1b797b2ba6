// Stand-in for MineColonies' job.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

import net.minecraft.resources.ResourceLocation;

public interface IJob<AI> {
    JobEntry getJobRegistryEntry();

    ICitizenData getCitizen();

    /** The citizen model the job dresses its worker in. */
    ResourceLocation getModel();
}
