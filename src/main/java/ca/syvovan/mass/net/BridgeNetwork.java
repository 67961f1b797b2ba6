/*
 * Wires the mod's network traffic: requests from the client are registered here and handled on the
 * server, and snapshot answers are sent back and passed to client code. Each request handler is
 * queued onto the game thread and dropped unless the sender is a ServerPlayer. Monitor actions
 * find the bridge by dimension and position and are gated only by a linked monitor in hand. Board
 * and terminal actions are gated by distance within the player's own level. Most actions also pass
 * the shared per-player cooldown and then re-send a fresh snapshot, so the open screen reflects
 * the change.
 */
package ca.syvovan.mass.net;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.Registration;
import ca.syvovan.mass.block.BridgeBlockEntity;
import ca.syvovan.mass.block.BulletinBoardBlockEntity;
import ca.syvovan.mass.board.BoardSnapshot;
import ca.syvovan.mass.board.QuestBook;
import ca.syvovan.mass.board.Recruiter;
import ca.syvovan.mass.diplomacy.ColonyDiplomacy;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;
import ca.syvovan.mass.diplomacy.alliance.Reinforcements;
import ca.syvovan.mass.diplomacy.embassy.EmbassyBook;
import ca.syvovan.mass.diplomacy.trade.TradeBook;
import ca.syvovan.mass.monitor.MonitorSnapshot;
import ca.syvovan.mass.terminal.ColonyTerminal;
import ca.syvovan.mass.terminal.TerminalSnapshot;

import com.minecolonies.api.colony.IColony;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

/**
 * Registers the mod's payloads and handles the requests on the server.
 *
 * <p>Monitor requests name a bridge, but are only answered while the player holds a monitor linked
 * to that bridge. Board and terminal requests are only answered within reach of the block.
 */
public final class BridgeNetwork {

    /**
     * Version string the registrar attaches to every payload registered below; client and server
     * must register the same payload set under the same version to agree on them when connecting.
     */
    private static final String VERSION = "9";

    /**
     * Only static members; never instantiated.
     */
    private BridgeNetwork() {}

    /** Squared distance within which a board or terminal answers a player. */
    private static final double BOARD_REACH_SQ = 8.0 * 8.0;

    /** Last time each player used a rate-limited action, in milliseconds. */
    private static final java.util.Map<java.util.UUID, Long> LAST_ACTION = new java.util.HashMap<>();
    /**
     * Three seconds of wall-clock time: an action allowed at 10_000 ms blocks every rate-limited
     * action for that player until 13_000 ms.
     */
    private static final long ACTION_COOLDOWN_MS = 3_000;

