package ca.syvovan.mass.example;

import ca.syvovan.mass.Mass;
import ca.syvovan.mass.client.MassClient;

import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays NeoForge's part on the stand-ins: loads the mod (and its client side), starts a server with one level and ticks
 * it. {@link #main} prints what the mod registered (the data pack listeners log how many
 * definitions they loaded); the tests boot the mod through the same class.
 */
public final class Host {
    /** The mods this host says are loaded; the property {@code mass.host.mods} (ids with commas) may name fewer. */
    public static final String[] MODS = System.getProperty("mass.host.mods",
            "minecraft,neoforge,mass,minecolonies,ae2,refinedstorage,domum_ornamentum").split(",");

    private static Host instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(Mass.MOD_ID);
    public final BuildCreativeModeTabContentsEvent functionalTab = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS);
    public final MinecraftServer server;
    public final ServerLevel level;
    public final Commands commands = new Commands();
    public final List<PreparableReloadListener> reloadListeners;

    /** The mod loads once per process, as in the game. */
    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    private Host() {
        ModList.setLoaded(MODS);
        new Mass(modBus, container);
        new MassClient(modBus, container);
        // Registration, registry by registry: blocks first, as NeoForge does.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE)) {
            modBus.post(new RegisterEvent(registry));
        }
        // The configs registered on the container keep their defaults.
        modBus.post(new RegisterCapabilitiesEvent());
        FMLCommonSetupEvent common = modBus.post(new FMLCommonSetupEvent());
        common.runEnqueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterClientTooltipComponentFactoriesEvent());
        modBus.post(functionalTab);

        // The server starts: commands, then the data packs.
        server = new MinecraftServer();
        level = server.overworld();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        reloadListeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        ClassPathResourceManager resources = new ClassPathResourceManager();
        reloadListeners.forEach(listener -> listener.reload(resources));
    }

    /** A player in the level, who is also the in-process client's player. */
    public ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        level.addFreshEntity(player);
        PacketDistributor.setClientPlayer(player);
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().level = new ClientLevel(level.dimension());
        return player;
    }

    /** One server tick of every level: the level and entity tick events and the block entity tickers. */
    public void tick() {
        for (ServerLevel each : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(each));
            each.setGameTime(each.getGameTime() + 1);
            for (Entity entity : each.getAllEntities()) {
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
            each.tickBlockEntities();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(each));
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Runs a typed command line as the source; returns the command's result. */
    public int command(CommandSourceStack source, String line) throws Exception {
        return commands.getDispatcher().execute(line, source);
    }

    public static void main(String[] args) {
        Host host = get();
        host.tick(40);
        print("blocks", BuiltInRegistries.BLOCK);
        print("items", BuiltInRegistries.ITEM);
        print("block entities", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("data components", BuiltInRegistries.DATA_COMPONENT_TYPE);
        System.out.println("payloads: " + PacketDistributor.registered());
        System.out.println("commands:");
        printTree(host.commands.getDispatcher().getRoot(), "  ");
        System.out.println("creative tab: " + host.functionalTab.getEntries().size() + " entries");
        System.out.println("ticked " + host.level.getGameTime() + " ticks");
    }

    private static void print(String what, Registry<?> registry) {
        System.out.println(what + ": " + registry.keySet().stream().filter(id -> id.getNamespace().equals(Mass.MOD_ID)).sorted().toList());
    }

    private static void printTree(CommandNode<?> node, String indent) {
        for (CommandNode<?> child : node.getChildren()) {
            System.out.println(indent + child.getName());
            printTree(child, indent + "  ");
        }
    }
}
