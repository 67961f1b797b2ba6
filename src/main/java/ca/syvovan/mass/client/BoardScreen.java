/*
 * Client screen for one board block that draws a server-sent snapshot as tabbed lists (visitors
 * and quests, plus embassy orders, alliance standings and trade contracts when the snapshot marks
 * them shown) and lets the player open one entry in a detail view. Every REFRESH_INTERVAL ticks,
 * tick sends a board request for this position, and update swaps in the new snapshot, drops
 * selections that vanished and either rebuilds every widget, when the tab set changed, or
 * re-derives button state through refreshWidgets. A selection is held as an id, and the click and
 * back paths leave at most one kind set; render and pressAction test them in the same order:
 * visitor, quest, order, contract. Each detail view measures its content height while drawing, and
 * the next frame uses that height to clamp detailScroll and decide on a scrollbar. Buttons send
 * payloads to the server and start a local cooldown that tick counts down.
 */
package ca.syvovan.mass.client;

import ca.syvovan.mass.board.BoardSnapshot;
import ca.syvovan.mass.board.Quest;
import ca.syvovan.mass.board.QuestEntry;
import ca.syvovan.mass.board.VisitorEntry;
import ca.syvovan.mass.diplomacy.embassy.WorkOrderEntry;
import ca.syvovan.mass.diplomacy.trade.ContractEntry;
import ca.syvovan.mass.net.BoardRequestPayload;
import ca.syvovan.mass.net.CallReinforcementsPayload;
import ca.syvovan.mass.net.RecruitPayload;
import ca.syvovan.mass.net.ToggleContractPayload;
import ca.syvovan.mass.net.TurnInQuestPayload;
import ca.syvovan.mass.net.TurnInWorkOrderPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The board screen: visitors and quests, plus the embassy, alliance and trade tabs when the
 * snapshot carries them.
 */
public class BoardScreen extends Screen {

    /** Patience thresholds for the little mood label. */
    private static final double HAPPY_ABOVE = 0.55;
    /**
     * Patience at or above 0.55 reads happy, at or above 0.25 meh, anything lower grumpy; mood and
     * moodColour both compare with >=, so 0.25 itself is meh and 0.3 is meh too.
     */
    private static final double MEH_ABOVE = 0.25;

    /**
     * Height of the title, colony line, summary, problem line and tab strip; tabs sit at top + 58
     * and are 18 tall, so they end at top + 76, and the control row starts right at top + 80.
     */
    private static final int HEADER_HEIGHT = 80;

    /** Fewest rows the list shows. */
    private static final int MIN_ROWS = 3;

    /** Most rows the list shows. */
    private static final int MAX_ROWS = 7;

    /**
     * Ticks between board requests sent by tick; at the game's usual 20 ticks a second, that is
     * one request a second while the screen is open.
     */
    private static final int REFRESH_INTERVAL = 20;

    /**
     * Vertical space given to the control row of buttons (each 16 tall) when controlRow says one
     * is shown; listTop pushes the list down by this much.
     */
    private static final int CONTROL_ROW = 20;

    /**
     * Position of the board this screen shows; isFor compares against it, and every payload the
     * screen sends carries it.
     */
    private final BlockPos board;
    /**
     * Latest snapshot; replaced wholesale by update, and every lookup and draw reads from it.
     */
    private BoardSnapshot snapshot;
    private Tab tab = Tab.VISITORS;
    /**
     * Index of the first list entry on screen; clampScroll keeps it between 0 and listSize() -
     * visibleRows().
     */
    private int scroll;
    /**
     * Pixel offset of the detail view, moved 22 per wheel notch and clamped at the start of each
     * detail draw.
     */
    private int detailScroll;
    /**
     * Content height measured by the last detail draw; opening a detail sets it to 0, so the first
     * frame draws without a scrollbar until the height is known.
     */
    private int detailContentHeight;
    /**
     * Counts down in tick; on reaching zero a board request goes out and the count restarts at
     * REFRESH_INTERVAL.
     */
    private int ticksUntilRefresh = REFRESH_INTERVAL;
    /** The visitor being looked at, by id, or {@code -1} for the list. */
    private int selectedVisitor = -1;
    /** The quest being looked at, by id, or {@code -1} for the list. */
    private int selectedQuest = -1;
    /** The work order being looked at, by id, or {@code -1} for the list. */
    private int selectedOrder = -1;
    /** Whether the snapshot carried the embassy section when the widgets were built. */
    private boolean embassyShown;

    /** Likewise for the alliance section. */
    private boolean allianceShown;

    /** Likewise for the trade section. */
    private boolean tradeShown;

    /** The contract being looked at, by id, or {@code null} for the list. */
    private String selectedContract;

    /**
     * Layout values set in init: the panel's top-left corner, its height and the row count chosen
     * for the window size.
     */
    private int left, top, panelHeight, maxRows;

    /**
     * Stays null until init runs, which is why refreshWidgets returns early before then.
     */
    private net.minecraft.client.gui.components.Button backButton;
    /**
     * Shared by all four detail kinds; refreshWidgets sets its label, enabled state, x and width
     * to match the selection.
     */
    private net.minecraft.client.gui.components.Button actionButton;
    /**
     * Shown only for a quest whose reward skill the player picks; pressing it steps chosenSkill
     * through the skill names.
     */
    private net.minecraft.client.gui.components.Button skillButton;
    /** Fills the selected work order from the warehouse. */
    private net.minecraft.client.gui.components.Button warehouseButton;

    /** Sends a call for reinforcements from the alliance list. */
    private net.minecraft.client.gui.components.Button reinforceButton;

    /**
     * Index into snapshot.skillNames(), or -1 so that the next refreshWidgets preselects the
     * quest's own skill; a click on a quest row resets it to -1.
     */
    private int chosenSkill = -1;

    /** Ticks before another action is allowed. */
    private int actionCooldown;
    /**
     * 60 ticks; the wait label shows (ticks + 19) / 20 seconds, so 60 shows 3 and 1 shows 1.
     */
    private static final int ACTION_COOLDOWN_TICKS = 60;

    /**
     * Layout and widgets are not built here; the Screen framework calls init once the window size
     * is known.
     */
    public BoardScreen(final BlockPos board, final BoardSnapshot snapshot) {
        super(Component.translatable("mass.board.title"));
        this.board = board;
        this.snapshot = snapshot;
    }

    /**
     * Lets a caller tell whether this open screen belongs to a given board position before handing
     * it a snapshot.
     */
    public boolean isFor(final BlockPos pos) {
        return board.equals(pos);
    }

    /**
     * Takes a fresh snapshot, clears any selection whose entry is gone, then either rebuilds the
     * whole screen or only refreshes buttons and scroll.
     */
    public void update(final BoardSnapshot snapshot) {
        this.snapshot = snapshot;
        // Each lookup scans the new snapshot for the selected id; a miss returns to the list
        // instead of leaving a detail view with nothing to show.
        if (selectedVisitor != -1 && visitor() == null) selectedVisitor = -1;
        if (selectedQuest != -1 && quest() == null) selectedQuest = -1;
        if (selectedOrder != -1 && order() == null) selectedOrder = -1;
        if (selectedContract != null && contract() == null) selectedContract = null;
        // The tab strip depends on which sections are shown, so only rebuild the screen
        // when that changes.
        final var embassy = snapshot.embassy();
        final var alliance = snapshot.alliance();
        final var trade = snapshot.trade();
        // The shown flags were recorded in init, so a mismatch means the tab strip built there no
        // longer matches the snapshot.
        if (embassyShown != embassy.shown() || allianceShown != alliance.shown()
                || tradeShown != trade.shown()) {
            // The open tab must fall back to visitors before the rebuild when its section
            // disappeared, or the screen would draw a tab that has no button.
            if (tab == Tab.EMBASSY && !embassy.shown()
                    || tab == Tab.ALLIANCE && !alliance.shown()
                    || tab == Tab.TRADE && !trade.shown()) tab = Tab.VISITORS;
            // rebuildWidgets clears the widgets and runs init again, and init ends with
            // refreshWidgets and clampScroll, so returning here skips doing them twice.
            rebuildWidgets();
            return;
        }
        // Same tab set: only labels, visibility and enabled state change, and scroll is clamped in
        // case the list shrank.
        refreshWidgets();
        clampScroll();
    }

