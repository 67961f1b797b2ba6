/*
 * Shared fixtures for the terminal, cutter and bus tests. Class initialisation registers the test
 * blocks and their items in the built-in registries. It then adds an architect's cutter recipe
 * that cuts panels 4 at a time and registers the crate's item-handler capability. All of this runs
 * against the one Host server, which must therefore exist before the static block runs. Helpers
 * create a separate level per test name, colonies, powered grids, players and hit results, and
 * with() sets a config value only for the length of a body.
 */
package ca.syvovan.mass.terminal;

import appeng.me.Grid;

import ca.syvovan.mass.ClientHandlers;
import ca.syvovan.mass.colony.Ae2Unlock;
import ca.syvovan.mass.example.Host;
import ca.syvovan.mass.net.BridgeNetwork;
import ca.syvovan.mass.net.TerminalSnapshotPayload;

import com.ldtteam.domumornamentum.block.IMateriallyTexturedBlock;
import com.ldtteam.domumornamentum.block.IMateriallyTexturedBlockComponent;
import com.ldtteam.domumornamentum.block.components.SimpleRetexturableComponent;
import com.ldtteam.domumornamentum.client.model.data.MaterialTextureData;
import com.ldtteam.domumornamentum.recipe.ModRecipeTypes;
import com.ldtteam.domumornamentum.recipe.architectscutter.ArchitectsCutterRecipe;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/** Fixtures for the terminal, cutter and bus tests: levels, colonies, grids, a Domum block and a crate. */
final class TerminalWorld {
    /**
     * Initialised ahead of the blocks and the static block, whose recipe and level calls use its
     * server.
     */
    static final Host HOST = Host.get();

    /**
     * Static fields run in textual order, so the plank and the FRAME id exist before the panel
     * that refers to them is registered.
     */
    static final Block PLANK = block("plank", new Block(BlockBehaviour.Properties.of()));
    static final ResourceLocation FRAME = id("frame");
    /** A Domum block with one material slot, cut 4 at a time. */
    static final Block PANEL = block("panel", new Panel());
    static final Block CRATE = block("crate", new CrateBlock());
    /**
     * Built after CRATE and before any Crate is made, since each Crate's constructor passes this
     * type.
     */
    static final BlockEntityType<Crate> CRATE_TYPE = BlockEntityType.Builder.of(Crate::new, CRATE).build(null);

    static {
        // Registered under terminaltest:panel; cutting a Domum panel yields 4, which is why one
        // cut adds 4 panels to the grid.
        HOST.server.getRecipeManager().addRecipe(ModRecipeTypes.ARCHITECTS_CUTTER.get(), new RecipeHolder<>(id("panel"), new ArchitectsCutterRecipe(PANEL, 4)));
        HOST.server.reloadRecipes();
        // The item handler ignores the side and wraps the crate itself, so buses on any face see
        // all of its slots.
        new RegisterCapabilitiesEvent().registerBlockEntity(Capabilities.ItemHandler.BLOCK, CRATE_TYPE, (crate, side) -> new InvWrapper(crate));
    }

    private static ResourceLocation id(String path) {
        // Every block, item and level id made here shares the terminaltest namespace.
        return ResourceLocation.fromNamespaceAndPath("terminaltest", path);
    }

    private static Block block(String path, Block block) {
        BuiltInRegistries.BLOCK.register(id(path), block);
        // Each block also gets a BlockItem under the same id, so tests can build ItemStacks of
        // planks, panels and crates.
        BuiltInRegistries.ITEM.register(id(path), new BlockItem(block, new Item.Properties()));
        return block;
    }

    static ServerLevel level(String name) {
        // Each test passes its own name, so each test gets a separate dimension and blocks from
        // one test never reach another.
        return HOST.server.createLevel(ResourceKey.create(Registries.DIMENSION, id(name)));
    }

    /** A colony centred at {@code centre} with a warehouse at each position, researched for the terminal. */
    static Colony colony(ServerLevel level, BlockPos centre, BlockPos... warehouses) {
        // Cast to the concrete Colony because the tests use its server building manager and
        // research manager.
        Colony colony = (Colony) IColonyManager.getInstance().createColony(level, centre, null, "Terminal test", "pack");
        for (BlockPos pos : warehouses) colony.getServerBuildingManager().addBuilding(new BuildingWareHouse(colony, pos));
        // Strength 1 unlocks the AE2 link; tests set 0 to see a linked terminal stay offline.
        research(colony, 1);
        return colony;
    }