    /**
     * Each serverbound handler wraps its work in enqueueWork so block entities and colonies are
     * read on the game thread rather than the network thread; the instanceof check drops requests
     * whose context player is not a ServerPlayer.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);

        // A plain monitor refresh: the extras value is passed unchanged to respond, which still
        // requires a linked monitor in hand.
        registrar.playToServer(
            MonitorRequestPayload.TYPE,
            MonitorRequestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    respond(player, payload.bridge(), payload.extras());
                }
            })
        );

        // Craft-all and fill requests check the held monitor before the cooldown, so a request
        // without a monitor does not start the cooldown.
        registrar.playToServer(
            CraftAllPayload.TYPE,
            CraftAllPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    craftAll(player, payload);
                }
            })
        );

        registrar.playToServer(
            FillRequestPayload.TYPE,
            FillRequestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    fillRequest(player, payload);
                }
            })
        );
        // A board request only reads; it consumes no cooldown.
        registrar.playToServer(
            BoardRequestPayload.TYPE,
            BoardRequestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    respondBoard(player, payload.board());
                }
            })
        );
        registrar.playToServer(
            RecruitPayload.TYPE,
            RecruitPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    recruit(player, payload);
                }
            })
        );
        registrar.playToServer(
            TurnInQuestPayload.TYPE,
            TurnInQuestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    turnIn(player, payload);
                }
            })
        );
        registrar.playToServer(
            TurnInWorkOrderPayload.TYPE,
            TurnInWorkOrderPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    turnInWorkOrder(player, payload);
                }
            })
        );
        registrar.playToServer(
            CallReinforcementsPayload.TYPE,
            CallReinforcementsPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    callReinforcements(player, payload);
                }
            })
        );
        registrar.playToServer(
            ToggleContractPayload.TYPE,
            ToggleContractPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    toggleContract(player, payload);
                }
            })
        );
        // Like board requests, terminal reads consume no cooldown.
        registrar.playToServer(
            TerminalRequestPayload.TYPE,
            TerminalRequestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    respondTerminal(player, payload.terminal());
                }
            })
        );
        // Terminal toggles are the one mutating request that skips onCooldown.
        registrar.playToServer(
            TerminalTogglePayload.TYPE,
            TerminalTogglePayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    toggleTerminal(player, payload);
                }
            })
        );

        // Answers
        registrar.playToClient(
            MonitorSnapshotPayload.TYPE,
            MonitorSnapshotPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> ClientPayloadBridge.accept(payload))
        );
        // Every clientbound handler hands the payload to ClientPayloadBridge, whose accept methods
        // log any exception rather than let it escape.
        registrar.playToClient(
            BoardSnapshotPayload.TYPE,
            BoardSnapshotPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> ClientPayloadBridge.accept(payload))
        );
        registrar.playToClient(
            TerminalSnapshotPayload.TYPE,
            TerminalSnapshotPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> ClientPayloadBridge.accept(payload))
        );
    }

    /** Sends the terminal's snapshot, or {@link TerminalSnapshot#UNAVAILABLE} if it is out of reach. */
    public static void respondTerminal(ServerPlayer player, BlockPos pos) {
        // A null terminal still produces an answer, so the client always gets a snapshot tagged
        // with the position it asked about.
        ColonyTerminal terminal = terminalAt(player, pos);
        PacketDistributor.sendToPlayer(
            player,
            new TerminalSnapshotPayload(
                pos,
                terminal == null ? TerminalSnapshot.UNAVAILABLE : terminal.snapshot()
            )
        );
    }

    /** Toggles one of the terminal's switches and re-sends its snapshot. */
    private static void toggleTerminal(ServerPlayer player, TerminalTogglePayload payload) {
        // Out of reach, unloaded or no longer a terminal: nothing is toggled and nothing is sent
        // back.
        ColonyTerminal terminal = terminalAt(player, payload.terminal());
        if (terminal == null) {
            return;
        }
        terminal.toggle(payload.which());
        // Goes through terminalAt again, so the reply reflects the state just after the toggle.
        respondTerminal(player, payload.terminal());
    }

    /** The terminal {@code pos} names, {@code null} unless it is still there and still within reach. */
    private static @Nullable ColonyTerminal terminalAt(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        // isLoaded comes first so the lookup below never touches an unloaded chunk. Reach is
        // measured squared from the block centre: a player 6 blocks away on one axis and 5 on
        // another gives 36 + 25 = 61, within 64; at 6 and 6 it is 72 and refused.
        if (!level.isLoaded(pos) || player.distanceToSqr(pos.getCenter()) > BOARD_REACH_SQ) {
            return null;
        }
        // Any other block entity, or none, yields null.
        return level.getBlockEntity(pos) instanceof ColonyTerminal terminal ? terminal : null;
    }

    /** Sends the board's snapshot, or {@link BoardSnapshot#UNAVAILABLE} if it is out of reach. */
    public static void respondBoard(ServerPlayer player, BlockPos pos) {
        // The snapshot is built for this player, so two players at one board may receive different
        // content.
        BulletinBoardBlockEntity board = boardAt(player, pos);
        PacketDistributor.sendToPlayer(
            player,
            new BoardSnapshotPayload(
                pos,
                board == null ? BoardSnapshot.UNAVAILABLE : board.snapshot(player)
            )
        );
    }

