package ca.syvovan.mass.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.block.networking.CableBusBlock;
import appeng.me.Grid;

import ca.syvovan.mass.colony.Ae2Unlock;
import ca.syvovan.mass.example.Host;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A level of its own with a researched colony and its warehouse (a rack east of {@code pos}), a
 * player standing there who is the loopback client's player, and the client side: what the open
 * screen draws, and clicks on it.
 */
final class Screens {
    static final Host HOST = Host.get();
    static final Minecraft MC = Minecraft.getInstance();
    private static int worlds;

    final ServerLevel level = HOST.server.createLevel(ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("clienttest", "world" + ++worlds)));
    final BlockPos pos = new BlockPos(0, 64, 0);
    final Colony colony = (Colony) IColonyManager.getInstance().createColony(level, pos, null, "Screenville", "pack");
    final AbstractTileEntityRack rack = new AbstractTileEntityRack(null, pos.offset(2, 0, 0), Blocks.AIR.defaultBlockState());
    final ServerPlayer player;

    Screens(String player) {
        colony.getResearchManager().getResearchEffects().setEffectStrength(Ae2Unlock.AE2_LINK_EFFECT, 1);
        BuildingWareHouse building = colony.getServerBuildingManager().addBuilding(new BuildingWareHouse(colony, pos.offset(1, 0, 0)));
        AbstractTileEntityWareHouse warehouse = new AbstractTileEntityWareHouse(null, pos.offset(1, 0, 0), Blocks.AIR.defaultBlockState());
        level.setBlockEntity(warehouse);
        building.setTileEntity(warehouse);
        level.setBlockEntity(rack);
        building.addContainerPosition(rack.getBlockPos());
        this.player = join(player);
        MC.setScreen(null);
    }

    /** Another player by {@code pos}, who becomes the client's player. */
    ServerPlayer join(String name) {
        ServerPlayer joined = new ServerPlayer(HOST.server, level, name);
        joined.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        level.addFreshEntity(joined);
        PacketDistributor.setClientPlayer(joined);
        MC.player = joined;
        MC.level = new ClientLevel(level.dimension());
        return joined;
    }

    /** A powered AE2 grid whose cable sits at {@code cable}. */
    Grid grid(BlockPos cable) {
        Grid grid = new Grid().span(level, cable);
        grid.setStoredPower(1_000_000);
        level.setBlock(cable, CableBusBlock.INSTANCE.defaultBlockState(), 3);
        return grid;
    }

    static void store(Grid grid, ItemStack what, long amount) {
        grid.insert(AEItemKey.of(what), amount, Actionable.MODULATE, IActionSource.empty());
    }

    /** The player right-clicks the block at {@code at} with an empty hand. */
    void rightClick(BlockPos at) {
        level.getBlockState(at).useWithoutItem(level, player, new BlockHitResult(at.getCenter(), Direction.UP, at, false));
    }

    /** What the open screen draws with the mouse at x, y. */
    static GuiGraphics render(int x, int y) {
        GuiGraphics graphics = new GuiGraphics();
        MC.screen.render(graphics, x, y, 0);
        return graphics;
    }

    static List<String> shown() {
        return render(0, 0).strings();
    }

    /** Where the open screen draws the first text starting with {@code start}. */
    static GuiGraphics.Text text(String start) {
        return render(0, 0).texts().stream().filter(t -> t.text().startsWith(start)).findFirst()
                .orElseThrow(() -> new AssertionError("'" + start + "' not in " + shown()));
    }

    /** A left click on that text (a list row, say). */
    static void click(String start) {
        GuiGraphics.Text at = text(start);
        MC.screen.mouseClicked(at.x() + 1, at.y() + 1, 0);
    }

    static Button button(String label) {
        return MC.screen.children().stream().filter(b -> b.visible && b.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button '" + label + "' in " + shown()));
    }

    /** A left click on the visible, active button labelled {@code label}. */
    static void press(String label) {
        Button button = button(label);
        assertTrue(button.active, label);
        MC.screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    static void tickScreen(int ticks) {
        for (int i = 0; i < ticks; i++) MC.screen.tick();
    }
}
