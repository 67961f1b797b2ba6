/*
 * Builds a colony in a new level for board tests. The constructor creates the level test:townN,
 * sets its biome, makes an owner player and a colony centred on the board, places the board block
 * and ticks once. It then replaces the client's board handler with one that appends every snapshot
 * to received. set keeps each config entry's first old value, and close restores both the config
 * and the handler, so each Town must be closed. The static helpers add buildings to a colony and
 * read item counts and translation keys from players and racks.
 */
package ca.syvovan.mass.board;

import ca.syvovan.mass.ClientHandlers;
import ca.syvovan.mass.Registration;
import ca.syvovan.mass.diplomacy.ColonyDiplomacy;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;
import ca.syvovan.mass.example.Host;
import ca.syvovan.mass.net.BoardSnapshotPayload;
import ca.syvovan.mass.net.BridgeNetwork;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingTownHall;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.tileentities.TileEntityWareHouse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A colony in a level of its own with a bulletin board at its centre, a recorder for the board
 * snapshots the client is sent, and config changes that are undone on {@link #close}.
 */
public final class Town implements AutoCloseable {
    /**
     * Shared by all Towns, so each biome id is registered once and reused afterwards.
     */
    public static final Registry<Biome> BIOMES = new Registry<>(Registries.BIOME);
    /**
     * Numbers the dimensions and colony names; it only grows, so each Town gets a new level id.
     */
    private static int count;

    public final Host host = Host.get();
    public final ServerLevel level;
    public final Colony colony;
    public final BlockPos board = new BlockPos(0, 64, 0);
    public final ServerPlayer owner;
    public final List<BoardSnapshot> received = new ArrayList<>();
    /**
     * Each config entry's value before its first set call, in call order.
     */
    private final Map<ModConfigSpec.ConfigValue<?>, Object> saved = new LinkedHashMap<>();
    /**
     * The handler installed before this Town replaced it; close puts it back.
     */
    private final Consumer<BoardSnapshotPayload> previous;

    public Town(String biome) {
        level = host.server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("test", "town" + ++count)));
        ResourceLocation id = ResourceLocation.withDefaultNamespace(biome);
        Biome value = BIOMES.containsKey(id) ? BIOMES.get(id) : BIOMES.register(id, new Biome());
        level.setBiome(BIOMES.wrapAsHolder(value));
        // The owner is made before the colony so it can be passed in as the owner; player() also
        // makes it the client player.
        owner = player("Owner");
        colony = (Colony) IColonyManager.getInstance().createColony(level, board, owner, "Town" + count, "pack");
        level.setBlockAndUpdate(board, Registration.BOARD_BLOCK.get().defaultBlockState());
        host.tick(); // the board finds its colony on its first tick
        // Read before installBoard overwrites the field, or the original handler would be lost.
        previous = ClientHandlers.installed("boardHandler");
        BridgeNetwork.ClientPayloadBridge.installBoard(payload -> received.add(payload.snapshot()));
    }

    /** A new player standing by the board (each has its own action cooldown), as the client's player. */
    public ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(host.server, level, name);
        // Every player starts at the same spot beside the board.
        player.setPos(2.5, 64, 0.5);
        level.addFreshEntity(player);
        // The most recently made player is the one whose payloads sendToServer carries, which the
        // recruit test relies on.
        PacketDistributor.setClientPlayer(player);
        return player;
    }

    /** The player right-clicks the board. */
    public BoardSnapshot open(ServerPlayer player) {
        // The board's answer arrives through the recording handler, so last() returns the snapshot
        // this click sent.
        level.getBlockState(board).useWithoutItem(level, player,
                new BlockHitResult(board.getCenter(), Direction.UP, board, false));
        return last();
    }

    public BoardSnapshot last() {
        // Throws IndexOutOfBoundsException if no snapshot has been received yet.
        return received.get(received.size() - 1);
    }

    public DiplomacyLedger ledger() {
        return ColonyDiplomacy.get(level).ledger(colony.getID());
    }

    public CitizenData citizen(String name) {
        CitizenData citizen = colony.getCitizenManager().createAndRegisterCivilianData();
        citizen.setName(name);
        citizen.setHappiness(10);
        // Each citizen gets an entity at (4, 64, 4) in the level, which interactOn and visit
        // quests need.
        citizen.setEntity(ModEntities.CITIZEN.create(level));
        citizen.getEntity().orElseThrow().setPos(4, 64, 4);
        level.addFreshEntity(citizen.getEntity().orElseThrow());
        return citizen;
    }

    public BuildingTownHall townHall(int buildingLevel) {
        return townHall(colony, buildingLevel);
    }

    public static BuildingTownHall townHall(Colony colony, int buildingLevel) {
        BuildingTownHall hall = new BuildingTownHall(colony, colony.getCenter().offset(10, 0, 10));
        hall.setBuildingLevel(buildingLevel);
        return colony.getServerBuildingManager().addBuilding(hall);
    }

    public static void gatehouse(Colony colony) {
        colony.getServerBuildingManager().addBuilding(
                ModBuildings.gateHouse.get().produceBuilding(colony.getCenter().offset(-20, 0, 0), colony));
    }

    /** A town hall at level 3 and a gatehouse: the default gate for diplomacy. */
    public static void qualify(Colony colony) {
        townHall(colony, 3);
        gatehouse(colony);
    }

    /** A warehouse with one rack; returns the rack. */
    public AbstractTileEntityRack warehouse() {
        BuildingWareHouse building = colony.getServerBuildingManager().addBuilding(new BuildingWareHouse(colony, new BlockPos(20, 64, 0)));
        // The tile entity and rack are put straight into the level with an air block state and
        // linked to the building, so no warehouse block has to be placed.
        TileEntityWareHouse tile = new TileEntityWareHouse(null, building.getPosition(), Blocks.AIR.defaultBlockState());
        level.setBlockEntity(tile);
        building.setTileEntity(tile);
        AbstractTileEntityRack rack = new AbstractTileEntityRack(null, new BlockPos(21, 64, 0), Blocks.AIR.defaultBlockState());
        level.setBlockEntity(rack);
        building.addContainerPosition(rack.getBlockPos());
        return rack;
    }

    /** Runs the level's tick so that the tick ending at {@code time} is the last one. */
    public void tickTo(long time) {
        // Sets the time to one less, so the single host tick ends at time.
        level.setGameTime(time - 1);
        host.tick();
    }

    public <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        // putIfAbsent keeps the first old value, so setting an entry twice still restores the
        // original.
        saved.putIfAbsent(value, value.get());
        value.set(to);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void close() {
        // Raw cast, because the map doesn't keep each entry's value type.
        saved.forEach((value, old) -> ((ModConfigSpec.ConfigValue) value).set(old));
        BridgeNetwork.ClientPayloadBridge.installBoard(previous);
    }

    public static int count(ServerPlayer player, Item item) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            // Sums the counts of every slot holding the item.
            if (player.getInventory().getItem(slot).is(item)) total += player.getInventory().getItem(slot).getCount();
        }
        return total;
    }

    public static int count(AbstractTileEntityRack rack, Item item) {
        return rack.getItemCount(stack -> stack.is(item));
    }

    /** The translation keys of the messages a player was sent. */
    public static List<String> keys(ServerPlayer player) {
        return player.getMessages().stream().map(Town::key).toList();
    }

    public static String key(Component component) {
        // A translatable component gives its key; any other component gives its text.
        return component.getContents() instanceof TranslatableContents t ? t.getKey() : component.getString();
    }
}
