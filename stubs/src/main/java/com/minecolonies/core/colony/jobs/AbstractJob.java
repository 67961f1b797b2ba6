// Stand-in for MineColonies' job base: the worker and the job's registry entry.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.ai.statemachine.states.CitizenAIState;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractJob<AI> implements IJob<AI> {
    private final ICitizenData citizen;
    private final JobEntry entry;

    protected AbstractJob(ICitizenData citizen, JobEntry entry) {
        this.citizen = citizen;
        this.entry = entry;
    }

    @Override
    public JobEntry getJobRegistryEntry() { return entry; }

    @Override
    public ICitizenData getCitizen() { return citizen; }

    @Override
    public ResourceLocation getModel() { return entry.getKey(); }

    /** Sends the worker's AI back to idle, from where it picks its work up afresh. */
    public void resetAI() {
        if (citizen != null && citizen.getEntity().orElse(null) instanceof EntityCitizen entity) {
            entity.getCitizenAI().setState(CitizenAIState.IDLE);
        }
    }
}
