// Stand-in for MineColonies' job registry: the jobs the stand-in buildings employ.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.jobs.registry.JobEntry;

import net.minecraft.resources.ResourceLocation;

public final class ModJobs {
    public static final JobEntry BUILDER = job("builder");
    public static final JobEntry DELIVERY = job("deliveryman");
    public static final JobEntry FARMER = job("farmer");

    private static JobEntry job(String path) {
        return new JobEntry(ResourceLocation.fromNamespaceAndPath("minecolonies", path));
    }
}
