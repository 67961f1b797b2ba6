/*
 * Builds a separate dimension on the shared host server for each name, with one colony at
 * WAREHOUSE that has the Ae2Unlock.AE2_LINK_EFFECT research effect at strength 1. withWarehouse
 * then adds the warehouse building and its block entity, one rack registered as its container, and
 * a powered grid that the colony terminal placed at TERMINAL joins; one host tick lets the
 * terminal link before its block entity is read back. store and stored put items into and read
 * from that grid, and floor lays rows of SOLID for the builder tests. The warehouse, te, rack,
 * grid and terminal fields stay null until withWarehouse has run.
 */
package ca.syvovan.mass.hooks;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.me.Grid;

import ca.syvovan.mass.colony.Ae2Unlock;
import ca.syvovan.mass.example.Host;
import ca.syvovan.mass.terminal.ae2.Ae2Devices;
import ca.syvovan.mass.terminal.ae2.ColonyTerminalBlockEntity;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.tileentities.TileEntityWareHouse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A level of its own with one colony; for the hooks, a warehouse with one rack and a colony terminal on a grid. */
final class HooksWorld {
    /** A plain solid block for floors and walls. */
    static final Block SOLID = new Block(BlockBehaviour.Properties.of());
    /**
     * The colony and warehouse share this spot; the rack is two blocks east and the terminal three
     * blocks south.
     */
    static final BlockPos WAREHOUSE = new BlockPos(0, 64, 0);
    static final BlockPos RACK = new BlockPos(2, 64, 0);
    static final BlockPos TERMINAL = new BlockPos(0, 64, 3);

    /**
     * One host shared by every world, so each world needs its own dimension name.
     */
    final Host host = Host.get();
    final ServerLevel level;
    final Colony colony;
    BuildingWareHouse warehouse;
    TileEntityWareHouse te;
    AbstractTileEntityRack rack;
    Grid grid;
    ColonyTerminalBlockEntity terminal;

    HooksWorld(String name) {
        // The level key is test:hooks_ plus the name, so tests use different names to get separate
        // levels.
        level = host.server.createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("test", "hooks_" + name)));
        colony = (Colony) IColonyManager.getInstance().createColony(level, WAREHOUSE, null, name, "pack");
        // Sets the effect's strength straight on the colony instead of finishing a research.
        colony.getResearchManager().getResearchEffects().setEffectStrength(Ae2Unlock.AE2_LINK_EFFECT, 1);
    }

    /** The warehouse, its rack, and a terminal placed in it on a powered grid, ticked until it links. */
    HooksWorld withWarehouse() {
        warehouse = colony.getServerBuildingManager().addBuilding(new BuildingWareHouse(colony, WAREHOUSE));
        // The tile entity is placed in the level and attached to the building, so the warehouse's
        // own stock checks find its racks.
        te = new TileEntityWareHouse(null, WAREHOUSE, SOLID.defaultBlockState());
        level.setBlockEntity(te);
        warehouse.setTileEntity(te);
        rack = new AbstractTileEntityRack(null, RACK, SOLID.defaultBlockState());
        level.setBlockEntity(rack);
        warehouse.addContainerPosition(RACK);
        // The grid spans the terminal's position, and the terminal placed there below joins it; it
        // holds 10,000 power.
        grid = new Grid().span(level, TERMINAL);
        grid.setStoredPower(10_000);
        // Flags 3 update neighbours and send the change to clients.
        level.setBlock(TERMINAL, Ae2Devices.TERMINAL_BLOCK.get().defaultBlockState(), 3);
        // The one tick that lets the terminal link before its block entity is read.
        host.tick();
        terminal = (ColonyTerminalBlockEntity) level.getBlockEntity(TERMINAL);
        return this;
    }

    void store(ItemStack stack) {
        // MODULATE carries out the insert rather than simulating it.
        grid.insert(AEItemKey.of(stack), stack.getCount(), Actionable.MODULATE, IActionSource.empty());
    }

    long stored(ItemStack stack) {
        return grid.getCachedInventory().get(AEItemKey.of(stack));
    }

    void floor(int x0, int x1, int y, int z) {
        // Fills x0 to x1 inclusive at height y and row z, with flag 2 sending the change to
        // clients without updating neighbours.
        for (int x = x0; x <= x1; x++) level.setBlock(new BlockPos(x, y, z), SOLID.defaultBlockState(), 2);
    }
}
