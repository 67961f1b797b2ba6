// Stand-in for MineColonies' colony: a claim around a centre in one level, with simple managers
// holding its citizens, visitors, buildings, events, research, statistics, permissions and requests.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICivilianData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IVisitorData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.workerbuildings.ITownHall;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.IColonyEventManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.colony.managers.interfaces.IStatisticsManager;
import com.minecolonies.api.colony.managers.interfaces.IVisitorManager;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.core.colony.requestsystem.management.RequestManager;
import com.minecolonies.core.research.ResearchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Colony implements IColony {
    private final int id;
    private final Level world;
    private final BlockPos center;
    private String name;
    private String textureStyle = "default";
    private int claimRadius = 4;
    private int nextCivilianId = 1;
    private final CitizenManager citizens = new CitizenManager();
    private final VisitorManager visitors = new VisitorManager();
    private final BuildingManager buildings = new BuildingManager();
    private final EventManager events = new EventManager();
    private final ResearchManager research = new ResearchManager();
    private final Statistics statistics = new Statistics();
    private final Permissions permissions = new Permissions();
    private final RequestManager requests = new RequestManager();

    public Colony(int id, Level world, BlockPos center, String name) {
        this.id = id;
        this.world = world;
        this.center = center;
        this.name = name;
    }

    @Override
    public int getID() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public Level getWorld() { return world; }

    @Override
    public BlockPos getCenter() { return center; }

    @Override
    public int getDay() { return (int) (world.getGameTime() / 24000L); }

    @Override
    public String getTextureStyleId() { return textureStyle; }

    @Override
    public boolean isCoordInColony(Level level, BlockPos pos) {
        // Here the claim is a fixed square of chunks around the centre chunk, four chunks each way
        // (a 9 by 9 chunk area); MineColonies instead checks the claim data stored for the chunk.
        return level == world && Math.abs((pos.getX() >> 4) - (center.getX() >> 4)) <= claimRadius
                && Math.abs((pos.getZ() >> 4) - (center.getZ() >> 4)) <= claimRadius;
    }

    @Override
    public CitizenManager getCitizenManager() { return citizens; }

    @Override
    public VisitorManager getVisitorManager() { return visitors; }

    @Override
    public BuildingManager getServerBuildingManager() { return buildings; }

    @Override
    public BuildingManager getCommonBuildingManager() { return buildings; }

    @Override
    public EventManager getEventManager() { return events; }

    @Override
    public ResearchManager getResearchManager() { return research; }

    @Override
    public Statistics getStatisticsManager() { return statistics; }

    @Override
    public Permissions getPermissions() { return permissions; }

    @Override
    public RequestManager getRequestManager() { return requests; }

    @Override
    public List<Player> getMessagePlayerEntities() {
        List<Player> players = new ArrayList<>();
        for (Player player : world.players()) if (permissions.isColonyMember(player.getUUID())) players.add(player);
        return players;
    }

    public class CitizenManager implements ICitizenManager {
        private final Map<Integer, ICitizenData> byId = new LinkedHashMap<>();
        private int maxCitizens = 25;

        @Override
        public List<ICitizenData> getCitizens() { return new ArrayList<>(byId.values()); }

        @Override
        public ICitizenData getCivilian(int id) { return byId.get(id); }

        @Override
        public CitizenData createAndRegisterCivilianData() {
            CitizenData data = new CitizenData(nextCivilianId++, Colony.this);
            byId.put(data.getId(), data);
            return data;
        }

        /** A citizen leaves the colony (dies or moves away). */
        public void removeCivilian(ICivilianData data) { byId.remove(data.getId()); }

        @Override
        public int getCurrentCitizenCount() { return byId.size(); }

        /**
         * Fixed at 25 in this stub, where MineColonies derives the limit from the colony's
         * housing.
         */
        @Override
        public int getPotentialMaxCitizens() { return maxCitizens; }
    }

    public class VisitorManager implements IVisitorManager {
        private final Map<Integer, IVisitorData> byId = new LinkedHashMap<>();

        @Override
        public Map<Integer, IVisitorData> getCivilianDataMap() { return byId; }

        @Override
        public IVisitorData getCivilian(int id) { return byId.get(id); }

        public VisitorData createAndRegisterCivilianData() {
            VisitorData data = new VisitorData(nextCivilianId++, Colony.this);
            byId.put(data.getId(), data);
            return data;
        }

        @Override
        public void removeCivilian(ICivilianData data) { byId.remove(data.getId()); }
    }

    public static class BuildingManager implements IRegisteredStructureManager {
        private final Map<BlockPos, IBuilding> byPos = new LinkedHashMap<>();

        @Override
        public Map<BlockPos, IBuilding> getBuildings() { return byPos; }

        @Override
        public ITownHall getTownHall() {
            for (IBuilding building : byPos.values()) if (building instanceof ITownHall hall) return hall;
            return null;
        }

        @Override
        public List<IWareHouse> getWareHouses() {
            List<IWareHouse> found = new ArrayList<>();
            for (IBuilding building : byPos.values()) if (building instanceof IWareHouse warehouse) found.add(warehouse);
            return found;
        }

        public <B extends IBuilding> B addBuilding(B building) {
            byPos.put(building.getPosition(), building);
            return building;
        }
    }

    public static class EventManager implements IColonyEventManager {
        private final Map<Integer, IColonyEvent> events = new LinkedHashMap<>();

        @Override
        public Map<Integer, IColonyEvent> getEvents() { return events; }

        public void addEvent(IColonyEvent event) { events.put(event.getID(), event); }

        public void removeEvent(int id) { events.remove(id); }
    }

    public static class Statistics implements IStatisticsManager {
        private final Map<String, Map<Integer, Integer>> counts = new HashMap<>();

        @Override
        public void increment(String id, int day) { counts.computeIfAbsent(id, k -> new HashMap<>()).merge(day, 1, Integer::sum); }

        public int getStatTotal(String id) {
            return counts.getOrDefault(id, Map.of()).values().stream().mapToInt(Integer::intValue).sum();
        }
    }

    public static class Permissions implements IPermissions {
        private final Set<UUID> members = new HashSet<>();
        private UUID owner;

        @Override
        public UUID getOwner() { return owner; }

        public void setOwner(UUID owner) { this.owner = owner; }

        public boolean isColonyMember(UUID player) { return player.equals(owner) || members.contains(player); }
    }
}
