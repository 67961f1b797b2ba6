// Stand-in for MineColonies' courier job.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

public class JobDeliveryman extends AbstractJob<EntityAIWorkDeliveryman> {
    public JobDeliveryman(ICitizenData citizen) {
        super(citizen, ModJobs.DELIVERY);
    }
}
