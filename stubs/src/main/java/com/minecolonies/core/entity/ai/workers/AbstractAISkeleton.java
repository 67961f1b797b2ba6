// Stand-in for MineColonies' worker AI base: its worker entity, found from the job.
package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

public abstract class AbstractAISkeleton<J extends IJob<?>> {
    protected final AbstractEntityCitizen worker;

    protected AbstractAISkeleton(J job) {
        this.worker = job.getCitizen() == null ? null : job.getCitizen().getEntity().orElse(null);
    }
}