    /**
     * Order matters: reach, then cooldown, then the config switches, then the colony. Since
     * onCooldown stamps the time whenever it lets a call through, a request refused later here
     * still starts the cooldown.
     */
    private static void recruit(ServerPlayer player, RecruitPayload payload) {
        BulletinBoardBlockEntity board = boardAt(player, payload.board());
        if (board == null || onCooldown(player)) {
            return;
        }

        if (!BridgeConfig.BOARD_RECRUIT.get() || !BridgeConfig.BOARD_ENABLED.get()) {
            player.sendSystemMessage(Component.translatable("mass.board.recruit.off"));
            return;
        }

        IColony colony = board.colony();
        if (colony == null) {
            player.sendSystemMessage(Component.translatable("mass.board.nocolony"));
            return;
        }

        // Recruiter.recruit returns false when the visitor can no longer be taken on; the board is
        // re-sent either way so the list catches up.
        if (!Recruiter.recruit(colony, payload.visitorId(), player)) {
            // The visitor could not be recruited any more.
            player.sendSystemMessage(Component.translatable("mass.board.gone"));
        }
        respondBoard(player, payload.board());
    }

    /** Turns in a quest from the board, reports a refusal and re-sends the board. */
    private static void turnIn(ServerPlayer player, TurnInQuestPayload payload) {
        BulletinBoardBlockEntity board = boardAt(player, payload.board());
        if (board == null || onCooldown(player)) {
            return;
        }

        IColony colony = board.colony();
        if (colony == null) {
            player.sendSystemMessage(Component.translatable("mass.board.nocolony"));
            return;
        }

        QuestBook book = board.quests();
        // A board without a quest book is treated the same as a quest that has vanished.
        QuestBook.TurnIn outcome = book == null
            ? QuestBook.TurnIn.GONE
            : book.turnIn(payload.questId(), player, colony, payload.skill());

        // Outcomes not listed send no message; the board is re-sent in every case after this
        // point.
        switch (outcome) {
            case NOT_READY -> player.sendSystemMessage(Component.translatable("mass.quest.notready"));
            case GONE -> player.sendSystemMessage(Component.translatable("mass.quest.gone"));
            case POSTER_GONE -> player.sendSystemMessage(Component.translatable("mass.quest.postergone"));
            default -> {
            }
        }
        respondBoard(player, payload.board());
    }

    /** Turns in an embassy work order, from the player or the warehouse, and re-sends the board. */
    private static void turnInWorkOrder(ServerPlayer player, TurnInWorkOrderPayload payload) {
        BulletinBoardBlockEntity board = boardAt(player, payload.board());
        if (board == null || onCooldown(player)) {
            return;
        }

        IColony colony = board.colony();
        if (colony == null) {
            player.sendSystemMessage(Component.translatable("mass.board.nocolony"));
            return;
        }

        // Diplomacy state is stored per level and looked up by colony ID; the same ledger is
        // handed to the embassy so it can update it.
        DiplomacyLedger ledger = ColonyDiplomacy.get(player.serverLevel()).ledger(colony.getID());
        EmbassyBook.TurnIn outcome = ledger.embassy().turnIn(
            payload.orderId(),
            player,
            colony,
            ledger,
            payload.fromWarehouse()
        );

        switch (outcome) {
            // The not-ready message depends on where the goods were meant to come from, the player
            // or the warehouse.
            case NOT_READY -> player.sendSystemMessage(
                Component.translatable(payload.fromWarehouse()
                    ? "mass.embassy.notready.warehouse" : "mass.embassy.notready"));
            case GONE -> player.sendSystemMessage(Component.translatable("mass.embassy.gone"));
            case OFF -> player.sendSystemMessage(Component.translatable("mass.embassy.off"));
            default -> {
            }
        }
        respondBoard(player, payload.board());
    }

