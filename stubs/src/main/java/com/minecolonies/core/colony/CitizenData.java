// Stand-in for MineColonies' citizen data: the values a host sets, skills, inventory and entity.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.JobStatus;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenHappinessHandler;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler;
import com.minecolonies.api.inventory.InventoryCitizen;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

public class CitizenData implements ICitizenData {
    private final int id;
    private final IColony colony;
    private final SkillHandler skills = new SkillHandler();
    private final InventoryCitizen inventory = new InventoryCitizen(27);
    private String name;
    private boolean female;
    private boolean child;
    private boolean asleep;
    private boolean paused;
    private int textureId;
    private String textureSuffix = "_b";
    private double saturation = 20;
    private double happiness = 5;
    private IJob<?> job;
    private IBuilding workBuilding;
    private VisibleCitizenStatus status;
    private JobStatus jobStatus = JobStatus.IDLE;
    private AbstractEntityCitizen entity;

    public CitizenData(int id, IColony colony) {
        this.id = id;
        this.colony = colony;
        this.name = "Citizen " + id;
    }

    /** Takes over a visitor's person: name, looks, skills, food and entity. */
    public void takeOver(ICitizenData from) {
        name = from.getName();
        female = from.isFemale();
        child = from.isChild();
        textureId = from.getTextureId();
        textureSuffix = from.getTextureSuffix();
        saturation = from.getSaturation();
        for (Skill skill : Skill.values()) skills.setLevel(skill, from.getCitizenSkillHandler().getLevel(skill));
        from.getEntity().ifPresent(this::setEntity);
    }

    @Override
    public int getId() { return id; }

    @Override
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    @Override
    public IColony getColony() { return colony; }

    @Override
    public Optional<AbstractEntityCitizen> getEntity() { return Optional.ofNullable(entity); }

    public void setEntity(AbstractEntityCitizen entity) {
        this.entity = entity;
        if (entity != null) entity.setCitizenData(this);
    }

    @Override
    public double getSaturation() { return saturation; }

    public void setSaturation(double saturation) { this.saturation = saturation; }

    @Override
    public boolean isChild() { return child; }

    public void setChild(boolean child) { this.child = child; }

    @Override
    public boolean isAsleep() { return asleep; }

    public void setAsleep(boolean asleep) { this.asleep = asleep; }

    @Override
    public boolean isPaused() { return paused; }

    @Override
    public boolean isFemale() { return female; }

    @Override
    public int getTextureId() { return textureId; }

    @Override
    public String getTextureSuffix() { return textureSuffix; }

    @Override
    public IBuilding getWorkBuilding() { return workBuilding; }

    public void setWorkBuilding(IBuilding workBuilding) { this.workBuilding = workBuilding; }

    @Override
    public IJob<?> getJob() { return job; }

    public void setJob(IJob<?> job) { this.job = job; }

    @Override
    public VisibleCitizenStatus getStatus() { return status; }

    @Override
    public JobStatus getJobStatus() { return jobStatus; }

    @Override
    public InventoryCitizen getInventory() { return inventory; }

    @Override
    public SkillHandler getCitizenSkillHandler() { return skills; }

    /**
     * Returns the value last given to setHappiness and ignores both arguments, unlike
     * MineColonies, which works happiness out from its modifiers.
     */
    @Override
    public ICitizenHappinessHandler getCitizenHappinessHandler() { return (c, d) -> happiness; }

    public void setHappiness(double happiness) { this.happiness = happiness; }

    /**
     * Does nothing here, unlike MineColonies, where it marks the citizen data to be saved and
     * synced.
     */
    @Override
    public void markDirty(int delay) {}

    /**
     * Does nothing here, unlike MineColonies, where it applies the colony's research effects to
     * the citizen.
     */
    @Override
    public void applyResearchEffects() {}

    /** Skill levels, 1 to 99. */
    public static class SkillHandler implements ICitizenSkillHandler {
        private final Map<Skill, Integer> levels = new EnumMap<>(Skill.class);

        @Override
        public int getLevel(Skill skill) { return levels.getOrDefault(skill, 1); }

        public void setLevel(Skill skill, int level) { levels.put(skill, Math.max(1, Math.min(99, level))); }

        @Override
        public void incrementLevel(Skill skill, int levels) { setLevel(skill, getLevel(skill) + levels); }
    }
}
