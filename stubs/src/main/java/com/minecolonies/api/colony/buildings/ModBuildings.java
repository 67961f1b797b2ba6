// Stand-in for MineColonies' building registry: the building types the stand-in colony knows.
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingFarmer;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingTownHall;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these five building types exist in this stub, each a fixed entry behind a supplier;
 * MineColonies registers many more building types through its registry.
 */
public final class ModBuildings {
    private static final BuildingEntry TOWN_HALL = entry("townhall", BuildingTownHall::new, List.of());
    private static final BuildingEntry WARE_HOUSE = entry("warehouse", BuildingWareHouse::new, List.of(BuildingModules.COURIER_WORK));
    private static final BuildingEntry BUILDER = entry("builder", BuildingBuilder::new, List.of(BuildingModules.BUILDER_WORK, BuildingModules.BUILDING_RESOURCES));
    private static final BuildingEntry FARMER = entry("farmer", BuildingFarmer::new, List.of(BuildingModules.FARMER_WORK, BuildingModules.FARMER_FIELDS, BuildingModules.FURNACE));
    private static final BuildingEntry GATE_HOUSE = entry("gatehouse", (colony, pos) -> new AbstractBuilding(colony, pos, ModBuildings.gateHouse.get()) {}, List.of());

    public static final Supplier<BuildingEntry> townHall = () -> TOWN_HALL;
    public static final Supplier<BuildingEntry> wareHouse = () -> WARE_HOUSE;
    public static final Supplier<BuildingEntry> builder = () -> BUILDER;
    public static final Supplier<BuildingEntry> farmer = () -> FARMER;
    public static final Supplier<BuildingEntry> gateHouse = () -> GATE_HOUSE;

    private static BuildingEntry entry(String path, BiFunction<IColony, BlockPos, IBuilding> producer, List<BuildingEntry.ModuleProducer<?, ?>> modules) {
        return new BuildingEntry(ResourceLocation.fromNamespaceAndPath("minecolonies", path), producer, modules);
    }
}