    /** Calls the colony's reinforcements, reports a refusal and re-sends the board. */
    private static void callReinforcements(ServerPlayer player, CallReinforcementsPayload payload) {
        BulletinBoardBlockEntity board = boardAt(player, payload.board());
        if (board == null || onCooldown(player)) {
            return;
        }

        IColony colony = board.colony();
        if (colony == null) {
            player.sendSystemMessage(Component.translatable("mass.board.nocolony"));
            return;
        }

        DiplomacyLedger ledger = ColonyDiplomacy.get(player.serverLevel()).ledger(colony.getID());
        // The game time, in ticks, is for Reinforcements' own COOLDOWN outcome, which is separate
        // from the wall-clock LAST_ACTION cooldown checked above.
        switch (Reinforcements.call(colony, ledger, player.serverLevel().getGameTime())) {
            case OFF -> player.sendSystemMessage(Component.translatable("mass.alliance.reinforcements.off"));
            case COOLDOWN -> player.sendSystemMessage(Component.translatable("mass.alliance.reinforcements.cooldown"));
            // A missing town hall is reported with the generic failure message.
            case NO_TOWN_HALL -> player.sendSystemMessage(Component.translatable("mass.alliance.reinforcements.failed"));
            default -> {
            }
        }
        respondBoard(player, payload.board());
    }

    /** Turns a trade contract on or off, reports the outcome and re-sends the board. */
    private static void toggleContract(ServerPlayer player, ToggleContractPayload payload) {
        BulletinBoardBlockEntity board = boardAt(player, payload.board());
        if (board == null || onCooldown(player)) {
            return;
        }

        IColony colony = board.colony();
        if (colony == null) {
            player.sendSystemMessage(Component.translatable("mass.board.nocolony"));
            return;
        }

        DiplomacyLedger ledger = ColonyDiplomacy.get(player.serverLevel()).ledger(colony.getID());
        // Only activation needs the ledger and the current game time; deactivation takes the
        // contract alone.
        TradeBook.Toggle outcome = payload.activate()
            ? ledger.trade().activate(payload.contract(), ledger, player.serverLevel().getGameTime())
            : ledger.trade().deactivate(payload.contract());

        switch (outcome) {
            // Unlike the other handlers, success is reported too, with a message for the direction
            // requested.
            case DONE -> player.sendSystemMessage(
                Component.translatable(payload.activate() ? "mass.trade.activated" : "mass.trade.deactivated"));
            case UNKNOWN -> player.sendSystemMessage(Component.translatable("mass.trade.unknown"));
            case LOCKED -> player.sendSystemMessage(Component.translatable("mass.trade.locked"));
            case FULL -> player.sendSystemMessage(Component.translatable("mass.trade.full"));
            case OFF -> player.sendSystemMessage(Component.translatable("mass.trade.off"));
            default -> {
            }
        }
        respondBoard(player, payload.board());
    }

    /** The board {@code pos} names, {@code null} unless it is still there and still within reach. */
    private static @Nullable BulletinBoardBlockEntity boardAt(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        // Same load-then-reach check as terminalAt, with the same 8-block limit.
        if (!level.isLoaded(pos) || player.distanceToSqr(pos.getCenter()) > BOARD_REACH_SQ) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof BulletinBoardBlockEntity board ? board : null;
    }

    /**
     * Runs the bridge's craft-all, reports the result and refreshes the monitor.
     *
     * <p>Only for a bridge the player holds a linked monitor for, and subject to the cooldown.
     */
    private static void craftAll(ServerPlayer player, CraftAllPayload payload) {
        // The monitor is checked before the cooldown so a request without one never stamps
        // LAST_ACTION.
        if (!holdsMonitorFor(player, payload.bridge()) || onCooldown(player)) {
            return;
        }

        // No reach check here: the bridge may be anywhere, even in another dimension, as long as
        // its chunk is loaded.
        BridgeBlockEntity bridge = bridgeAt(player, payload.bridge());
        if (bridge == null) {
            player.sendSystemMessage(Component.translatable("mass.monitor.unloaded"));
            return;
        }

        // An absent builder is passed as null.
        BridgeBlockEntity.CraftAllResult result = bridge.craftAll(payload.builder().orElse(null), true);
        // When the network cannot be read, only that message is sent: no counts and no monitor
        // refresh.
        if (!result.networkReady()) {
            // Not an absence of stock - the network could not be read at all.
            player.sendSystemMessage(Component.translatable("mass.craft.nonetwork"));
            return;
        }

        // The summary comes first; the no-stock note follows it, then the monitor is refreshed
        // with the build extras.
        report(player, result);

        // Items were asked for, but none were in stock.
        if (result.kinds() > 0 && result.hadStock() == 0) {
            // For example kinds = 4 and hadStock = 0: the report shows nothing supplied, then this
            // message explains why.
            player.sendSystemMessage(Component.translatable("mass.craft.nostock"));
        }

        // Refresh the monitor, asking for the build extras.
        respond(player, payload.bridge(), MonitorRequestPayload.BUILD);
    }

