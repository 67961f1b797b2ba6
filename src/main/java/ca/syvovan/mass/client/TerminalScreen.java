/*
 * Shows a snapshot of one colony terminal block on the client and turns button presses into toggle
 * requests to the server. The screen keeps no toggle state of its own: the three switch labels are
 * rebuilt from whatever snapshot `update` last supplied, so a press only shows up once a newer
 * snapshot arrives. `tick` asks the server for a fresh snapshot every REFRESH_INTERVAL ticks.
 * `init` computes the centred layout that `renderBackground` and `render` reuse. `render` then
 * draws the header lines and up to MAX_ROWS job rows, with a tooltip for the hovered row.
 */
package ca.syvovan.mass.client;

import ca.syvovan.mass.craft.DomumSupport;
import ca.syvovan.mass.net.TerminalRequestPayload;
import ca.syvovan.mass.net.TerminalTogglePayload;
import ca.syvovan.mass.terminal.ColonyTerminal;
import ca.syvovan.mass.terminal.TerminalSnapshot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Colony Terminal GUI. Shows the terminal's online state, warehouse, network and
 * autocraft-job queue, plus three toggle switches — Deposit / Withdraw / Autocraft —
 * that send a toggle request for the matching operation
 * ({@link ca.syvovan.mass.terminal.ColonyTerminal}). Job rows are drawn with the shared
 * {@link Panel} styling.
 */
public class TerminalScreen extends Screen {
    /**
     * Counted in client ticks; the first refresh request goes out on the twentieth `tick` call
     * after opening, then every twentieth call after that.
     */
    private static final int REFRESH_INTERVAL = 20;
    private static final int WIDTH = 302;
    private static final int HEADER_HEIGHT = 74;
    private static final int SWITCH_HEIGHT = 20;
    /**
     * Jobs beyond this count are not drawn, because the panel height is sized for exactly this
     * many rows.
     */
    private static final int MAX_ROWS = 8;

    private final BlockPos terminal;
    private TerminalSnapshot snapshot;
    private int ticksUntilRefresh = REFRESH_INTERVAL;
    private int left;
    private int top;
    private int panelHeight;
    private int listTop;

    private Button depositButton;
    private Button withdrawButton;
    private Button autocraftButton;

    public TerminalScreen(BlockPos terminal, TerminalSnapshot snapshot) {
        super(Component.translatable("block.mass.colony_terminal"));
        this.terminal = terminal;
        this.snapshot = snapshot;
    }

    /**
     * True only for the exact block position this screen was opened with.
     */
    public boolean isFor(BlockPos other) {
        return terminal.equals(other);
    }

    /**
     * May be called before `init` has created the buttons; `refreshButtons` covers that case.
     */
    public void update(TerminalSnapshot updated) {
        snapshot = updated;
        refreshButtons();
    }

    @Override
    protected void init() {
        // Adds up to 124 + 8 * Panel.ROW_HEIGHT: header, switch row, an 8px gap, a 14px strip for
        // the jobs heading, the rows, and an 8px bottom margin.
        panelHeight = HEADER_HEIGHT + SWITCH_HEIGHT + 8 + 14 + MAX_ROWS * Panel.ROW_HEIGHT + 8;
        left = (this.width - WIDTH) / 2;
        top = (this.height - panelHeight) / 2;

        int switchTop = top + HEADER_HEIGHT;
        int gap = 4;
        // With WIDTH 302, integer division gives (302 - 16 - 8) / 3 = 92, so the three switches
        // span 284px from left + 8 and leave a 10px right margin.
        int buttonWidth = (WIDTH - 16 - gap * 2) / 3;
        depositButton = this.addRenderableWidget(Button.builder(Component.empty(),
                        button -> toggle(ColonyTerminal.Toggle.DEPOSIT))
                .bounds(left + 8, switchTop, buttonWidth, SWITCH_HEIGHT).build());
        withdrawButton = this.addRenderableWidget(Button.builder(Component.empty(),
                        button -> toggle(ColonyTerminal.Toggle.WITHDRAW))
                .bounds(left + 8 + buttonWidth + gap, switchTop, buttonWidth, SWITCH_HEIGHT).build());
        autocraftButton = this.addRenderableWidget(Button.builder(Component.empty(),
                        button -> toggle(ColonyTerminal.Toggle.AUTOCRAFT))
                .bounds(left + 8 + (buttonWidth + gap) * 2, switchTop, buttonWidth, SWITCH_HEIGHT).build());

        // Uses the same offsets as panelHeight, so the list starts just below the jobs heading,
        // which is drawn at listTop - 12.
        listTop = switchTop + SWITCH_HEIGHT + 8 + 14;
        refreshButtons();
    }

    private void toggle(ColonyTerminal.Toggle which) {
        // Leaves the local snapshot unchanged, so the label keeps its old value until the next
        // snapshot comes in.
        PacketDistributor.sendToServer(new TerminalTogglePayload(terminal, which));
    }

