/*
 * Acts as the mod's constructor-time wiring. It registers content through Registration, registers
 * two SERVER configs, and attaches listeners on two buses. Mod-bus listeners handle load-time
 * setup: the creative tab, networking, and AE2 capabilities and upgrades, each AE2 step guarded by
 * Ae2Devices.present(). NeoForge.EVENT_BUS listeners handle game-time events: clearing state on
 * server stop, adding datapack reload listeners for quests and diplomacy, quest events, per-level
 * ticks for diplomacy, the builder watchdog and the smelting buff, the cold immunity hooks, and
 * command registration.
 */
package ca.syvovan.mass;

import ca.syvovan.mass.board.QuestDefinitions;
import ca.syvovan.mass.board.QuestEvents;
import ca.syvovan.mass.bus.ae2.TieredBusUpgrades;
import ca.syvovan.mass.colony.BuilderWatchdog;
import ca.syvovan.mass.diplomacy.DiplomacyCommands;
import ca.syvovan.mass.diplomacy.DiplomacyTicker;
import ca.syvovan.mass.diplomacy.FactionDefinitions;
import ca.syvovan.mass.diplomacy.alliance.ColdImmunityBuff;
import ca.syvovan.mass.diplomacy.alliance.SmeltingSpeedBuff;
import ca.syvovan.mass.diplomacy.embassy.WorkOrderDefinitions;
import ca.syvovan.mass.diplomacy.trade.TradeContractDefinitions;
import ca.syvovan.mass.net.BridgeNetwork;
import ca.syvovan.mass.terminal.TerminalRegistry;
import ca.syvovan.mass.terminal.ae2.Ae2Devices;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mass mod entry point: registers content, configs and event listeners.
 */
@Mod(Mass.MOD_ID)
public class Mass {

    public static final String MOD_ID = "mass";
    /**
     * One shared logger named "Mass" for the whole mod.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Mass");

    /**
     * NeoForge supplies the mod's own event bus and its container to this constructor when the mod
     * loads.
     */
    public Mass(IEventBus modBus, ModContainer container) {
        // Runs first, so content registration is attached to the mod bus before any other listener
        // below.
        Registration.register(modBus);

        // Registered without a file name, so the bridge config uses the default server config file
        // name for this mod.
        container.registerConfig(ModConfig.Type.SERVER, BridgeConfig.SPEC);
        // The explicit file name keeps diplomacy settings in their own file instead of sharing the
        // bridge config's file.
        container.registerConfig(ModConfig.Type.SERVER, DiplomacyConfig.SPEC, "mass-diplomacy-server.toml");

        // Method references let the bus infer the event type from each handler's parameter.
        modBus.addListener(Registration::addToCreativeTab);
        modBus.addListener(BridgeNetwork::register);

        // AE2 integration, only when AE2 is actually loaded.
        modBus.addListener((RegisterCapabilitiesEvent event) -> {
            // The present() check keeps AE2-dependent code from running when AE2 is not installed.
            if (Ae2Devices.present()) {
                Ae2Devices.registerCapabilities(event);
            }
        });
        modBus.addListener((FMLCommonSetupEvent event) -> {
            // Runs during common setup, with the same AE2 guard as the capability listener.
            if (Ae2Devices.present()) {
                Ae2Devices.commonSetup(event);
            }
        });
        // This is a separate common-setup listener from the one above.
        modBus.addListener((FMLCommonSetupEvent event) -> {
            if (Ae2Devices.present()) {
                // enqueueWork defers upgrade registration to the main thread after the parallel
                // setup phase, rather than running it on the setup worker thread.
                event.enqueueWork(TieredBusUpgrades::register);
            }
        });

        // Clear terminal state when the server stops.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> TerminalRegistry.onServerStopped(event));

        // Don't let a finished build's tracking outlive the server.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> BuilderWatchdog.clear());

        // The quest board's data.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> {
            // Fresh instances are added each time the event fires, so every datapack load or
            // reload rebuilds the definitions.
            event.addListener(new QuestDefinitions());
            // The diplomacy datapacks ride the same reload.
            event.addListener(new FactionDefinitions());
            // Work order definitions load alongside faction definitions on the same reload.
            event.addListener(new WorkOrderDefinitions());
            // Trade contract definitions are also rebuilt on each reload, together with the other
            // diplomacy data.
            event.addListener(new TradeContractDefinitions());
        });
        // The quest board reacts to both entity deaths and player interactions through these two
        // handlers.
        NeoForge.EVENT_BUS.addListener(QuestEvents::onDeath);
        NeoForge.EVENT_BUS.addListener(QuestEvents::onInteract);

        // The server's heartbeat for the diplomacy layer.
        NeoForge.EVENT_BUS.addListener(DiplomacyTicker::onLevelTick);

        // Builder watchdog, ticked per level.
        NeoForge.EVENT_BUS.addListener(BuilderWatchdog::onLevelTick);

        // The smelting speed alliance buff.
        NeoForge.EVENT_BUS.addListener(SmeltingSpeedBuff::onLevelTick);

        // The cold immunity buff hooks damage and entity ticks.
        NeoForge.EVENT_BUS.addListener(ColdImmunityBuff::onDamage);
        // Entity ticks are hooked alongside damage, so cold immunity is handled in two places.
        NeoForge.EVENT_BUS.addListener(ColdImmunityBuff::onEntityTick);

        // The diplomacy commands.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> DiplomacyCommands.register(event));
    }
}