    /** Fills one citizen's requests from the bridge, reports the result and refreshes the monitor. */
    private static void fillRequest(ServerPlayer player, FillRequestPayload payload) {
        if (!holdsMonitorFor(player, payload.bridge()) || onCooldown(player)) {
            return;
        }

        BridgeBlockEntity bridge = bridgeAt(player, payload.bridge());
        if (bridge == null) {
            player.sendSystemMessage(Component.translatable("mass.monitor.unloaded"));
            return;
        }

        // Uses the same result type as craft-all, so the same network check and report apply.
        BridgeBlockEntity.CraftAllResult result = bridge.fillFor(payload.citizenId());
        if (!result.networkReady()) {
            player.sendSystemMessage(Component.translatable("mass.craft.nonetwork"));
            return;
        }

        report(player, result);
        // The refresh asks for the citizen extras instead of the build extras, and no no-stock
        // message is sent here.
        respond(player, payload.bridge(), MonitorRequestPayload.CITIZENS);
    }

    /**
     * The five counts fill the translation's arguments in this order: supplied, hadStock, kinds,
     * crafting, refused. The three lines below are sent only for positive counts, so with
     * fromWarehouse 0 and intoHut 3 only the hut line is added.
     */
    private static void report(ServerPlayer player, BridgeBlockEntity.CraftAllResult result) {
        player.sendSystemMessage(Component.translatable(
            "mass.craft.result",
            result.supplied(),
            result.hadStock(),
            result.kinds(),
            result.crafting(),
            result.refused()
        ));

        if (result.fromWarehouse() > 0) {
            player.sendSystemMessage(Component.translatable(
                "mass.craft.fromwarehouse",
                result.fromWarehouse()
            ));
        }

        if (result.intoHut() > 0) {
            player.sendSystemMessage(Component.translatable(
                "mass.craft.tohut",
                result.intoHut()
            ));
        }

        if (result.intoWarehouse() > 0) {
            player.sendSystemMessage(Component.translatable(
                "mass.craft.towarehouse",
                result.intoWarehouse()
            ));
        }
    }

    /**
     * Check-and-set: an allowed call records now and returns false, while a blocked call leaves
     * the stored time alone. So allowed at 1_000, tried at 2_500 (blocked, still 1_000), allowed
     * again at 4_000. The map is keyed by player, not by action, so a craft-all blocks a recruit
     * for the same three seconds. Every caller runs inside enqueueWork, on the server thread.
     */
    private static boolean onCooldown(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long last = LAST_ACTION.get(player.getUUID());
        if (last != null && now - last < ACTION_COOLDOWN_MS) {
            return true;
        }
        LAST_ACTION.put(player.getUUID(), now);
        return false;
    }

    /**
     * The bridge at {@code pos}, or {@code null} if it is not there.
     *
     * <p>Looked up again on every request: the level may be missing or unloaded.
     */
    private static @Nullable BridgeBlockEntity bridgeAt(ServerPlayer player, GlobalPos pos) {
        // The level comes from the position's dimension rather than from the player, and a
        // dimension the server no longer has gives null.
        ServerLevel level = player.server.getLevel(pos.dimension());
        if (level == null || !level.isLoaded(pos.pos())) {
            return null;
        }
        return level.getBlockEntity(pos.pos()) instanceof BridgeBlockEntity bridge ? bridge : null;
    }

