// Stand-in for MineColonies' worker module: the job a building employs and the skills it trains.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;

public class WorkerBuildingModule extends AbstractBuildingModule {
    private final JobEntry jobEntry;
    private final Skill primary;
    private final Skill secondary;

    public WorkerBuildingModule(JobEntry jobEntry, Skill primary, Skill secondary) {
        this.jobEntry = jobEntry;
        this.primary = primary;
        this.secondary = secondary;
    }

    public JobEntry getJobEntry() { return jobEntry; }

    public Skill getPrimarySkill() { return primary; }

    public Skill getSecondarySkill() { return secondary; }
}
