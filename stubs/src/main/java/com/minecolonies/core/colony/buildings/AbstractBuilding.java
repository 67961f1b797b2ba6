// Stand-in for MineColonies' building base: place, type, level, modules, containers, hut block entity
// and its requests.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.requestsystem.management.RequestManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;

public abstract class AbstractBuilding implements IBuilding {
    private final IColony colony;
    private final BlockPos position;
    private final BuildingEntry type;
    private final Map<BuildingEntry.ModuleProducer<?, ?>, IBuildingModule> modules = new LinkedHashMap<>();
    private final List<BlockPos> containers = new ArrayList<>();
    private int level = 1;
    private String customName = "";
    private Tuple<BlockPos, BlockPos> corners;
    protected BlockEntity tileEntity;

    protected AbstractBuilding(IColony colony, BlockPos position, BuildingEntry type) {
        this.colony = colony;
        this.position = position;
        this.type = type;
        // The box is a fixed 11 by 12 by 11 around the hut here, whereas MineColonies takes the
        // corners from the building's placed schematic.
        this.corners = new Tuple<>(position.offset(-5, -1, -5), position.offset(5, 10, 5));
        for (BuildingEntry.ModuleProducer<?, ?> producer : type.getModuleProducers()) registerModule(producer);
    }

    /** Adds a module of this kind to the building and returns it. */
    public <M extends IBuildingModule> M registerModule(BuildingEntry.ModuleProducer<M, ?> producer) {
        M module = producer.produce();
        module.setBuilding(this);
        modules.put(producer, module);
        return module;
    }

    /** Files a request for a citizen of this building (null for the building itself) with the colony's request manager. */
    public <R extends IDeliverable> RequestManager.Request<R> createRequest(ICitizenData citizen, R deliverable, boolean async) {
        // The async argument is ignored and false is always passed to the request manager.
        return requestManager().createRequest(this, citizen == null ? -1 : citizen.getId(), deliverable, false);
    }

    private RequestManager requestManager() {
        return (RequestManager) colony.getRequestManager();
    }

    @Override
    public Collection<IRequest<?>> getOpenRequests(int citizenId) {
        List<IRequest<?>> open = new ArrayList<>();
        for (RequestManager.Request<?> request : requestManager().getOpenRequests()) {
            if (request.getRequester() == this && request.getCitizenId() == citizenId) open.add(request);
        }
        return open;
    }

    @Override
    public Component getRequesterDisplayName(IRequestManager manager, IRequest<?> request) {
        ICitizenData citizen = request instanceof RequestManager.Request<?> r && r.getCitizenId() >= 0
                ? colony.getCitizenManager().getCivilian(r.getCitizenId()) : null;
        return Component.literal(citizen != null ? citizen.getName() : customName.isEmpty() ? getSchematicName() : customName);
    }

    @Override
    public IColony getColony() { return colony; }

    @Override
    public BlockPos getPosition() { return position; }

    @Override
    public BuildingEntry getBuildingType() { return type; }

    @Override
    public int getBuildingLevel() { return level; }

    public void setBuildingLevel(int level) { this.level = level; }

    @Override
    public String getCustomName() { return customName; }

    @Override
    public String getSchematicName() { return type.getRegistryName().getPath(); }

    @Override
    public Tuple<BlockPos, BlockPos> getCorners() { return corners; }

    public void setCorners(BlockPos a, BlockPos b) { corners = new Tuple<>(a, b); }

    @Override
    public boolean isInBuilding(BlockPos pos) {
        BlockPos a = corners.getA();
        BlockPos b = corners.getB();
        return pos.getX() >= Math.min(a.getX(), b.getX()) && pos.getX() <= Math.max(a.getX(), b.getX())
                && pos.getY() >= Math.min(a.getY(), b.getY()) && pos.getY() <= Math.max(a.getY(), b.getY())
                && pos.getZ() >= Math.min(a.getZ(), b.getZ()) && pos.getZ() <= Math.max(a.getZ(), b.getZ());
    }

    @Override
    public List<BlockPos> getContainers() { return containers; }

    public void addContainerPosition(BlockPos pos) {
        if (!containers.contains(pos)) containers.add(pos);
    }

    @Override
    public BlockEntity getTileEntity() { return tileEntity; }

    /** Sets the hut block entity; a warehouse block entity is linked back to this building. */
    public void setTileEntity(BlockEntity tileEntity) {
        this.tileEntity = tileEntity;
        if (tileEntity instanceof AbstractTileEntityWareHouse warehouse) warehouse.setBuilding(this);
    }

    @Override
    public IItemHandler getItemHandlerCap() {
        return tileEntity instanceof AbstractTileEntityRack rack ? rack.getInventory() : null;
    }

    @Override
    public Set<ICitizenData> getAllAssignedCitizen() {
        Set<ICitizenData> assigned = new LinkedHashSet<>();
        for (ICitizenData citizen : colony.getCitizenManager().getCitizens()) {
            if (citizen.getWorkBuilding() == this) assigned.add(citizen);
        }
        return assigned;
    }

    @Override
    public boolean hasModule(BuildingEntry.ModuleProducer<?, ?> producer) { return modules.containsKey(producer); }

    @Override
    @SuppressWarnings("unchecked")
    public <M extends IBuildingModule, V> M getModule(BuildingEntry.ModuleProducer<M, V> producer) { return (M) modules.get(producer); }

    @Override
    public <T extends IBuildingModule> List<T> getModulesByType(Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (IBuildingModule module : modules.values()) if (kind.isInstance(module)) found.add(kind.cast(module));
        return found;
    }
}