    /** Re-read {@code bridge} and send the player its latest snapshot. */
    public static void respond(ServerPlayer player, GlobalPos bridge) {
        // Delegates with extras 0; the monitor check in the overload still applies.
        respond(player, bridge, 0);
    }

    /**
     * As {@link #respond(ServerPlayer, GlobalPos)}, also fetching {@code extras}. Does nothing unless
     * the player holds a monitor linked to {@code bridge}.
     *
     * @param extras which extra data the snapshot should include
     */
    public static void respond(ServerPlayer player, GlobalPos bridge, int extras) {
        // Checked again here because this method is public and may be called without the handlers'
        // own checks.
        if (!holdsMonitorFor(player, bridge)) {
            return;
        }

        // A bridge that has gone away still gets an answer: read returns UNAVAILABLE rather than
        // null.
        PacketDistributor.sendToPlayer(
            player,
            new MonitorSnapshotPayload(bridge, read(player, bridge, extras))
        );
    }

    /** The snapshot of the bridge at {@code pos}, or {@link MonitorSnapshot#UNAVAILABLE}. */
    private static MonitorSnapshot read(ServerPlayer player, GlobalPos pos, int extras) {
        // Same lookup as bridgeAt, but maps every failure to UNAVAILABLE.
        ServerLevel level = player.server.getLevel(pos.dimension());
        if (level == null || !level.isLoaded(pos.pos())) {
            // The dimension may be gone too.
            return MonitorSnapshot.UNAVAILABLE;
        }
        return level.getBlockEntity(pos.pos()) instanceof BridgeBlockEntity bridge
            ? bridge.snapshot(extras)
            : MonitorSnapshot.UNAVAILABLE;
    }

    /** Whether the player holds a monitor linked to {@code bridge} in either hand. */
    private static boolean holdsMonitorFor(ServerPlayer player, GlobalPos bridge) {
        // Main hand and off hand both count; the first match ends the search.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            // The stack must be the monitor item and its linked-bridge component must equal the
            // requested GlobalPos, dimension included; an unlinked monitor has no component, and
            // equals on null is false.
            if (
                held.is(Registration.MONITOR_ITEM.get())
                && bridge.equals(held.get(Registration.LINKED_BRIDGE.get()))
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the client-side snapshot handlers, installed by client code, so that this class never
     * refers to client classes itself.
     */
    public static final class ClientPayloadBridge {

        /**
         * No-op defaults, so on a side where client code never installs a handler, snapshots are
         * dropped silently.
         */
        private static java.util.function.Consumer<MonitorSnapshotPayload> handler = payload -> {};
        private static java.util.function.Consumer<BoardSnapshotPayload> boardHandler = payload -> {};
        private static java.util.function.Consumer<TerminalSnapshotPayload> terminalHandler = payload -> {};

        private ClientPayloadBridge() {}

        /**
         * Each install replaces the previous consumer; only the last one receives payloads.
         */
        public static void install(java.util.function.Consumer<MonitorSnapshotPayload> consumer) {
            handler = consumer;
        }

        public static void installBoard(java.util.function.Consumer<BoardSnapshotPayload> consumer) {
            boardHandler = consumer;
        }

        public static void installTerminal(java.util.function.Consumer<TerminalSnapshotPayload> consumer) {
            terminalHandler = consumer;
        }

        static void accept(TerminalSnapshotPayload payload) {
            // Exceptions are logged instead of thrown, so a failing screen cannot disrupt later
            // packet handling.
            try {
                terminalHandler.accept(payload);
            } catch (Exception exception) {
                Mass.LOGGER.error("Failed to display a colony terminal", exception);
            }
        }

        static void accept(MonitorSnapshotPayload payload) {
            try {
                handler.accept(payload);
            } catch (Exception exception) {
                Mass.LOGGER.error("Failed to display a monitor snapshot", exception);
            }
        }

        static void accept(BoardSnapshotPayload payload) {
            try {
                boardHandler.accept(payload);
            } catch (Exception exception) {
                Mass.LOGGER.error("Failed to display a bulletin board", exception);
            }
        }
    }
}
