// Stand-in for MineColonies' citizen data.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.JobStatus;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenHappinessHandler;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler;
import com.minecolonies.api.inventory.InventoryCitizen;

import java.util.Optional;

public interface ICitizenData extends ICivilianData {
    IColony getColony();

    Optional<AbstractEntityCitizen> getEntity();

    double getSaturation();

    boolean isChild();

    boolean isAsleep();

    boolean isPaused();

    boolean isFemale();

    int getTextureId();

    String getTextureSuffix();

    IBuilding getWorkBuilding();

    IJob<?> getJob();

    VisibleCitizenStatus getStatus();

    JobStatus getJobStatus();

    InventoryCitizen getInventory();

    ICitizenSkillHandler getCitizenSkillHandler();

    ICitizenHappinessHandler getCitizenHappinessHandler();

    void markDirty(int delay);

    /** Re-reads the colony's citizen research effects; the stand-in citizen keeps none of its own. */
    void applyResearchEffects();
}
