/*
 * Builds a fresh test world each time it is constructed. Each instance creates a new server level
 * under a unique dimension key, a colony at (0, 64, 0), a builder's hut four blocks north whose
 * tile entity is a rack, and a player. Optional steps add more pieces: a warehouse one block east
 * with a rack two east, an AE2 grid behind a cable one block west, and the bridge block at the
 * colony position. ready() runs those steps in that order and ticks once. Static helpers wrap the
 * shared host's ticking, player messages, client payloads and config changes. set and restore
 * share one static map, so every changed config value returns to what it held before its first
 * change.
 */
package ca.syvovan.mass.bridge;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.block.networking.CableBusBlock;
import appeng.me.Grid;

import ca.syvovan.mass.ClientHandlers;
import ca.syvovan.mass.Registration;
import ca.syvovan.mass.block.BridgeBlock;
import ca.syvovan.mass.block.BridgeBlockEntity;
import ca.syvovan.mass.colony.Ae2Unlock;
import ca.syvovan.mass.example.Host;
import ca.syvovan.mass.net.BridgeNetwork.ClientPayloadBridge;
import ca.syvovan.mass.net.MonitorSnapshotPayload;

import com.ldtteam.domumornamentum.block.IMateriallyTexturedBlock;
import com.ldtteam.domumornamentum.block.IMateriallyTexturedBlockComponent;
import com.ldtteam.domumornamentum.block.components.SimpleRetexturableComponent;
import com.ldtteam.domumornamentum.client.model.data.MaterialTextureData;
import com.ldtteam.domumornamentum.recipe.ModRecipeTypes;
import com.ldtteam.domumornamentum.recipe.architectscutter.ArchitectsCutterRecipe;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.colony.requestsystem.management.RequestManager.Request;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A level of its own holding a colony with a researched warehouse (a hut and one rack), a builder's hut,
 * and, on demand, an AE2 grid cable west of the bridge spot and the bridge itself.
 */
final class BridgeWorld {
    /**
     * One host for every world, so all levels created here live on the same server and advance
     * together on HOST.tick().
     */
    static final Host HOST = Host.get();
    /** A material block and a Domum block cut from it, 4 per craft, one material per craft. */
    static final Block PLANKS = block("planks", new Block(BlockBehaviour.Properties.of()));
    static final Block SHINGLE = block("shingle", new Shingle());
    /**
     * Maps each config entry to the value it held before its first set(...) since the last
     * restore().
     */
    private static final Map<ModConfigSpec.ConfigValue<?>, Object> CHANGED = new HashMap<>();
    /**
     * Incremented once per instance, so levels get the keys world0, world1 and so on, and no two
     * worlds share a dimension.
     */
    private static int worlds;

    static {
        // Runs once, when the class loads, so the cutter recipe exists before any world is built
        // and before any craft asks for shingles; reloadRecipes() then makes the server pick it
        // up.
        HOST.level.getRecipeManager().addRecipe(ModRecipeTypes.ARCHITECTS_CUTTER.get(),
                new RecipeHolder<>(rl("shingle"), new ArchitectsCutterRecipe(SHINGLE, 4)));
        HOST.server.reloadRecipes();
    }

    /**
     * Field initializers run top to bottom: the level must exist before the colony, the colony
     * before the builder, and the builder's position before the hut placed there.
     */
    final ServerLevel level = HOST.server.createLevel(ResourceKey.create(Registries.DIMENSION, rl("world" + worlds++)));
    final BlockPos pos = new BlockPos(0, 64, 0);
    final Colony colony = (Colony) IColonyManager.getInstance().createColony(level, pos, null, "Bridgeton", "pack");
    final BuildingBuilder builder = colony.getServerBuildingManager().addBuilding(new BuildingBuilder(colony, pos.relative(Direction.NORTH, 4)));
    /**
     * The hut is a rack tile entity at the builder's position, so hut counts read straight from
     * its inventory.
     */
    final AbstractTileEntityRack hut = place(new AbstractTileEntityRack(null, builder.getPosition(), state()));
    final ServerPlayer player = player("Tess");
    /**
     * Stays null until warehouse() runs, as rack does; grid stays null until grid() runs.
     */
    AbstractTileEntityWareHouse warehouse;
    AbstractTileEntityRack rack;
    Grid grid;

    /**
     * Links the hut to its building and sets the AE2 link research to full strength, so a world
     * counts as researched unless research(...) lowers it.
     */
    BridgeWorld() {
        builder.setTileEntity(hut);
        research(1);
    }

    /** Warehouse, grid (with a CPU) and bridge, after the first tick: found, linked and polled once. */
    static BridgeWorld ready() {
        BridgeWorld world = new BridgeWorld();
        world.warehouse();
        world.grid().addCpu("CPU");
        world.bridge();
        HOST.tick();
        return world;
    }

    void research(double strength) {
        colony.getResearchManager().getResearchEffects().setEffectStrength(Ae2Unlock.AE2_LINK_EFFECT, strength);
    }

    /**
     * The warehouse tile entity sits one block east and its rack two blocks east; registering the
     * rack's position adds it to the building's containers.
     */
    void warehouse() {
        BuildingWareHouse building = colony.getServerBuildingManager().addBuilding(new BuildingWareHouse(colony, pos.relative(Direction.EAST)));
        warehouse = place(new AbstractTileEntityWareHouse(null, pos.relative(Direction.EAST), state()));
        building.setTileEntity(warehouse);
        rack = place(new AbstractTileEntityRack(null, pos.relative(Direction.EAST, 2), state()));
        building.addContainerPosition(rack.getBlockPos());
    }

