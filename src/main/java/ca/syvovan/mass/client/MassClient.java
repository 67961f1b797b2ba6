/*
 * Client-only mod entry point. It registers the renderer for QuestTooltip and, during client
 * setup, installs three snapshot handlers on BridgeNetwork.ClientPayloadBridge for monitors,
 * boards and terminals. Each handler checks whether the open screen already shows the same bridge,
 * board or terminal. If so, it updates that screen in place; if not, it opens a new screen built
 * from the snapshot.
 */
package ca.syvovan.mass.client;

import ca.syvovan.mass.net.BoardSnapshotPayload;
import ca.syvovan.mass.net.BridgeNetwork;
import ca.syvovan.mass.net.MonitorSnapshotPayload;
import ca.syvovan.mass.net.TerminalSnapshotPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

/** Client entry point: routes snapshots to their screens and registers the quest tooltip. */
@Mod(value = "mass", dist = Dist.CLIENT)
public class MassClient {

    public MassClient(IEventBus modBus, ModContainer container) {
        modBus.addListener(MassClient::onClientSetup);
        modBus.addListener(MassClient::onTooltips);
    }

    private static void onTooltips(RegisterClientTooltipComponentFactoriesEvent event) {
        // Maps the QuestTooltip data record to QuestTooltipRenderer, whose constructor takes that
        // record.
        event.register(QuestTooltip.class, QuestTooltipRenderer::new);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // install the client-side snapshot receivers during setup
        event.enqueueWork(() -> {
            BridgeNetwork.ClientPayloadBridge.install(MassClient::show);
            BridgeNetwork.ClientPayloadBridge.installBoard(MassClient::showBoard);
            BridgeNetwork.ClientPayloadBridge.installTerminal(MassClient::showTerminal);
        });
    }

    private static void showBoard(BoardSnapshotPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // isFor decides whether the open screen already shows this board. Otherwise whatever
        // screen is open, of any kind, is replaced.
        if (minecraft.screen instanceof BoardScreen screen && screen.isFor(payload.board())) {
            screen.update(payload.snapshot());
        } else {
            minecraft.setScreen(new BoardScreen(payload.board(), payload.snapshot()));
        }
    }

    private static void showTerminal(TerminalSnapshotPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof TerminalScreen screen && screen.isFor(payload.terminal())) {
            screen.update(payload.snapshot());
        } else {
            minecraft.setScreen(new TerminalScreen(payload.terminal(), payload.snapshot()));
        }
    }

    private static void show(MonitorSnapshotPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof MonitorScreen screen && screen.isFor(payload.bridge())) {
            screen.update(payload.snapshot());
        } else {
            minecraft.setScreen(new MonitorScreen(payload.bridge(), payload.snapshot()));
        }
    }
}
