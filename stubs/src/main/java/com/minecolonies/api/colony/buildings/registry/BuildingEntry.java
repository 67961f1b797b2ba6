// Stand-in for MineColonies' building type: id, how to build one, and the modules it comes with.
package com.minecolonies.api.colony.buildings.registry;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class BuildingEntry {
    private static final Map<String, ModuleProducer<?, ?>> PRODUCERS = new LinkedHashMap<>();

    private final ResourceLocation registryName;
    private final BiFunction<IColony, BlockPos, IBuilding> producer;
    private final List<ModuleProducer<?, ?>> modules;

    public BuildingEntry(ResourceLocation registryName, BiFunction<IColony, BlockPos, IBuilding> producer, List<ModuleProducer<?, ?>> modules) {
        this.registryName = registryName;
        this.producer = producer;
        this.modules = modules;
    }

    public ResourceLocation getRegistryName() { return registryName; }

    public List<ModuleProducer<?, ?>> getModuleProducers() { return modules; }

    public IBuilding produceBuilding(BlockPos pos, IColony colony) {
        return producer.apply(colony, pos);
    }

    /** Every module producer, by key (the name keeps MineColonies' spelling). */
    public static Map<String, ModuleProducer<?, ?>> getALlModuleProducers() {
        BuildingModules.init();
        return PRODUCERS;
    }

    public static IBuildingModule produceModuleWithoutBuilding(String key) {
        ModuleProducer<?, ?> producer = getALlModuleProducers().get(key);
        return producer == null || !producer.hasServerModule() ? null : producer.produce();
    }

    /** Makes one kind of module; V is the client view type, unused by the stand-in. */
    public static class ModuleProducer<M extends IBuildingModule, V> {
        public final String key;
        private final Supplier<M> server;

        public ModuleProducer(String key, Supplier<M> server) {
            this.key = key;
            this.server = server;
            PRODUCERS.put(key, this);
        }

        public boolean hasServerModule() { return server != null; }

        public M produce() { return server.get(); }
    }
}