    /**
     * Each call builds a new grid spanning the cell west of the bridge spot and replaces the
     * field. The grid starts with 1,000,000 stored power. Flag 3 on setBlock notifies neighbours
     * and sends the change to clients.
     */
    Grid grid() {
        grid = new Grid().span(level, pos.relative(Direction.WEST));
        grid.setStoredPower(1_000_000);
        level.setBlock(pos.relative(Direction.WEST), CableBusBlock.INSTANCE.defaultBlockState(), 3);
        return grid;
    }

    void bridge() {
        level.setBlock(pos, Registration.BRIDGE_BLOCK.get().defaultBlockState(), 3);
    }

    /**
     * Returns null before bridge() has placed the block.
     */
    BridgeBlockEntity entity() {
        return (BridgeBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Reads the bridge block's ACTIVE property; with no bridge at pos the state has no such
     * property and getValue throws.
     */
    boolean active() {
        return level.getBlockState(pos).getValue(BridgeBlock.ACTIVE);
    }

    /** Ticks through one poll interval: the bridge polls once more. */
    static void poll() {
        HOST.tick(40);
    }

    <R extends IDeliverable> Request<R> request(R deliverable) {
        return builder.createRequest(null, deliverable, false);
    }

    Request<Stack> request(ItemLike item, int count) {
        return request(new Stack(new ItemStack(item), count, true));
    }

    /**
     * MODULATE makes the insert real rather than simulated, and the empty action source credits no
     * player.
     */
    void stock(ItemStack stack, long amount) {
        grid.insert(AEItemKey.of(stack), amount, Actionable.MODULATE, IActionSource.empty());
    }

    void stock(ItemLike item, long amount) {
        stock(new ItemStack(item), amount);
    }

    /**
     * Reads the grid's cached inventory, so the value is whatever that cache holds when called.
     */
    long stored(ItemLike item) {
        return grid.getCachedInventory().get(AEItemKey.of(new ItemStack(item)));
    }

    /**
     * Matches by item alone and ignores components, so shingles of any material count the same.
     */
    static int count(AbstractTileEntityRack inventory, ItemLike item) {
        return inventory.getItemCount(stack -> stack.is(item.asItem()));
    }

    /** An empty-handed right-click (sneaking or not) on the bridge; returns what the player was told. */
    List<String> click(ServerPlayer who, boolean sneak) {
        who.getMessages().clear();
        who.setShiftKeyDown(sneak);
        level.getBlockState(pos).useWithoutItem(level, who, new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
        who.setShiftKeyDown(false);
        return said(who);
    }

    static List<String> said(ServerPlayer who) {
        return who.getMessages().stream().map(Component::getString).toList();
    }

    ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(HOST.server, level, name);
        level.addFreshEntity(player);
        return player;
    }

    GlobalPos at() {
        return GlobalPos.of(level.dimension(), pos);
    }

    /** Puts a colony monitor in the player's main hand, linked to {@code link} unless null. */
    static ItemStack monitor(ServerPlayer who, GlobalPos link) {
        ItemStack monitor = new ItemStack(Registration.MONITOR_ITEM.get());
        if (link != null) {
            monitor.set(Registration.LINKED_BRIDGE.get(), link);
        }
        who.setItemInHand(InteractionHand.MAIN_HAND, monitor);
        return monitor;
    }

    /** The snapshots that reached the client handler while {@code action} ran. */
    static List<MonitorSnapshotPayload> answers(Runnable action) {
        return ClientHandlers.caught("handler", ClientPayloadBridge::install, action);
    }

    /** Sends a payload from {@code who}'s client and returns the snapshots that came back. */
    static List<MonitorSnapshotPayload> send(ServerPlayer who, CustomPacketPayload payload) {
        return answers(() -> {
            PacketDistributor.setClientPlayer(who);
            PacketDistributor.sendToServer(payload);
        });
    }

    /**
     * Sets the "face" component to PLANKS, the same material Shingle declares, so these stacks
     * compare equal to shingles cut from planks.
     */
    static ItemStack shingles(int count) {
        ItemStack stack = new ItemStack(SHINGLE, count);
        MaterialTextureData.builder().setComponent(rl("face"), PLANKS).writeToItemStack(stack);
        return stack;
    }

    /** Sets a config value until {@link #restore()}. */
    static <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        CHANGED.putIfAbsent(value, value.get());
        value.set(to);
    }

    @SuppressWarnings("unchecked")
    static void restore() {
        CHANGED.forEach((value, was) -> ((ModConfigSpec.ConfigValue<Object>) value).set(was));
        CHANGED.clear();
    }

    private <T extends AbstractTileEntityRack> T place(T tile) {
        level.setBlockEntity(tile);
        return tile;
    }

    private static BlockState state() {
        return PLANKS.defaultBlockState();
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("bridgetest", path);
    }

    /**
     * The block and its BlockItem share one id; without the item, ItemLike calls such as
     * stock(PLANKS, 2) would have no item to key on.
     */
    private static <B extends Block> B block(String name, B block) {
        BuiltInRegistries.BLOCK.register(rl(name), block);
        BuiltInRegistries.ITEM.register(rl(name), new BlockItem(block, new Item.Properties()));
        return block;
    }

    /**
     * Gives the shingle one retexturable component, "face", which defaults to PLANKS.
     */
    private static final class Shingle extends Block implements IMateriallyTexturedBlock {
        Shingle() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public Collection<IMateriallyTexturedBlockComponent> getComponents() {
            return List.of(new SimpleRetexturableComponent(rl("face"), PLANKS, false));
        }
    }
}