    static void research(Colony colony, double strength) {
        colony.getResearchManager().getResearchEffects().setEffectStrength(Ae2Unlock.AE2_LINK_EFFECT, strength);
    }

    static Grid grid(ServerLevel level, BlockPos cable) {
        Grid grid = new Grid().span(level, cable);
        // A million AE means that no test runs short of power unless it sets a lower value itself,
        // as the cutter tests do.
        grid.setStoredPower(1_000_000);
        return grid;
    }

    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T place(ServerLevel level, BlockPos pos, Block block) {
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        // The cast is to whatever type the caller expects, and a block with no entity gives null.
        return (T) level.getBlockEntity(pos);
    }

    static ServerPlayer player(ServerLevel level, BlockPos near) {
        ServerPlayer player = new ServerPlayer(HOST.server, level, "terminal tester");
        // Adding 0.5 centres the player on the block in x and z only; y stays at the block's base.
        player.setPos(near.getX() + 0.5, near.getY(), near.getZ() + 0.5);
        level.addFreshEntity(player);
        return player;
    }

    static BlockHitResult hit(BlockPos pos, Direction face) {
        // The hit lands at the block's centre on the given face and is marked as not inside the
        // block.
        return new BlockHitResult(pos.getCenter(), face, pos, false);
    }

    /** A Domum panel framed in planks. */
    static ItemStack panel(int count) {
        ItemStack stack = new ItemStack(PANEL, count);
        // Writes plank as the material of the FRAME component, the panel's only component, so
        // panels built here compare equal as AE keys.
        MaterialTextureData.builder().setComponent(FRAME, PLANK).writeToItemStack(stack);
        return stack;
    }

    /** Runs {@code body} with a config value set, then puts the old value back. */
    static <T> void with(ModConfigSpec.ConfigValue<T> value, T set, Runnable body) {
        T old = value.get();
        // The old value is put back in finally, so a failed assertion in the body cannot carry the
        // setting into later tests.
        value.set(set);
        try {
            body.run();
        } finally {
            value.set(old);
        }
    }

    /** The terminal snapshots that reach the client's handler while {@code action} runs. */
    static List<TerminalSnapshotPayload> snapshots(Runnable action) {
        return ClientHandlers.caught("terminalHandler", BridgeNetwork.ClientPayloadBridge::installTerminal, action);
    }

    static final class Panel extends Block implements IMateriallyTexturedBlock {
        Panel() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public Collection<IMateriallyTexturedBlockComponent> getComponents() {
            // The single retexturable component is keyed by FRAME with plank as its default
            // material.
            return List.of(new SimpleRetexturableComponent(FRAME, PLANK, false));
        }
    }

    static final class CrateBlock extends Block implements EntityBlock {
        CrateBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Crate(pos, state);
        }
    }

    /** A big chest: 1100 slots, exposed as an item handler on every side. */
    static final class Crate extends BlockEntity implements Container {
        /**
         * 1100 slots hold 65,536 planks as 1024 stacks of 64, which is the amount the warp export
         * bus test pushes in one tick.
         */
        final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(1100, ItemStack.EMPTY));

        Crate(BlockPos pos, BlockState state) {
            super(CRATE_TYPE, pos, state);
        }

        /**
         * InvWrapper reads and writes the crate through these three methods, so the slots list is
         * its only storage.
         */
        @Override public int getContainerSize() { return slots.size(); }
        @Override public ItemStack getItem(int slot) { return slots.get(slot); }
        @Override public void setItem(int slot, ItemStack stack) { slots.set(slot, stack); }

        void fill(int stacks) {
            // Overwrites the first stacks slots with 64 planks each, for example 40 slots giving
            // 2560 planks.
            for (int i = 0; i < stacks; i++) slots.set(i, new ItemStack(PLANK, 64));
        }

        long count() {
            // Adds up the counts over all slots, whatever the item.
            return slots.stream().mapToLong(ItemStack::getCount).sum();
        }
    }

    private TerminalWorld() {}
}
