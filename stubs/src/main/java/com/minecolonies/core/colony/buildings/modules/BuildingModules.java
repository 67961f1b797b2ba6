// Stand-in for MineColonies' building module producers.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry.ModuleProducer;
import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.api.entity.citizen.Skill;

public final class BuildingModules {
    public static final ModuleProducer<BuildingResourcesModule, Void> BUILDING_RESOURCES = new ModuleProducer<>("builder_res", BuildingResourcesModule::new);
    public static final ModuleProducer<WorkerBuildingModule, Void> BUILDER_WORK =
            new ModuleProducer<>("builder_work", () -> new WorkerBuildingModule(ModJobs.BUILDER, Skill.Adaptability, Skill.Athletics));
    public static final ModuleProducer<WorkerBuildingModule, Void> COURIER_WORK =
            new ModuleProducer<>("warehouse_couriers", () -> new WorkerBuildingModule(ModJobs.DELIVERY, Skill.Agility, Skill.Adaptability));
    public static final ModuleProducer<WorkerBuildingModule, Void> FARMER_WORK =
            new ModuleProducer<>("farmer_work", () -> new WorkerBuildingModule(ModJobs.FARMER, Skill.Stamina, Skill.Athletics));
    public static final ModuleProducer<BuildingExtensionsModule, Void> FARMER_FIELDS = new ModuleProducer<>("farmer_fields", BuildingExtensionsModule::new);
    public static final ModuleProducer<FurnaceUserModule, Void> FURNACE = new ModuleProducer<>("furnace", FurnaceUserModule::new);

    /** Loading this class registers the producers above. */
    public static void init() {}
}