    @Override
    protected void init() {
        // Height left for list rows after a 40 px margin, the header and 8 px of bottom padding,
        // floored at 0 for very short windows.
        final int spare = Math.max(0, height - 40 - HEADER_HEIGHT - 8);
        // The row count is clamped to 3..7, so a short window still gets 3 rows even if the panel
        // then runs past the screen edge.
        maxRows = Math.max(MIN_ROWS, Math.min(MAX_ROWS, spare / Panel.ROW_HEIGHT));
        // Panel height is the header, maxRows full rows and 8 px of padding; the panel is then
        // centred in the window.
        panelHeight = HEADER_HEIGHT + maxRows * Panel.ROW_HEIGHT + 8;
        left = (width - Panel.PANEL_WIDTH) / 2;
        top = (height - panelHeight) / 2;

        // Recorded so update can tell when the set of tabs has changed.
        embassyShown = snapshot.embassy().shown();
        allianceShown = snapshot.alliance().shown();
        // Visitors and quests tabs are always present; the others follow in a fixed order when
        // their sections are shown.
        final var shown = new ArrayList<>(List.of(Tab.VISITORS, Tab.QUESTS));
        if (embassyShown) shown.add(Tab.EMBASSY);
        if (allianceShown) shown.add(Tab.ALLIANCE);
        tradeShown = snapshot.trade().shown();
        if (tradeShown) shown.add(Tab.TRADE);
        final var tabs = shown.toArray(new Tab[0]);
        // Panel width minus 8 px margins on each side and 4 px gaps between tabs, split evenly;
        // with 5 tabs, 16 + 16 px come off the width before dividing by 5.
        final int tabWidth = (Panel.PANEL_WIDTH - 16 - 4 * (tabs.length - 1)) / tabs.length;
        int x = left + 8;
        for (final var value : tabs) {
            // Each tab button captures its own Tab; switching tabs returns to the list at the top
            // and clears every selection.
            addRenderableWidget(Button.builder(Component.translatable(value.key), b -> {
                        tab = value;
                        scroll = 0;
                        selectedVisitor = -1;
                        selectedQuest = -1;
                        selectedOrder = -1;
                        selectedContract = null;
                        refreshWidgets();
                    })
                    .bounds(x, top + 58, tabWidth, 18).build());
            x += tabWidth + 4;
        }

        // Right-aligned 44 px button in the control row; it clears every selection and the list
        // scroll, returning to the list.
        backButton = addRenderableWidget(Button.builder(
                        Component.translatable("mass.monitor.back"), b -> {
                            selectedVisitor = -1;
                            selectedQuest = -1;
                            selectedOrder = -1;
                            selectedContract = null;
                            scroll = 0;
                            refreshWidgets();
                        })
                .bounds(left + Panel.PANEL_WIDTH - 8 - 44, top + HEADER_HEIGHT, 44, 16).build());
        // Full width by default (238 px from left + 8); refreshWidgets narrows it when the skill
        // or warehouse button shares the row.
        actionButton = addRenderableWidget(Button.builder(Component.empty(), b -> pressAction())
                .bounds(left + 8, top + HEADER_HEIGHT, 238, 16).build());
        // The skill and warehouse buttons sit in the same 118 px slot; refreshWidgets ties the
        // first to a selected quest and the second to a selected work order.
        skillButton = addRenderableWidget(Button.builder(Component.empty(), b -> cycleSkill())
                .bounds(left + 8, top + HEADER_HEIGHT, 118, 16).build());
        warehouseButton = addRenderableWidget(Button.builder(Component.empty(), b -> pressWarehouse())
                .bounds(left + 8, top + HEADER_HEIGHT, 118, 16).build());
        // Spans the whole control row on the alliance list; pressing it sends the request and
        // starts the local cooldown at once.
        reinforceButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
                    PacketDistributor.sendToServer(new CallReinforcementsPayload(board));
                    actionCooldown = ACTION_COOLDOWN_TICKS;
                    refreshWidgets();
                })
                .bounds(left + 8, top + HEADER_HEIGHT, Panel.PANEL_WIDTH - 16, 16).build());
        // New buttons are visible by default, so this sets visibility to match the current
        // selection before the first frame.
        refreshWidgets();
        clampScroll();
    }

    /**
     * Sends the payload for whichever entry is open, checked in render's order; the cooldown
     * starts only when something was sent.
     */
    private void pressAction() {
        if (selectedVisitor != -1) {
            PacketDistributor.sendToServer(new RecruitPayload(board, selectedVisitor));
        } else if (selectedQuest != -1) {
            final var entry = quest();
            // The chosen index goes out only for quests that let the player pick; other quests
            // send -1.
            final int chosen = entry != null && entry.chooseSkill() ? chosenSkill : -1;
            PacketDistributor.sendToServer(new TurnInQuestPayload(board, selectedQuest, chosen));
        } else if (selectedOrder != -1) {
            // The false flag is the only difference from pressWarehouse, which sends the same
            // payload with true.
            PacketDistributor.sendToServer(new TurnInWorkOrderPayload(board, selectedOrder, false));
        } else if (selectedContract != null) {
            // The contract's id is a string; if it does not parse as a ResourceLocation, or the
            // contract is gone, nothing is sent and no cooldown starts.
            final var contract = contract();
            final var id = ResourceLocation.tryParse(selectedContract);
            if (contract == null || id == null) return;
            // Sends the opposite of the contract's current active flag, so one button both takes
            // and drops.
            PacketDistributor.sendToServer(new ToggleContractPayload(board, id, !contract.active()));
        } else {
            return;
        }
        actionCooldown = ACTION_COOLDOWN_TICKS;
        refreshWidgets();
    }

    private void pressWarehouse() {
        // Nothing is sent without a selected work order.
        if (selectedOrder == -1) return;
        PacketDistributor.sendToServer(new TurnInWorkOrderPayload(board, selectedOrder, true));
        actionCooldown = ACTION_COOLDOWN_TICKS;
        refreshWidgets();
    }

    /** Steps through the list that {@link #refreshWidgets} labels the button from. */
    private void cycleSkill() {
        // Wraps with modulo, so with 4 names index 3 steps to 0; with no names the index stays as
        // it is.
        final int count = snapshot.skillNames().size();
        if (count > 0) chosenSkill = (chosenSkill + 1) % count;
        refreshWidgets();
    }

    /** Re-derives the buttons' visibility, state and labels from the snapshot and selection. */
    private void refreshWidgets() {
        // Guards calls that come before init has created the buttons.
        if (backButton == null) return;
        // Ids are resolved to entries here; an id with no matching entry yields null, so that kind
        // counts as not open.
        final var visitor = selectedVisitor == -1 ? null : visitor();
        final var quest = selectedQuest == -1 ? null : quest();
        final var order = selectedOrder == -1 ? null : order();
        final var contract = selectedContract == null ? null : contract();
        final boolean inDetail = visitor != null || quest != null || order != null || contract != null;
        backButton.visible = inDetail;
        actionButton.visible = inDetail;
        final boolean chooses = quest != null && quest.chooseSkill();
        skillButton.visible = chooses;
        final boolean warehouse = order != null && snapshot.embassy().warehouseFill();
        warehouseButton.visible = warehouse;
        // Only shown on the alliance list, not in a detail view.
        final boolean reinforce = !inDetail() && tab == Tab.ALLIANCE && snapshot.alliance().reinforce();
        reinforceButton.visible = reinforce;
        if (reinforce) {
            // Remaining server-side cooldown in ticks; the button stays disabled while either it
            // or the local action cooldown is running.
            final long cooling = snapshot.alliance().reinforceCooldown();
            reinforceButton.active = cooling <= 0 && actionCooldown <= 0;
            reinforceButton.setMessage(cooling > 0
                    ? Component.translatable("mass.alliance.reinforce.wait", Panel.duration(cooling))
                    : Component.translatable("mass.alliance.reinforce"));
        }
        if (chooses) {
            if (chosenSkill < 0) {
                // indexOf gives -1 when the quest's skill is not in the list, and Math.max turns
                // that into 0, the first skill.
                chosenSkill = Math.max(0, snapshot.skillNames().indexOf(quest.skillName()));
            }
            final var skills = snapshot.skillNames();
            skillButton.setMessage(Component.translatable("mass.quest.pick",
                    chosenSkill < skills.size() ? skills.get(chosenSkill) : "?"));
            // Shares the row with a 118 px button: left + 8 + 118 + 4 px gap = left + 130, and
            // width 116 ends at left + 246, the same right edge as the full 238 px width.
            actionButton.setX(left + 8 + 118 + 4);
            actionButton.setWidth(116);
        } else if (warehouse) {
            // Enabled only when the warehouse holds enough and no cooldown runs; the label key
            // switches with readiness but both forms take the warehouse count and the target.
            warehouseButton.active = order.readyFromWarehouse() && actionCooldown <= 0;
            warehouseButton.setMessage(Component.translatable(
                    order.readyFromWarehouse() ? "mass.embassy.fill.warehouse" : "mass.embassy.fill.warehouse.short",
                    order.inWarehouse(), order.target()));
            actionButton.setX(left + 8 + 118 + 4);
            actionButton.setWidth(116);
        } else {
            actionButton.setX(left + 8);
            actionButton.setWidth(238);
        }

        if (visitor != null) {
            // Recruiting needs both a free colony slot and the means to pay the asking price.
            final boolean canAct = visitor.colonyHasRoom() && visitor.canAfford();
            actionButton.active = canAct && actionCooldown <= 0;
            // Label priority: cooldown wait first, then a full colony, then the unaffordable
            // price, else the plain recruit label; (ticks + 19) / 20 rounds up, so 41 ticks shows
            // 3.
            actionButton.setMessage(actionCooldown > 0
                    ? Component.translatable("mass.craft.wait", (actionCooldown + 19) / 20)
                    : !visitor.colonyHasRoom()
                    ? Component.translatable("mass.board.recruit.full")
                    : !visitor.canAfford()
                    ? Component.translatable("mass.board.recruit.cost",
                            visitor.recruitCost().getCount(), visitor.recruitCost().getHoverName())
                    : Component.translatable("mass.board.recruit"));
        } else if (quest != null) {
            actionButton.active = quest.ready() && actionCooldown <= 0;
            actionButton.setMessage(actionCooldown > 0
                    ? Component.translatable("mass.craft.wait", (actionCooldown + 19) / 20)
                    : quest.ready()
                    ? Component.translatable("mass.quest.turnin")
                    : Component.translatable(quest.kind() == Quest.Kind.DELIVER
                            ? "mass.quest.turnin.missing" : "mass.quest.turnin.notyet"));
        } else if (order != null) {
            // This button fills from the carried inventory; filling from the warehouse goes
            // through warehouseButton.
            actionButton.active = order.readyFromInventory() && actionCooldown <= 0;
            actionButton.setMessage(actionCooldown > 0
                    ? Component.translatable("mass.craft.wait", (actionCooldown + 19) / 20)
                    : order.readyFromInventory()
                    ? Component.translatable("mass.embassy.fill.inventory")
                    : Component.translatable("mass.quest.turnin.missing"));
        } else if (contract != null) {
            // A free slot means fewer active contracts than the snapshot's maximum.
            final boolean room = snapshot.trade().active() < snapshot.trade().maxActive();
            // Dropping a contract is always allowed; taking one needs the tier and a slot.
            final boolean canAct = contract.active()
                    || contract.available() && room;
            actionButton.active = canAct && actionCooldown <= 0;
            // Label priority: wait, drop when active, needed tier when locked, full slots, else
            // take.
            actionButton.setMessage(actionCooldown > 0
                    ? Component.translatable("mass.craft.wait", (actionCooldown + 19) / 20)
                    : contract.active()
                    ? Component.translatable("mass.trade.drop")
                    : !contract.available()
                    ? Component.translatable("mass.trade.needs", contract.tierName())
                    : !room
                    ? Component.translatable("mass.trade.full.button", snapshot.trade().maxActive())
                    : Component.translatable("mass.trade.take"));
        }
    }

    /**
     * Linear scan of the snapshot's contracts; string ids are matched with equals, and a miss
     * returns null.
     */
    private ContractEntry contract() {
        for (final var entry : snapshot.trade().contracts()) {
            if (entry.id().equals(selectedContract)) return entry;
        }
        return null;
    }

    /**
     * Linear scan by integer id; a miss returns null. The visitor and quest lookups below work the
     * same way.
     */
    private WorkOrderEntry order() {
        for (final var entry : snapshot.embassy().orders()) {
            if (entry.id() == selectedOrder) return entry;
        }
        return null;
    }

    private VisitorEntry visitor() {
        for (final var entry : snapshot.visitors()) {
            if (entry.id() == selectedVisitor) return entry;
        }
        return null;
    }

    private QuestEntry quest() {
        for (final var entry : snapshot.quests()) {
            if (entry.id() == selectedQuest) return entry;
        }
        return null;
    }

    /**
     * Checks ids, not resolved entries, so a selection whose entry vanished still counts until a
     * draw or update clears it.
     */
    private boolean inDetail() {
        return selectedVisitor != -1 || selectedQuest != -1 || selectedOrder != -1
                || selectedContract != null;
    }

    /**
     * Detail views always need the row for back and action; on the alliance list, so does the
     * reinforce button.
     */
    private boolean controlRow() {
        // The reinforce button takes the control row too, so the list moves below it.
        return inDetail() || tab == Tab.ALLIANCE && snapshot.alliance().reinforce();
    }

    /** Top of the list region, below the header and, when one is shown, below the control row. */
    private int listTop() {
        return top + HEADER_HEIGHT + (controlRow() ? CONTROL_ROW : 0);
    }

    /** Rows that fit between the list top and the bottom of the panel. */
    private int visibleRows() {
        // The list region is maxRows full rows when there is no control row; with one, 20 px come
        // off, which drops one row whenever the row height is at least 20. Never less than 1.
        return Math.max(1, (top + panelHeight - 8 - listTop()) / Panel.ROW_HEIGHT);
    }

    private int listSize() {
        return switch (tab) {
            case VISITORS -> snapshot.visitors().size();
            case QUESTS -> snapshot.quests().size();
            case EMBASSY -> snapshot.embassy().orders().size();
            // Alliance rows are every standing followed by every buff, matching the combined index
            // in drawAlliance.
            case ALLIANCE -> snapshot.alliance().standings().size() + snapshot.alliance().buffs().size();
            case TRADE -> snapshot.trade().contracts().size();
        };
    }

    @Override
    public void tick() {
        // Buttons are refreshed only when the cooldown reaches zero, to re-enable them and replace
        // the wait label.
        if (actionCooldown > 0 && --actionCooldown <= 0) refreshWidgets();
        // Polls the server for a fresh snapshot of this board on a fixed tick period.
        if (--ticksUntilRefresh <= 0) {
            ticksUntilRefresh = REFRESH_INTERVAL;
            PacketDistributor.sendToServer(new BoardRequestPayload(board));
        }
    }

    @Override
    public void renderBackground(final GuiGraphics graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The panel is drawn as part of the background so widgets and text rendered later sit on
        // top of it.
        Panel.drawPanel(graphics, left, top, Panel.PANEL_WIDTH, panelHeight);
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Widgets are drawn first and the header and content after, over them.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawHeader(graphics);
        // Same precedence as pressAction, so the view shown always matches what the action button
        // acts on.
        if (selectedVisitor != -1) {
            drawVisitorDetail(graphics, mouseX, mouseY);
        } else if (selectedQuest != -1) {
            drawQuestDetail(graphics, mouseX, mouseY);
        } else if (selectedOrder != -1) {
            drawOrderDetail(graphics, mouseX, mouseY);
        } else if (selectedContract != null) {
            drawContractDetail(graphics, mouseX, mouseY);
        } else {
            switch (tab) {
                case VISITORS -> drawVisitors(graphics, mouseX, mouseY);
                case QUESTS -> drawQuests(graphics, mouseX, mouseY);
                case EMBASSY -> drawOrders(graphics, mouseX, mouseY);
                case ALLIANCE -> drawAlliance(graphics, mouseX, mouseY);
                case TRADE -> drawContracts(graphics, mouseX, mouseY);
            }
        }
    }

    private void drawHeader(final GuiGraphics graphics) {
        // Lines sit at top + 8, 22, 33 and 44: title, colony, summary, then the problem line if
        // there is one.
        int y = top + 8;
        graphics.drawString(font, title, left + 8, y, Panel.COLOUR_TEXT, false);
        y += 14;
        graphics.drawString(font, Component.translatable("mass.monitor.colony", snapshot.colony()),
                left + 8, y, Panel.COLOUR_MUTED, false);
        y += 11;
        // The summary adds the order count only when the embassy section is shown.
        graphics.drawString(font,
                snapshot.embassy().shown()
                        ? Component.translatable("mass.board.summary.embassy",
                        snapshot.visitors().size(), snapshot.quests().size(),
                        snapshot.embassy().orders().size())
                        : Component.translatable("mass.board.summary",
                        snapshot.visitors().size(), snapshot.quests().size()),
                left + 8, y, Panel.COLOUR_MUTED, false);
        y += 11;
        // A problem line is drawn, in red, only when its text is non-empty.
        if (!snapshot.problem().getString().isEmpty()) {
            graphics.drawString(font, snapshot.problem().copy().withStyle(ChatFormatting.RED),
                    left + 8, y, Panel.COLOUR_TEXT, false);
        }
    }

    private static Component mood(final VisitorEntry visitor) {
        final double patience = visitor.patience();
        return Component.translatable(patience >= HAPPY_ABOVE ? "mass.board.mood.happy"
                : patience >= MEH_ABOVE ? "mass.board.mood.meh" : "mass.board.mood.grumpy");
    }

    private static int moodColour(final VisitorEntry visitor) {
        final double patience = visitor.patience();
        return patience >= HAPPY_ABOVE ? Panel.COLOUR_GOOD : patience >= MEH_ABOVE ? Panel.COLOUR_OPEN : Panel.COLOUR_BAD;
    }

    // ------------------------------------------------------ visitors

    private void drawVisitors(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var visitors = snapshot.visitors();
        final int listTop = listTop();
        final int listLeft = left + 8;
        // The list spans the panel width minus 8 px margins on both sides.
        final int listRight = left + Panel.PANEL_WIDTH - 8;
        final int rows = visibleRows();

        if (visitors.isEmpty()) {
            Panel.drawEmpty(graphics, font, left, listTop, Component.translatable("mass.board.novisitors"));
            return;
        }

        // A scrollbar appears only when entries outnumber visible rows, and rows give up 6 px on
        // the right to make room for it.
        final boolean scrollbar = visitors.size() > rows;
        final int rowRight = scrollbar ? listRight - 6 : listRight;
        // At most one hovered item per frame; its tooltip is drawn after the loop so it is not
        // covered by later rows.
        ItemStack hovered = ItemStack.EMPTY;

        // i is the slot on screen and i + scroll the list index; the loop stops at whichever runs
        // out first.
        for (int i = 0; i < rows && i + scroll < visitors.size(); i++) {
            final var visitor = visitors.get(i + scroll);
            final int rowTop = listTop + i * Panel.ROW_HEIGHT;
            // The bottom 2 px of each row are the gap between rows and do not count as hover;
            // mouseClicked uses the same test.
            final boolean hover = mouseX >= listLeft && mouseX <= rowRight
                    && mouseY >= rowTop && mouseY < rowTop + Panel.ROW_HEIGHT - 2;
            Panel.drawRow(graphics, listLeft, rowTop, rowRight, i, hover);

            // Recruitment asks for an item; its icon and count decide where the text can run to.
            int textRight = rowRight - 4;
            if (!visitor.recruitCost().isEmpty()) {
                // The cost icon takes the last 22 px of the row, with the count drawn just left of
                // it, so the name and status lines must end before both.
                final int iconX = rowRight - 22;
                graphics.renderFakeItem(visitor.recruitCost(), iconX, rowTop + 3);
                final String count = "×" + visitor.recruitCost().getCount();
                graphics.drawString(font, count, iconX - 2 - font.width(count), rowTop + 8, Panel.COLOUR_MUTED, false);
                textRight = iconX - 6 - font.width(count);
                // The 16 px square of the item icon is the only area that shows the item tooltip.
                if (mouseX >= iconX && mouseX <= iconX + 16 && mouseY >= rowTop + 3 && mouseY <= rowTop + 19) {
                    hovered = visitor.recruitCost();
                }
            }

            final int textLeft = listLeft + 6;
            final int textWidth = Math.max(0, textRight - textLeft);
            graphics.drawString(font, font.plainSubstrByWidth(visitor.name(), textWidth),
                    textLeft, rowTop + 3, Panel.COLOUR_TEXT, false);

            // Mood, then how long they stay.
            final var mood = mood(visitor);
            graphics.drawString(font, mood, textLeft, rowTop + 13, moodColour(visitor), false);
            final var stays = Component.translatable("mass.board.leaves", Panel.duration(visitor.ticksLeft()));
            // The leave time goes after the mood plus 6 px and is trimmed to what remains of the
            // text width, floored at 0.
            graphics.drawString(font, font.plainSubstrByWidth(stays.getString(),
                    Math.max(0, textWidth - font.width(mood) - 6)),
                    textLeft + font.width(mood) + 6, rowTop + 13, Panel.COLOUR_MUTED, false);
        }

        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
        if (scrollbar) {
            // The scrollbar runs 2 px right of the narrowed rows and spans every visible row.
            Panel.drawScrollbar(graphics, rowRight + 2, listTop, rows * Panel.ROW_HEIGHT, visitors.size(), rows, scroll);
        }
    }

    private void drawVisitorDetail(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var visitor = visitor();
        // The entry may have gone between snapshots; this drops back to the list and fixes the
        // buttons for the next frame.
        if (visitor == null) {
            selectedVisitor = -1;
            refreshWidgets();
            return;
        }
        final int x = left + 8;
        // Detail content starts 2 px below the list top, which is under the control row because a
        // detail view always has one.
        final int viewTop = listTop() + 2;
        final int viewBottom = top + panelHeight - 8;
        final int viewHeight = viewBottom - viewTop;
        // Clamped against last frame's measured height: with 150 px of content in a 100 px view,
        // scroll stays between 0 and 50.
        detailScroll = Math.max(0, Math.min(detailScroll, Math.max(0, detailContentHeight - viewHeight)));
        final boolean scrollbar = detailContentHeight > viewHeight;
        // Right-aligned text pulls in 8 px when a scrollbar is drawn.
        final int right = left + Panel.PANEL_WIDTH - 8 - (scrollbar ? 8 : 0);
        int y = viewTop - detailScroll;
        ItemStack hovered = ItemStack.EMPTY;

        // Clips drawing to the view so lines scrolled above viewTop do not overlap the header or
        // control row.
        graphics.enableScissor(left, viewTop, left + Panel.PANEL_WIDTH, viewBottom);

        graphics.drawString(font, Component.literal(visitor.name()).withStyle(ChatFormatting.WHITE),
                x, y, Panel.COLOUR_TEXT, false);
        final var mood = mood(visitor);
        graphics.drawString(font, mood, right - font.width(mood), y, moodColour(visitor), false);
        y += 13;

        graphics.drawString(font, Component.translatable("mass.board.herefor",
                Panel.duration(visitor.ticksVisiting())), x, y, Panel.COLOUR_MUTED, false);
        y += 11;
        graphics.drawString(font, Component.translatable("mass.board.leaves",
                Panel.duration(visitor.ticksLeft())), x, y, Panel.COLOUR_MUTED, false);
        y += 13;

        if (!visitor.recruitCost().isEmpty()) {
            graphics.drawString(font, Component.translatable("mass.board.asks"), x, y, Panel.COLOUR_MUTED, false);
            final int iconX = x + font.width(Component.translatable("mass.board.asks")) + 4;
            graphics.renderFakeItem(visitor.recruitCost(), iconX, y - 4);
            graphics.drawString(font, Component.translatable("mass.board.stack",
                    visitor.recruitCost().getCount(), visitor.recruitCost().getHoverName()),
                    iconX + 20, y, Panel.COLOUR_TEXT, false);
            // The hover box is cut to the visible view so an icon scrolled out of sight shows no
            // tooltip.
            if (mouseX >= iconX && mouseX <= iconX + 16 && mouseY >= Math.max(y - 4, viewTop)
                    && mouseY < Math.min(y + 12, viewBottom)) hovered = visitor.recruitCost();
            y += 15;
        }

        // The pitch text wraps to the view width less 4 px and takes 10 px per line.
        for (final var line : font.split(visitor.pitch(), right - x - 4)) {
            graphics.drawString(font, line, x + 2, y, Panel.COLOUR_PEOPLE, false);
            y += 10;
        }
        y += 4;
        graphics.drawString(font, Component.translatable("mass.board.suits", visitor.suggestedJob()),
                x, y, Panel.COLOUR_BUILD, false);
        y += 14;

        // Skill grid, two skills to the row; the best ones are starred.
        final var names = snapshot.skillNames();
        // Two columns of half the width each; with 5 names the grid has 3 rows, and index 3 lands
        // in column 1, row 1.
        final int columnWidth = (right - x) / 2;
        int rows = 0;
        for (int i = 0; i < names.size(); i++) {
            final int column = i % 2;
            final int row = i / 2;
            rows = Math.max(rows, row + 1);
            final int sx = x + column * columnWidth;
            final int sy = y + row * 10;
            final boolean best = visitor.isBest(i);
            graphics.drawString(font, (best ? "★ " : "") + names.get(i), sx, sy,
                    best ? Panel.COLOUR_ALERT : Panel.COLOUR_MUTED, false);
            // The level is right-aligned 12 px before its column's right edge and takes the
            // highlight colour for best skills.
            final String level = Integer.toString(visitor.skill(i));
            graphics.drawString(font, level, sx + columnWidth - 12 - font.width(level), sy,
                    best ? Panel.COLOUR_ALERT : Panel.COLOUR_TEXT, false);
        }
        y += rows * 10;

        graphics.disableScissor();
        // y started at viewTop - detailScroll, so adding the scroll back gives the full content
        // height for next frame's clamp.
        detailContentHeight = y + detailScroll - viewTop;
        if (scrollbar) {
            Panel.drawScrollbar(graphics, left + Panel.PANEL_WIDTH - 8 - 4, viewTop,
                    viewHeight, detailContentHeight, viewHeight, detailScroll);
        }
        // Tooltip last, after the scissor is off, so it can extend beyond the view.
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

    // ---------------------------------------------------------- quests

    private static Component progress(final QuestEntry quest) {
        // A deliver quest shows a state only once it is ready; slay shows its kill count against
        // the target; visit shows ready or pending.
        return switch (quest.kind()) {
            case DELIVER -> quest.ready()
                    ? Component.translatable("mass.quest.ready") : Component.empty();
            case SLAY -> Component.translatable("mass.quest.progress", quest.progress(), quest.target());
            case VISIT -> Component.translatable(quest.ready()
                    ? "mass.quest.ready" : "mass.quest.visit.pending");
        };
    }

    /** The task in one line, used in both the row and the detail view. */
    static Component task(final QuestEntry quest) {
        // Deliver names the count and item, slay repeats the progress, and visit names the poster.
        return switch (quest.kind()) {
            case DELIVER -> Component.translatable("mass.quest.detail.deliver",
                    quest.target(), quest.subject());
            case SLAY -> Component.translatable("mass.quest.detail.slay",
                    quest.progress(), quest.target(), quest.subject());
            case VISIT -> Component.translatable("mass.quest.detail.visit", quest.posterName());
        };
    }

    private void drawQuests(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var quests = snapshot.quests();
        final int listTop = listTop();
        final int listLeft = left + 8;
        final int listRight = left + Panel.PANEL_WIDTH - 8;
        final int rows = visibleRows();

        if (quests.isEmpty()) {
            Panel.drawEmpty(graphics, font, left, listTop, Component.translatable("mass.board.noquests"));
            return;
        }

        // Same row layout, scrollbar and slot indexing as the visitor list.
        final boolean scrollbar = quests.size() > rows;
        final int rowRight = scrollbar ? listRight - 6 : listRight;
        QuestEntry hovered = null;

        for (int i = 0; i < rows && i + scroll < quests.size(); i++) {
            final var quest = quests.get(i + scroll);
            final int rowTop = listTop + i * Panel.ROW_HEIGHT;
            final boolean hover = mouseX >= listLeft && mouseX <= rowRight
                    && mouseY >= rowTop && mouseY < rowTop + Panel.ROW_HEIGHT - 2;
            Panel.drawRow(graphics, listLeft, rowTop, rowRight, i, hover);
            // The last hovered row's quest is kept for the tooltip drawn after the loop.
            if (hover) hovered = quest;

            int textRight = rowRight - 4;
            // An icon reserves the last 22 px of the row; without one, text may run to 4 px from
            // the row edge.
            if (!quest.icon().isEmpty()) {
                final int iconX = rowRight - 22;
                graphics.renderFakeItem(quest.icon(), iconX, rowTop + 3);
                textRight = iconX - 4;
            }

            final var state = progress(quest);
            final int stateWidth = font.width(state);
            // The state is right-aligned on the second line, green when ready.
            graphics.drawString(font, state, textRight - stateWidth, rowTop + 13,
                    quest.ready() ? Panel.COLOUR_GOOD : Panel.COLOUR_OPEN, false);

            final int textLeft = listLeft + 6;
            // Poster tag, then the title beside it.
            final String tag = "[" + quest.posterName() + "]";
            graphics.drawString(font, tag, textLeft, rowTop + 3, Panel.COLOUR_PEOPLE, false);
            // The title starts 4 px after the poster tag and is trimmed to reach no further than
            // textRight.
            final int titleLeft = textLeft + font.width(tag) + 4;
            graphics.drawString(font, font.plainSubstrByWidth(quest.title().getString(),
                    Math.max(0, textRight - titleLeft)), titleLeft, rowTop + 3, Panel.COLOUR_TEXT, false);

            // The task, trimmed to fit beside the state.
            graphics.drawString(font, font.plainSubstrByWidth(task(quest).getString(),
                    Math.max(0, textRight - stateWidth - 6 - textLeft)),
                    textLeft, rowTop + 13, Panel.COLOUR_MUTED, false);
        }

        if (scrollbar) {
            Panel.drawScrollbar(graphics, rowRight + 2, listTop, rows * Panel.ROW_HEIGHT, quests.size(), rows, scroll);
        }
        // Poster and title on top, the quest tooltip below.
        if (hovered != null) {
            // First line: poster and title, separated by a dim dot; the Optional carries an extra
            // tooltip component drawn below the text lines.
            graphics.renderTooltip(font, List.of(
                            Component.literal(hovered.posterName()).withStyle(ChatFormatting.WHITE)
                                    .append(Component.literal("  ·  ").withStyle(ChatFormatting.DARK_GRAY))
                                    .append(hovered.title().copy().withStyle(ChatFormatting.GOLD))),
                    Optional.of(new QuestTooltip(hovered)), mouseX, mouseY);
        }
    }

    private void drawQuestDetail(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var quest = quest();
        // A quest gone from the snapshot drops back to the list.
        if (quest == null) {
            selectedQuest = -1;
            refreshWidgets();
            return;
        }
        final int x = left + 8;
        final int viewTop = listTop() + 2;
        final int viewBottom = top + panelHeight - 8;
        final int viewHeight = viewBottom - viewTop;
        detailScroll = Math.max(0, Math.min(detailScroll, Math.max(0, detailContentHeight - viewHeight)));
        final boolean scrollbar = detailContentHeight > viewHeight;
        final int right = left + Panel.PANEL_WIDTH - 8 - (scrollbar ? 8 : 0);
        int y = viewTop - detailScroll;
        ItemStack hovered = ItemStack.EMPTY;

        graphics.enableScissor(left, viewTop, left + Panel.PANEL_WIDTH, viewBottom);

        graphics.drawString(font, Component.literal(quest.posterName()).withStyle(ChatFormatting.WHITE),
                x, y, Panel.COLOUR_TEXT, false);
        // Same progress text as the row, right-aligned against the detail's right edge.
        final var state = progress(quest);
        graphics.drawString(font, state, right - font.width(state), y,
                quest.ready() ? Panel.COLOUR_GOOD : Panel.COLOUR_OPEN, false);
        y += 11;

        graphics.drawString(font, Component.translatable("mass.monitor.detail.job", quest.posterJob()),
                x, y, Panel.COLOUR_MUTED, false);
        y += 11;
        graphics.drawString(font, quest.title(), x, y, Panel.COLOUR_OPEN, false);
        y += 13;

        for (final var line : font.split(quest.description(), right - x - 4)) {
            graphics.drawString(font, line, x + 2, y, Panel.COLOUR_PEOPLE, false);
            y += 10;
        }
        y += 5;

        // The task line, with the quest's icon when it has one.
        if (!quest.icon().isEmpty()) {
            graphics.renderFakeItem(quest.icon(), x, y - 4);
            if (!quest.wanted().isEmpty() && mouseX >= x && mouseX <= x + 16
                    && mouseY >= Math.max(y - 4, viewTop) && mouseY < Math.min(y + 12, viewBottom)) {
                hovered = quest.wanted();
            }
        }
        // With an icon the text starts 20 px in; it is trimmed to the view width less 24 px either
        // way.
        graphics.drawString(font, font.plainSubstrByWidth(task(quest).getString(), right - x - 24),
                x + (quest.icon().isEmpty() ? 0 : 20), y, Panel.COLOUR_TEXT, false);
        y += 15;

        // The reward row is drawn only for a non-empty reward; its hover replaces any earlier
        // hovered item.
        if (!quest.reward().isEmpty()) {
            graphics.renderFakeItem(quest.reward(), x, y - 4);
            if (mouseX >= x && mouseX <= x + 16
                    && mouseY >= Math.max(y - 4, viewTop) && mouseY < Math.min(y + 12, viewBottom)) {
                hovered = quest.reward();
            }
            graphics.drawString(font, Component.translatable("mass.quest.detail.reward",
                    quest.reward().getCount(), quest.reward().getHoverName()),
                    x + 20, y, Panel.COLOUR_TEXT, false);
            y += 15;
        }

        // Quests that let the player choose say so; others name the fixed skill.
        graphics.drawString(font, quest.chooseSkill()
                        ? Component.translatable("mass.quest.detail.skill.choice")
                        : Component.translatable("mass.quest.detail.skill", quest.skillName()),
                x, y, Panel.COLOUR_BUILD, false);
        y += 11;
        graphics.drawString(font, Component.translatable("mass.quest.detail.expires",
                Panel.duration(quest.ticksLeft())), x, y, Panel.COLOUR_MUTED, false);
        y += 11;

        graphics.disableScissor();
        // Same height measurement as the visitor detail.
        detailContentHeight = y + detailScroll - viewTop;
        if (scrollbar) {
            Panel.drawScrollbar(graphics, left + Panel.PANEL_WIDTH - 8 - 4, viewTop,
                    viewHeight, detailContentHeight, viewHeight, detailScroll);
        }
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

    // ----------------------------------------------------------- trade

    /** Standing tier colours, lowest tier first. */
    private static final int[] TIER_COLOURS = {Panel.COLOUR_MUTED, Panel.COLOUR_OPEN, Panel.COLOUR_BUILD, Panel.COLOUR_GOOD};

    private void drawContracts(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var contracts = snapshot.trade().contracts();
        final int listTop = listTop();
        final int listLeft = left + 8;
        final int listRight = left + Panel.PANEL_WIDTH - 8;
        final int rows = visibleRows();

        // An empty list shows the trade status text when it is non-empty, otherwise the generic
        // no-contracts message.
        if (contracts.isEmpty()) {
            final var why = snapshot.trade().status();
            Panel.drawEmpty(graphics, font, left, listTop,
                    why.getString().isEmpty() ? Component.translatable("mass.trade.nocontracts") : why);
            return;
        }

        final boolean scrollbar = contracts.size() > rows;
        final int rowRight = scrollbar ? listRight - 6 : listRight;
        ItemStack hovered = ItemStack.EMPTY;

        for (int i = 0; i < rows && i + scroll < contracts.size(); i++) {
            final var contract = contracts.get(i + scroll);
            final int rowTop = listTop + i * Panel.ROW_HEIGHT;
            final boolean hover = mouseX >= listLeft && mouseX <= rowRight
                    && mouseY >= rowTop && mouseY < rowTop + Panel.ROW_HEIGHT - 2;
            Panel.drawRow(graphics, listLeft, rowTop, rowRight, i, hover);

            // Import icon in the last 22 px, export icon 30 px left of it, and the arrow 19 px
            // right of the export icon, between the two.
            final int importX = rowRight - 22;
            final int exportX = importX - 30;
            graphics.renderFakeItem(contract.exportStack(), exportX, rowTop + 3);
            graphics.drawString(font, "→", exportX + 19, rowTop + 7, Panel.COLOUR_MUTED, false);
            graphics.renderFakeItem(contract.importStack(), importX, rowTop + 3);
            // Only the 16 px icon band of the row can pick a tooltip stack; the export icon is
            // tested first.
            if (mouseY >= rowTop + 3 && mouseY <= rowTop + 19) {
                if (mouseX >= exportX && mouseX <= exportX + 16) hovered = contract.exportStack();
                else if (mouseX >= importX && mouseX <= importX + 16) hovered = contract.importStack();
            }

            // Both text lines stop 4 px before the export icon.
            final int textRight = exportX - 4;
            final int textLeft = listLeft + 6;
            final var tag = Component.literal("[").append(contract.factionName()).append("]");
            graphics.drawString(font, tag, textLeft, rowTop + 3, Panel.COLOUR_PEOPLE, false);
            final int titleLeft = textLeft + font.width(tag) + 4;
            graphics.drawString(font, font.plainSubstrByWidth(contract.title().getString(),
                    Math.max(0, textRight - titleLeft)), titleLeft, rowTop + 3, Panel.COLOUR_TEXT, false);

            // State line: running, available, or locked behind a tier.
            final var state = contract.active()
                    ? Component.translatable("mass.trade.state.active", Panel.duration(contract.nextRunIn()))
                    : contract.available()
                    ? Component.translatable("mass.trade.state.available")
                    : Component.translatable("mass.trade.state.locked", contract.tierName());
            graphics.drawString(font, font.plainSubstrByWidth(state.getString(),
                    Math.max(0, textRight - textLeft)), textLeft, rowTop + 13,
                    contract.active() ? Panel.COLOUR_GOOD : contract.available() ? Panel.COLOUR_OPEN : Panel.COLOUR_MUTED, false);
        }

        if (scrollbar) {
            Panel.drawScrollbar(graphics, rowRight + 2, listTop, rows * Panel.ROW_HEIGHT, contracts.size(), rows, scroll);
        }
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

    private void drawContractDetail(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var contract = contract();
        // A contract gone from the snapshot drops back to the list.
        if (contract == null) {
            selectedContract = null;
            refreshWidgets();
            return;
        }
        final int x = left + 8;
        final int viewTop = listTop() + 2;
        final int viewBottom = top + panelHeight - 8;
        final int viewHeight = viewBottom - viewTop;
        detailScroll = Math.max(0, Math.min(detailScroll, Math.max(0, detailContentHeight - viewHeight)));
        final boolean scrollbar = detailContentHeight > viewHeight;
        final int right = left + Panel.PANEL_WIDTH - 8 - (scrollbar ? 8 : 0);
        int y = viewTop - detailScroll;
        ItemStack hovered = ItemStack.EMPTY;

        graphics.enableScissor(left, viewTop, left + Panel.PANEL_WIDTH, viewBottom);

        graphics.drawString(font, contract.factionName(), x, y, Panel.COLOUR_TEXT, false);
        final var tier = Component.translatable("mass.trade.detail.tier", contract.tierName());
        // The tier label is green when the contract is available and red when it is still locked.
        graphics.drawString(font, tier, right - font.width(tier), y,
                contract.available() ? Panel.COLOUR_GOOD : Panel.COLOUR_BAD, false);
        y += 11;
        graphics.drawString(font, contract.title(), x, y, Panel.COLOUR_OPEN, false);
        y += 15;

        graphics.renderFakeItem(contract.exportStack(), x, y - 4);
        if (mouseX >= x && mouseX <= x + 16
                && mouseY >= Math.max(y - 4, viewTop) && mouseY < Math.min(y + 12, viewBottom)) {
            hovered = contract.exportStack();
        }
        graphics.drawString(font, Component.translatable("mass.trade.detail.export",
                contract.exportStack().getCount(), contract.exportStack().getHoverName()),
                x + 20, y, Panel.COLOUR_TEXT, false);
        y += 10;
        // Warehouse stock shown against one export batch; green once the stock reaches the batch
        // size.
        graphics.drawString(font, Component.translatable("mass.embassy.have.warehouse",
                contract.inWarehouse(), contract.exportStack().getCount()),
                x + 20, y, contract.inWarehouse() >= contract.exportStack().getCount() ? Panel.COLOUR_GOOD : Panel.COLOUR_MUTED, false);
        y += 14;

        graphics.renderFakeItem(contract.importStack(), x, y - 4);
        if (mouseX >= x && mouseX <= x + 16
                && mouseY >= Math.max(y - 4, viewTop) && mouseY < Math.min(y + 12, viewBottom)) {
            hovered = contract.importStack();
        }
        graphics.drawString(font, Component.translatable("mass.trade.detail.import",
                contract.importStack().getCount(), contract.importStack().getHoverName()),
                x + 20, y, Panel.COLOUR_TEXT, false);
        y += 15;

        graphics.drawString(font, Component.translatable("mass.trade.detail.every",
                Panel.duration(contract.interval())), x, y, Panel.COLOUR_MUTED, false);
        y += 10;
        // The upkeep line appears only for a positive upkeep.
        if (contract.upkeep() > 0) {
            graphics.drawString(font, Component.translatable("mass.trade.detail.upkeep", contract.upkeep()),
                    x, y, Panel.COLOUR_MUTED, false);
            y += 10;
        }

        y += 4;
        // Next run, last result and running totals are drawn only while the contract is active.
        if (contract.active()) {
            graphics.drawString(font, Component.translatable("mass.trade.detail.next",
                    Panel.duration(contract.nextRunIn())), x, y, Panel.COLOUR_BUILD, false);
            y += 10;
            graphics.drawString(font, Component.translatable("mass.trade.detail.last", contract.lastResult()),
                    x, y, Panel.COLOUR_TEXT, false);
            y += 10;
            graphics.drawString(font, Component.translatable("mass.trade.detail.totals",
                    contract.runs(), contract.exported(), contract.imported()),
                    x, y, Panel.COLOUR_MUTED, false);
            y += 10;
        }

        graphics.disableScissor();
        // Same height measurement as the other detail views.
        detailContentHeight = y + detailScroll - viewTop;
        if (scrollbar) {
            Panel.drawScrollbar(graphics, left + Panel.PANEL_WIDTH - 8 - 4, viewTop,
                    viewHeight, detailContentHeight, viewHeight, detailScroll);
        }
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

    // ---------------------------------------------------------- alliance

    /**
     * One row per faction standing, with a bar towards the next tier, followed by one row per
     * active buff.
     */
    private void drawAlliance(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var standings = snapshot.alliance().standings();
        final var buffs = snapshot.alliance().buffs();
        final int listTop = listTop();
        final int listLeft = left + 8;
        final int listRight = left + Panel.PANEL_WIDTH - 8;
        final int rows = visibleRows();
        // Standings come first and buffs after them, all sharing one scroll index.
        final int total = standings.size() + buffs.size();

        if (total == 0) {
            final var why = snapshot.alliance().status();
            Panel.drawEmpty(graphics, font, left, listTop,
                    why.getString().isEmpty() ? Component.translatable("mass.alliance.nofactions") : why);
            return;
        }

        final boolean scrollbar = total > rows;
        final int rowRight = scrollbar ? listRight - 6 : listRight;

        for (int i = 0; i < rows && i + scroll < total; i++) {
            final int at = i + scroll;
            final int rowTop = listTop + i * Panel.ROW_HEIGHT;
            // Alliance rows take no hover highlight, since clicks on them open nothing.
            Panel.drawRow(graphics, listLeft, rowTop, rowRight, i, false);
            final int textLeft = listLeft + 6;

            if (at < standings.size()) {
                final var faction = standings.get(at);
                // The tier picks the bar and label colour, clamped to the last colour for high
                // tiers.
                final int colour = TIER_COLOURS[Math.min(TIER_COLOURS.length - 1, faction.tier())];

                // The home faction gets a marker after its name.
                final var name = faction.home()
                        ? Component.empty().append(faction.factionName())
                                .append(Component.translatable("mass.alliance.home"))
                        : faction.factionName();
                graphics.drawString(font, name, textLeft, rowTop + 3, Panel.COLOUR_TEXT, false);

                final var tier = faction.tierName();
                graphics.drawString(font, tier, rowRight - 4 - font.width(tier), rowTop + 3, colour, false);

                // Notoriety against the next threshold, drawn over the bar.
                final var numbers = faction.nextThreshold() < 0
                        ? Component.translatable("mass.alliance.max", faction.notoriety())
                        : Component.translatable("mass.alliance.progress",
                                faction.notoriety(), faction.nextThreshold());
                final int barLeft = textLeft;
                final int barRight = rowRight - 4;
                final int barTop = rowTop + 13;
                // Dark track across the row width, 7 px tall, starting 13 px into the row.
                graphics.fill(barLeft, barTop, barRight, barTop + 7, 0xFF202020);
                // Fill fraction clamped to 0..1: notoriety 30 against a threshold of 120 fills a
                // quarter, and negative notoriety leaves the bar empty.
                final double fill = faction.nextThreshold() < 0 ? 1
                        : Math.max(0, Math.min(1, (double) faction.notoriety() / faction.nextThreshold()));
                graphics.fill(barLeft, barTop, barLeft + (int) ((barRight - barLeft) * fill),
                        barTop + 7, colour);
                // The numbers are drawn with a shadow, 1 px above the bar top, so they read over
                // either fill.
                graphics.drawString(font, numbers, barLeft + 3, barTop - 1, Panel.COLOUR_TEXT, true);
                // A standing row is done; the buff code below serves only indexes past the
                // standings.
                continue;
            }

            // Buff index is the combined index minus the standing count: with 3 standings,
            // combined index 4 is buff 1.
            final var buff = buffs.get(at - standings.size());
            graphics.drawString(font, Component.translatable("mass.alliance.buff.row"),
                    textLeft, rowTop + 3, Panel.COLOUR_GOOD, false);
            // The buff text is trimmed to the row width, floored at nothing.
            graphics.drawString(font, font.plainSubstrByWidth(buff.getString(), rowRight - 4 - textLeft),
                    textLeft, rowTop + 13, Panel.COLOUR_TEXT, false);
        }

        if (scrollbar) {
            Panel.drawScrollbar(graphics, rowRight + 2, listTop, rows * Panel.ROW_HEIGHT, total, rows, scroll);
        }
    }

    private void drawOrders(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var orders = snapshot.embassy().orders();
        final int listTop = listTop();
        final int listLeft = left + 8;
        final int listRight = left + Panel.PANEL_WIDTH - 8;
        final int rows = visibleRows();

        // Like the trade list, a non-empty status replaces the generic empty message.
        if (orders.isEmpty()) {
            // The embassy's status explains an empty list when it has one.
            final var why = snapshot.embassy().status();
            Panel.drawEmpty(graphics, font, left, listTop,
                    why.getString().isEmpty()
                            ? Component.translatable("mass.embassy.noorders") : why);
            return;
        }

        final boolean scrollbar = orders.size() > rows;
        final int rowRight = scrollbar ? listRight - 6 : listRight;
        ItemStack hovered = ItemStack.EMPTY;

        for (int i = 0; i < rows && i + scroll < orders.size(); i++) {
            final var order = orders.get(i + scroll);
            final int rowTop = listTop + i * Panel.ROW_HEIGHT;
            final boolean hover = mouseX >= listLeft && mouseX <= rowRight
                    && mouseY >= rowTop && mouseY < rowTop + Panel.ROW_HEIGHT - 2;
            Panel.drawRow(graphics, listLeft, rowTop, rowRight, i, hover);

            int textRight = rowRight - 4;
            {
                final int iconX = rowRight - 22;
                graphics.renderFakeItem(order.wanted(), iconX, rowTop + 3);
                if (mouseX >= iconX && mouseX <= iconX + 16
                        && mouseY >= rowTop + 3 && mouseY <= rowTop + 19) {
                    hovered = order.wanted();
                }
                textRight = iconX - 4;
            }

            // The payout is right-aligned on the second line, green when the order can be filled
            // from either inventory or warehouse.
            final var pays = Component.translatable("mass.embassy.pays", order.notoriety());
            final int paysWidth = font.width(pays);
            final boolean ready = order.readyFromInventory() || order.readyFromWarehouse();
            graphics.drawString(font, pays, textRight - paysWidth, rowTop + 13,
                    ready ? Panel.COLOUR_GOOD : Panel.COLOUR_OPEN, false);

            final int textLeft = listLeft + 6;
            final var faction = Component.literal("[").append(order.factionName()).append("]");
            graphics.drawString(font, faction, textLeft, rowTop + 3, Panel.COLOUR_PEOPLE, false);
            final int titleLeft = textLeft + font.width(faction) + 4;
            graphics.drawString(font, font.plainSubstrByWidth(order.title().getString(),
                    Math.max(0, textRight - titleLeft)), titleLeft, rowTop + 3, Panel.COLOUR_TEXT, false);

            // The task line is trimmed to leave a 6 px gap before the payout text.
            graphics.drawString(font, font.plainSubstrByWidth(orderTask(order).getString(),
                    Math.max(0, textRight - paysWidth - 6 - textLeft)),
                    textLeft, rowTop + 13, Panel.COLOUR_MUTED, false);
        }

        if (scrollbar) {
            Panel.drawScrollbar(graphics, rowRight + 2, listTop, rows * Panel.ROW_HEIGHT, orders.size(), rows, scroll);
        }
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

    /** The task in one line, used in both the row and the detail view, like {@link #task}. */
    private static Component orderTask(final WorkOrderEntry order) {
        // Reuses the quest deliver wording, filled with the target count and the wanted item's
        // name.
        return Component.translatable("mass.quest.detail.deliver",
                order.target(), order.wanted().getHoverName());
    }

    private void drawOrderDetail(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final var order = order();
        // An order gone from the snapshot drops back to the list.
        if (order == null) {
            selectedOrder = -1;
            refreshWidgets();
            return;
        }
        final int x = left + 8;
        final int viewTop = listTop() + 2;
        final int viewBottom = top + panelHeight - 8;
        final int viewHeight = viewBottom - viewTop;
        detailScroll = Math.max(0, Math.min(detailScroll, Math.max(0, detailContentHeight - viewHeight)));
        final boolean scrollbar = detailContentHeight > viewHeight;
        final int right = left + Panel.PANEL_WIDTH - 8 - (scrollbar ? 8 : 0);
        int y = viewTop - detailScroll;
        ItemStack hovered = ItemStack.EMPTY;

        graphics.enableScissor(left, viewTop, left + Panel.PANEL_WIDTH, viewBottom);

        graphics.drawString(font, order.factionName(), x, y, Panel.COLOUR_TEXT, false);
        // Standing is right-aligned on the faction line.
        final var standing = Component.translatable("mass.embassy.standing", order.standing());
        graphics.drawString(font, standing, right - font.width(standing), y, Panel.COLOUR_MUTED, false);
        y += 11;
        graphics.drawString(font, order.title(), x, y, Panel.COLOUR_OPEN, false);
        y += 13;

        // The description wraps like the other detail views, 10 px per line.
        for (final var line : font.split(order.description(), right - x - 4)) {
            graphics.drawString(font, line, x + 2, y, Panel.COLOUR_PEOPLE, false);
            y += 10;
        }
        y += 5;

        graphics.renderFakeItem(order.wanted(), x, y - 4);
        if (mouseX >= x && mouseX <= x + 16
                && mouseY >= Math.max(y - 4, viewTop) && mouseY < Math.min(y + 12, viewBottom)) {
            hovered = order.wanted();
        }
        graphics.drawString(font, font.plainSubstrByWidth(orderTask(order).getString(), right - x - 24),
                x + 20, y, Panel.COLOUR_TEXT, false);
        y += 11;

        // An inventory count of Integer.MAX_VALUE is displayed as the target, so the line reads
        // target out of target.
        final int carried = order.inInventory() == Integer.MAX_VALUE
                ? order.target() : order.inInventory();
        graphics.drawString(font, Component.translatable("mass.embassy.have.inventory", carried, order.target()),
                x + 20, y, order.readyFromInventory() ? Panel.COLOUR_GOOD : Panel.COLOUR_MUTED, false);
        y += 10;
        // A negative warehouse count hides the warehouse line.
        if (order.inWarehouse() >= 0) {
            graphics.drawString(font, Component.translatable("mass.embassy.have.warehouse",
                    order.inWarehouse(), order.target()),
                    x + 20, y, order.readyFromWarehouse() ? Panel.COLOUR_GOOD : Panel.COLOUR_MUTED, false);
            y += 10;
        }
        y += 5;

        graphics.drawString(font, Component.translatable("mass.embassy.detail.pays", order.notoriety()),
                x, y, Panel.COLOUR_BUILD, false);
        y += 11;
        // Optional reward row, with its own 16 px hover box.
        if (!order.reward().isEmpty()) {
            graphics.renderFakeItem(order.reward(), x, y - 4);
            if (mouseX >= x && mouseX <= x + 16
                    && mouseY >= Math.max(y - 4, viewTop) && mouseY < Math.min(y + 12, viewBottom)) {
                hovered = order.reward();
            }
            graphics.drawString(font, Component.translatable("mass.quest.detail.reward",
                    order.reward().getCount(), order.reward().getHoverName()),
                    x + 20, y, Panel.COLOUR_TEXT, false);
            y += 15;
        }
        graphics.drawString(font, Component.translatable("mass.quest.detail.expires",
                Panel.duration(order.ticksLeft())), x, y, Panel.COLOUR_MUTED, false);
        y += 11;

        graphics.disableScissor();
        // Same height measurement as the other detail views.
        detailContentHeight = y + detailScroll - viewTop;
        if (scrollbar) {
            Panel.drawScrollbar(graphics, left + Panel.PANEL_WIDTH - 8 - 4, viewTop,
                    viewHeight, detailContentHeight, viewHeight, detailScroll);
        }
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Only a left click on the list selects; in detail views, and for other buttons, the
        // widgets handle the click.
        if (!inDetail() && button == 0) {
            final int listTop = listTop();
            final int rows = visibleRows();
            // Uses the same size as the draw code, so a click on a visible row always maps to an
            // existing entry.
            final int size = listSize();
            for (int i = 0; i < rows && i + scroll < size; i++) {
                final int rowTop = listTop + i * Panel.ROW_HEIGHT;
                // The x range is the same for every row, so a click outside it ends the search at
                // once.
                if (mouseX < left + 8 || mouseX > left + Panel.PANEL_WIDTH - 8) break;
                // The 2 px gap under each row is skipped, matching the hover test in the draw
                // code.
                if (mouseY < rowTop || mouseY >= rowTop + Panel.ROW_HEIGHT - 2) continue;
                switch (tab) {
                    case VISITORS -> selectedVisitor = snapshot.visitors().get(i + scroll).id();
                    case QUESTS -> {
                        selectedQuest = snapshot.quests().get(i + scroll).id();
                        // Resetting lets refreshWidgets preselect the new quest's own skill.
                        chosenSkill = -1;
                    }
                    case EMBASSY -> selectedOrder = snapshot.embassy().orders().get(i + scroll).id();
                    // Alliance rows have no detail view.
                    case ALLIANCE -> { return true; }
                    case TRADE -> selectedContract = snapshot.trade().contracts().get(i + scroll).id();
                }
                // A new detail starts at its top with no known height, and the list scroll resets
                // so back returns to the top of the list.
                detailScroll = 0;
                detailContentHeight = 0;
                scroll = 0;
                refreshWidgets();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double deltaX,
            final double deltaY) {
        // Only vertical wheel movement is handled here; horizontal movement goes to the default
        // handling.
        if (deltaY != 0) {
            if (inDetail()) {
                // Detail views move 22 px per notch, by sign only; the upper bound is clamped on
                // the next draw.
                detailScroll = Math.max(0, detailScroll - (int) Math.signum(deltaY) * 22);
            } else {
                // The list moves one row per event whatever the wheel's magnitude; scrolling up
                // (positive deltaY) moves toward the first entry.
                scroll -= (int) Math.signum(deltaY);
                clampScroll();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    private void clampScroll() {
        // With 10 entries and 4 visible rows, scroll stays within 0..6; a list shorter than the
        // view keeps it at 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, listSize() - visibleRows())));
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the board is open.
        return false;
    }

    /**
     * Declaration order matches the order init adds tabs; key is the translation key for the tab's
     * button label.
     */
    private enum Tab {
        VISITORS("mass.board.tab.visitors"),
        QUESTS("mass.board.tab.quests"),
        EMBASSY("mass.board.tab.embassy"),
        ALLIANCE("mass.board.tab.alliance"),
        TRADE("mass.board.tab.trade");

        private final String key;

        Tab(final String key) {
            this.key = key;
        }
    }
}
