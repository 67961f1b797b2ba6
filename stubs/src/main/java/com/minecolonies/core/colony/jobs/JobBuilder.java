// Stand-in for MineColonies' builder job.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.ModJobs;

public class JobBuilder extends AbstractJob<Object> {
    public JobBuilder(ICitizenData citizen) {
        super(citizen, ModJobs.BUILDER);
    }
}