    private void refreshButtons() {
        // All three buttons are assigned together in `init`, so checking one of them is enough.
        if (depositButton == null) {
            return;
        }
        depositButton.setMessage(label("mass.terminal.deposit", snapshot.deposits()));
        withdrawButton.setMessage(label("mass.terminal.withdraw", snapshot.withdraws()));
        autocraftButton.setMessage(label("mass.terminal.autocraft", snapshot.autocrafts()));
    }

    /**
     * Online takes precedence, so "locked" is shown only for an offline terminal that is also not
     * unlocked.
     */
    private Component stateLabel() {
        if (snapshot.online()) {
            return Component.translatable("mass.terminal.online").withColor(Panel.COLOUR_GOOD);
        }
        if (!snapshot.unlocked()) {
            return Component.translatable("mass.terminal.locked").withColor(Panel.COLOUR_BAD);
        }
        return Component.translatable("mass.terminal.offline").withColor(Panel.COLOUR_BAD);
    }

    private static Component label(String key, boolean on) {
        return Component.translatable(key).append(": ")
                .append(Component.translatable(on ? "mass.terminal.on" : "mass.terminal.off"));
    }

    @Override
    public void tick() {
        // The counter is decremented before the comparison, so it reaches zero on the twentieth
        // call.
        if (--ticksUntilRefresh <= 0) {
            ticksUntilRefresh = REFRESH_INTERVAL;
            PacketDistributor.sendToServer(new TerminalRequestPayload(terminal));
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open, so
        // snapshots keep changing.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Drawn as part of the background so that the widgets and the text from `render` paint
        // over the panel.
        Panel.drawPanel(graphics, left, top, WIDTH, panelHeight);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        int y = top + 8;
        graphics.drawString(font, this.title, left + 8, y, Panel.COLOUR_TEXT, false);
        y += 12;

        graphics.drawString(font, Component.translatable("mass.terminal.state", stateLabel()),
                left + 8, y, Panel.COLOUR_MUTED, false);
        y += 11;

        // With no warehouse, the line becomes a red "no warehouse" message instead of coordinates
        // and colony id.
        Component warehouse = snapshot.warehouse()
                .map(pos -> Component.translatable("mass.terminal.warehouse",
                        pos.getX(), pos.getY(), pos.getZ(), snapshot.colonyId()))
                .orElse(Component.translatable("mass.terminal.no_warehouse").withColor(Panel.COLOUR_BAD));
        graphics.drawString(font, warehouse, left + 8, y, Panel.COLOUR_MUTED, false);
        y += 11;

        graphics.drawString(font,
                Component.translatable("mass.terminal.network", snapshot.stored(), snapshot.cpus()),
                left + 8, y, Panel.COLOUR_MUTED, false);
        y += 11;

        graphics.drawString(font,
                Component.translatable(snapshot.hasCutter() ? "mass.terminal.cutter" : "mass.terminal.no_cutter"),
                left + 8, y, snapshot.hasCutter() ? Panel.COLOUR_MUTED : Panel.COLOUR_BAD, false);

        graphics.drawString(font, Component.translatable("mass.terminal.jobs"), left + 8,
                listTop - 12, Panel.COLOUR_TEXT, false);
        if (snapshot.jobs().isEmpty()) {
            // With no jobs, the message tells a network with zero CPUs apart from an idle one, and
            // the early return skips the tooltip pass.
            Panel.drawEmpty(graphics, font, left, listTop,
                    Component.translatable(snapshot.cpus() == 0 ? "mass.terminal.no_cpu" : "mass.terminal.idle"));
            return;
        }

        ItemStack hovered = ItemStack.EMPTY;
        int shown = Math.min(MAX_ROWS, snapshot.jobs().size());
        for (int i = 0; i < shown; i++) {
            TerminalSnapshot.Job job = snapshot.jobs().get(i);
            int rowTop = listTop + i * Panel.ROW_HEIGHT;
            // The bottom 2px of each row are excluded, so the gap between rows does not count as
            // hovering.
            boolean hover = mouseX >= left + 8 && mouseX < left + WIDTH - 8
                    && mouseY >= rowTop && mouseY < rowTop + Panel.ROW_HEIGHT - 2;
            Panel.drawRow(graphics, left + 8, rowTop, left + WIDTH - 8, i, hover);

            ItemStack icon = DomumSupport.displayIcon(job.item());
            graphics.renderItem(icon, left + 8 + 3, rowTop + 3);
            graphics.drawString(font, DomumSupport.label(job.item()), left + 8 + 24,
                    rowTop + 3, Panel.COLOUR_TEXT, false);

            Component progress = Component.translatable("mass.terminal.progress",
                    job.progress(), job.total(),
                    job.cpu().isEmpty() ? Component.translatable("mass.terminal.cpu") : Component.literal(job.cpu()));
            graphics.drawString(font, progress, left + 8 + 24, rowTop + 13, Panel.COLOUR_PENDING, false);

            if (hover) {
                hovered = job.item();
            }
        }

        // The tooltip is rendered after every row so that it draws on top of them.
        if (!hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }
}
