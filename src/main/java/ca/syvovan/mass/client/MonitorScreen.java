/*
 * Shows one bridge's monitor snapshot in four tabs: open and filled request lists, per-building
 * material needs, and a colonist roster with a per-colonist detail view. update swaps in each new
 * MonitorSnapshot, drops any detail selection no longer in it, and re-clamps scrolling. tick sends
 * a MonitorRequestPayload every REFRESH_INTERVAL ticks with flags for the active tab, and runs
 * down the cooldown shared by the fill and craft buttons. refreshWidgetVisibility derives every
 * button's visibility, state and label from tab, selection, sort and cooldown. Drawing and click
 * hit-testing share the geometry from listTop, visibleRows and scroll, so clicks land on drawn
 * rows.
 */
package ca.syvovan.mass.client;

import ca.syvovan.mass.monitor.BuildRequirement;
import ca.syvovan.mass.monitor.CitizenEntry;
import ca.syvovan.mass.monitor.CitizenRequest;
import ca.syvovan.mass.monitor.MonitorEntry;
import ca.syvovan.mass.monitor.MonitorSnapshot;
import ca.syvovan.mass.net.CraftAllPayload;
import ca.syvovan.mass.net.FillRequestPayload;
import ca.syvovan.mass.net.MonitorRequestPayload;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class MonitorScreen extends Screen {
	/**
	 * Declaration order sets the order of the tab buttons from left to right, because init walks
	 * Tab.values(). key is the translation key of each button's label.
	 */
	private enum Tab {
		OPEN("mass.monitor.tab.open"),
		FILLED("mass.monitor.tab.filled"),
		BUILD("mass.monitor.tab.build"),
		COLONISTS("mass.monitor.tab.colonists");

		private final String key;

		Tab(final String key) {
			this.key = key;
		}
	}

	/**
	 * Fixed sort keys, in cycle order; the per-skill sorts follow from
	 * {@link #SKILL_SORT_BASE}. The first two fixed keys sort ascending when
	 * cycled to, the rest descending.
	 */
	private static final String[] FIXED_SORTS = {
		"mass.monitor.sort.name",
		"mass.monitor.sort.job",
		"mass.monitor.sort.happiness",
		"mass.monitor.sort.health",
		"mass.monitor.sort.saturation",
		"mass.monitor.sort.total",
	};

	/**
	 * A sortKey below this value indexes FIXED_SORTS. A value n at or above it sorts by skill n -
	 * SKILL_SORT_BASE. With six fixed keys, sortKey 6 is the first name in snapshot.skillNames().
	 */
	private static final int SKILL_SORT_BASE = FIXED_SORTS.length;

	/**
	 * Pixels from the panel top to the control row. The five header text lines and the tab buttons
	 * (top + 68, 18 high) all sit inside it.
	 */
	private static final int HEADER_HEIGHT = 90;
	/** Height of the control row under the tabs (sort bar or craft button). */
	private static final int SORT_ROW = 20;

	/**
	 * init clamps the fitted row count to this range, and the panel height then follows from the
	 * chosen count.
	 */
	private static final int MIN_ROWS = 3;
	private static final int MAX_ROWS = 7;

	/** Ticks between snapshot requests. */
	private static final int REFRESH_INTERVAL = 20;
	/** Ticks the craft and fill buttons stay disabled after a press. */
	private static final int CRAFT_COOLDOWN_TICKS = 60;

	/**
	 * Identifies the monitor being shown. Every outgoing payload carries it, and isFor compares
	 * against it.
	 */
	private final GlobalPos bridge;
	/**
	 * Replaced as a whole by update and only read here. Every list, count and label drawn comes
	 * from it.
	 */
	private MonitorSnapshot snapshot;
	private Tab tab = Tab.OPEN;
	/**
	 * Index of the first visible row. One value is shared by every list view, and it is reset to 0
	 * whenever the list being shown changes.
	 */
	private int scroll;
	/** Pixel scroll of the citizen detail; reset to 0 on opening one. */
	private int detailScroll;
	/**
	 * Content height in pixels, measured while drawing the previous frame. The next draw clamps
	 * detailScroll against it, so the clamp trails content changes by one frame.
	 */
	private int detailContentHeight;
	private int ticksUntilRefresh = REFRESH_INTERVAL;
	/**
	 * Index into FIXED_SORTS or a skill, as described at SKILL_SORT_BASE. The default 2 descends,
	 * matching the rule in cycleSort.
	 */
	private int sortKey = 2; // default: happiness
	private boolean descending = true;
	/** Open colonist detail (citizen id), or `-1` for the roster list. */
	private int selectedCitizen = -1;

	/** Open builder-detail building, or null for the per-builder list. */
	@Nullable
	private BlockPos selectedBuilder;

	/**
	 * Panel origin and size, all recomputed by init from the screen size.
	 */
	private int left;
	private int top;
	private int panelHeight;
	private int maxRows;

	/**
	 * These stay null until init runs, which is why refreshWidgetVisibility bails out early before
	 * then.
	 */
	private Button sortKeyButton;
	private Button sortDirButton;
	private Button backButton;
	private Button craftAllButton;
	private Button fillButton;

	/**
	 * Ticks left before the fill and craft buttons re-enable. It is shared, so pressing either
	 * button locks both.
	 */
	private int craftCooldown;

	/**
	 * Only stores state here. Layout and widgets are built later, in init.
	 */
	public MonitorScreen(GlobalPos bridge, MonitorSnapshot snapshot) {
		super(Component.translatable("mass.monitor.title"));
		this.bridge = bridge;
		this.snapshot = snapshot;
	}

	public boolean isFor(GlobalPos other) {
		return bridge.equals(other);
	}

	/**
	 * The selection is checked against the new data before refreshWidgetVisibility runs, because
	 * the fill button's visibility reads findSelected.
	 */
	public void update(MonitorSnapshot updated) {
		this.snapshot = updated;
		// the selected entry is gone from the snapshot — drop the stale detail view
		if (selectedCitizen != -1 && findSelected() == null) {
			selectedCitizen = -1;
		}
		// Keeps the builder detail only while some build row still names that building.
		if (selectedBuilder != null && !builders().contains(selectedBuilder)) {
			selectedBuilder = null;
		}

		refreshWidgetVisibility();
		// The new lists may be shorter than before, so scroll is pulled back into range.
		clampScroll();
	}

	@Override
	protected void init() {
		// Reserves 40 pixels of screen margin, the header and an 8-pixel bottom margin. With
		// height 240 this leaves 240 - 40 - 90 - 8 = 102 pixels, which is divided by
		// Panel.ROW_HEIGHT and then clamped to 3..7 rows.
		int availableHeight = Math.max(0, this.height - 40 - HEADER_HEIGHT - 8);
		this.maxRows = Math.max(MIN_ROWS, Math.min(MAX_ROWS, availableHeight / Panel.ROW_HEIGHT));
		this.panelHeight = HEADER_HEIGHT + this.maxRows * Panel.ROW_HEIGHT + 8;
		this.left = (this.width - Panel.PANEL_WIDTH) / 2;
		this.top = (this.height - this.panelHeight) / 2;

		Tab[] tabs = Tab.values();

		// The tabs share 286 pixels with 4-pixel gaps. Four tabs give (286 - 12) / 4 = 68 pixels
		// each, with integer division dropping the half pixel.
		int tabWidth = (286 - (tabs.length - 1) * 4) / tabs.length;
		int tabX = this.left + 8;

		for (Tab value : tabs) {
			// Switching tabs clears both detail selections and the scroll, so each tab opens at
			// the top of its list.
			this.addRenderableWidget(Button.builder(Component.translatable(value.key), button -> {
				this.tab = value;
				this.scroll = 0;
				this.selectedCitizen = -1;
				this.selectedBuilder = null;
				refreshWidgetVisibility();
			}).bounds(tabX, this.top + 68, tabWidth, 18).build());

			tabX += tabWidth + 4;
		}

		// The control row sits directly under the header. The sort, back, fill and craft buttons
		// all use it, and refreshWidgetVisibility decides which of them show.
		int rowY = this.top + HEADER_HEIGHT;
		int directionWidth = 30;
		// 286 - 30 - 4 = 252 pixels, leaving room for the direction button and its gap.
		int sortWidth = 286 - directionWidth - 4;

		this.sortKeyButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> cycleSort())
			.bounds(this.left + 8, rowY, sortWidth, 16).build());

		this.sortDirButton = this.addRenderableWidget(
			Button.builder(Component.empty(), button -> {
				// Flips only the direction. sortKey and scroll are left untouched.
				this.descending = !this.descending;
				refreshWidgetVisibility();
			}).bounds(this.left + 8 + sortWidth + 4, rowY, directionWidth, 16).build()
		);

		// "back" button at the right end of the control row
		this.backButton = this.addRenderableWidget(
			Button.builder(Component.translatable("mass.monitor.back"), button -> {
				// Leaves either detail view for its list, starting back at the top.
				this.selectedCitizen = -1;
				this.selectedBuilder = null;
				this.scroll = 0;
				refreshWidgetVisibility();
			}).bounds(this.left + Panel.PANEL_WIDTH - 8 - 44, rowY, 44, 16).build()
		);

		// colonist detail: fill a waiting colonist's requests
		this.fillButton = this.addRenderableWidget(
			Button.builder(Component.translatable("mass.citizen.fill"), button -> pressFill())
				.bounds(this.left + 8, rowY, 238, 16).build()
		);

		// build tab: craft everything missing, or just the selected building's materials
		this.craftAllButton = this.addRenderableWidget(
			Button.builder(Component.empty(), button -> pressCraftAll())
				.bounds(this.left + 8, rowY, 238, 16).build()
		);

		// maxRows and the panel size can differ from an earlier init, so visibility and scroll are
		// refreshed after the widgets exist.
		refreshWidgetVisibility();
		clampScroll();
	}

	private void pressFill() {
		// The button is shown only in a colonist detail view, but the id is still checked so that
		// -1 is never sent.
		if (this.selectedCitizen == -1) {
			return;
		}
		PacketDistributor.sendToServer(new FillRequestPayload(this.bridge, this.selectedCitizen));
		this.craftCooldown = CRAFT_COOLDOWN_TICKS;
		refreshWidgetVisibility();
	}

	private void pressCraftAll() {
		// An empty Optional asks the server for every building's materials, while a present one
		// names the building whose detail is open.
		PacketDistributor.sendToServer(
			new CraftAllPayload(this.bridge, Optional.ofNullable(this.selectedBuilder))
		);

		this.craftCooldown = CRAFT_COOLDOWN_TICKS;

		refreshWidgetVisibility();
	}

	private void cycleSort() {
		// Counts the fixed keys plus one per skill. With 6 fixed and 3 skills there are 9 keys, so
		// key 8 wraps to 0. Math.max keeps the modulus at least 1.
		int count = SKILL_SORT_BASE + this.snapshot.skillNames().size();
		this.sortKey = (this.sortKey + 1) % Math.max(1, count);
		// Keys 0 and 1 (name and job) start ascending, all others start descending, as FIXED_SORTS
		// documents.
		this.descending = this.sortKey > 1;
		this.scroll = 0;
		refreshWidgetVisibility();
	}

	private void refreshWidgetVisibility() {
		if (this.sortKeyButton == null) {
			// widgets are only created in init()
			return;
		}

		// The sort bar belongs to the roster list only, not to the citizen detail view.
		boolean sorting = this.tab == Tab.COLONISTS && this.selectedCitizen == -1;
		this.sortKeyButton.visible = sorting;
		this.sortDirButton.visible = sorting;

		// Back appears in either detail view: a selected citizen on the colonists tab, or a
		// selected building on the build tab.
		this.backButton.visible = (this.tab == Tab.COLONISTS && this.selectedCitizen != -1) ||
			(this.tab == Tab.BUILD && this.selectedBuilder != null);

		if (this.fillButton != null) {
			// findSelected is skipped when nothing is selected. A citizen missing from the
			// snapshot also hides the button.
			CitizenEntry citizen = this.selectedCitizen == -1 ? null : findSelected();
			this.fillButton.visible = citizen != null && citizen.waiting();
			this.fillButton.active = this.craftCooldown <= 0;

			// (ticks + 19) / 20 rounds up to whole seconds at 20 ticks per second: 60 ticks show
			// 3, 41 show 3, and 1 shows 1.
			this.fillButton.setMessage(
				this.craftCooldown > 0
					? Component.translatable("mass.craft.wait", (this.craftCooldown + 19) / 20)
					: Component.translatable("mass.citizen.fill")
			);
		}

		if (this.craftAllButton != null) {
			this.craftAllButton.visible = this.tab == Tab.BUILD;
			this.craftAllButton.active = this.craftCooldown <= 0;

			this.craftAllButton.setMessage(
				this.craftCooldown > 0
					? Component.translatable("mass.craft.wait", (this.craftCooldown + 19) / 20)
					: Component.translatable(this.selectedBuilder == null ? "mass.craft.all" : "mass.craft.this")
			);

			// shorter when the back button is beside it
			this.craftAllButton.setWidth(286 - (this.selectedBuilder != null ? 48 : 0));
		}

		// Labels are refreshed even while the sort buttons are hidden, so they are already correct
		// when the roster reappears.
		this.sortKeyButton.setMessage(Component.translatable("mass.monitor.sort", sortLabel()));
		this.sortDirButton.setMessage(Component.literal(this.descending ? "▼" : "▲"));
	}

	private Component sortLabel() {
		if (this.sortKey < SKILL_SORT_BASE) {
			return Component.translatable(FIXED_SORTS[this.sortKey]);
		}

		int index = this.sortKey - SKILL_SORT_BASE;
		java.util.List<String> names = this.snapshot.skillNames();

		// "?" covers a sortKey chosen while more skills existed than the current snapshot lists.
		return Component.literal(index < names.size() ? names.get(index) : "?");
	}

	/** The first row's top edge: below the header, plus the control row on the colonists and build tabs. */
	private int listTop() {
		boolean sortBar = this.tab == Tab.COLONISTS || this.tab == Tab.BUILD;

		return this.top + HEADER_HEIGHT + (sortBar ? SORT_ROW : 0);
	}

	/** Rows that fit in the panel from {@link #listTop} to the bottom margin. */
	private int visibleRows() {
		// Never below 1, so list loops and the scroll clamp always have at least one row to work
		// with.
		return Math.max(1, (this.top + this.panelHeight - 8 - listTop()) / Panel.ROW_HEIGHT);
	}

	private java.util.List<MonitorEntry> rows() {
		return switch (this.tab) {
			case OPEN -> this.snapshot.open();
			case FILLED -> this.snapshot.filled();
			// These tabs draw their own lists, so the generic list here is empty for them.
			case BUILD, COLONISTS -> java.util.List.of();
		};
	}

	private java.util.List<CitizenEntry> sortedCitizens() {
		// Copies the snapshot list so sorting never reorders the snapshot itself. Render and click
		// both call this, so their indexes agree.
		java.util.List<CitizenEntry> sorted = new java.util.ArrayList<>(this.snapshot.citizens());

		Comparator<CitizenEntry> comparator = switch (this.sortKey) {
			// Text keys compare lower-cased in Locale.ROOT, making the order case-insensitive and
			// independent of the user's locale.
			case 0 -> Comparator.comparing(citizen -> citizen.name().toLowerCase(java.util.Locale.ROOT));
			case 1 -> Comparator.comparing(citizen -> citizen.job().getString().toLowerCase(java.util.Locale.ROOT));
			case 2 -> Comparator.comparingDouble(CitizenEntry::happiness);
			case 3 -> Comparator.comparingDouble(CitizenEntry::health);
			case 4 -> Comparator.comparingDouble(CitizenEntry::saturation);
			case 5 -> Comparator.comparingInt(CitizenEntry::totalSkill);
			// Any key past the fixed ones is a skill index, as described at SKILL_SORT_BASE.
			default -> Comparator.comparingInt(citizen -> citizen.skill(this.sortKey - SKILL_SORT_BASE));
		};

		// List.sort is stable, so ties keep snapshot order in both directions.
		sorted.sort(this.descending ? comparator.reversed() : comparator);

		return sorted;
	}

	/**
	 * Linear search by id. It returns null once the citizen has left the snapshot.
	 */
	private @Nullable CitizenEntry findSelected() {
		for (CitizenEntry citizen : this.snapshot.citizens()) {
			if (citizen.id() == this.selectedCitizen) {
				return citizen;
			}
		}

		return null;
	}

	@Override
	public void tick() {
		// Decrements only while the cooldown is positive, and refreshes widgets only on the tick
		// it reaches zero.
		if (this.craftCooldown > 0 && --this.craftCooldown <= 0) {
			// unlock the buttons the moment the cooldown lapses
			refreshWidgetVisibility();
		}

		// The first request goes out REFRESH_INTERVAL ticks after opening, since the constructor's
		// snapshot covers the wait until then.
		if (--this.ticksUntilRefresh > 0) {
			return;
		}

		this.ticksUntilRefresh = REFRESH_INTERVAL;

		// ask for the extra data the visible tab needs
		int slices = 0;

		// The open and filled tabs send no extra flags (slices stays 0). The other two tabs each
		// ask for one data slice.
		if (this.tab == Tab.COLONISTS) {
			slices |= MonitorRequestPayload.CITIZENS;
		} else if (this.tab == Tab.BUILD) {
			slices |= MonitorRequestPayload.BUILD;
		}

		PacketDistributor.sendToServer(new MonitorRequestPayload(this.bridge, slices));
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(graphics, mouseX, mouseY, partialTick);

		// Drawn as part of the background, so the buttons and the text drawn in render sit on top
		// of it.
		Panel.drawPanel(graphics, this.left, this.top, Panel.PANEL_WIDTH, this.panelHeight);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Widgets come first, then header and tab content, so text is painted after the buttons.
		super.render(graphics, mouseX, mouseY, partialTick);

		drawHeader(graphics);

		if (this.tab == Tab.COLONISTS) {
			if (this.selectedCitizen != -1) {
				drawCitizenDetail(graphics, mouseX, mouseY);
			} else {
				drawRoster(graphics, mouseX, mouseY);
			}
		} else if (this.tab == Tab.BUILD) {
			drawBuild(graphics, mouseX, mouseY);
		} else {
			drawRows(graphics, mouseX, mouseY);
		}
	}

	/**
	 * Header lines step down 14, 11, 11 and 11 pixels from top + 8.
	 */
	private void drawHeader(GuiGraphics graphics) {
		int x = this.left + 8;
		int y = this.top + 8;

		graphics.drawString(this.font, this.title, x, y, Panel.COLOUR_TEXT, false);

		Component status = this.snapshot.enabled()
			? Component.translatable("mass.status.on").withStyle(ChatFormatting.GREEN)
			: Component.translatable("mass.status.off").withStyle(ChatFormatting.RED);

		// Right-aligned: the text's own width is subtracted from the panel's inner right edge.
		graphics.drawString(this.font, status, this.left + Panel.PANEL_WIDTH - 8 - this.font.width(status), y, Panel.COLOUR_TEXT, false);

		y += 14;
		graphics.drawString(this.font, Component.translatable("mass.monitor.colony", this.snapshot.colony()), x, y, Panel.COLOUR_MUTED, false);

		y += 11;

		// Shows the warehouse position in short form, or the "none" text when the snapshot has
		// none.
		Component where = this.snapshot.warehouse()
			.map(pos -> Component.literal(pos.toShortString()))
			.orElse(Component.translatable("mass.status.none"));

		graphics.drawString(this.font, Component.translatable("mass.monitor.link", this.snapshot.network(), where), x, y, Panel.COLOUR_MUTED, false);

		y += 11;

		Component summary = switch (this.tab) {
			case BUILD -> Component.translatable("mass.monitor.stillneeded", totalMissing());
			case COLONISTS -> Component.translatable("mass.monitor.population", this.snapshot.citizens().size());
			default -> Component.translatable("mass.monitor.total", this.snapshot.totalSupplied());
		};

		graphics.drawString(this.font, summary, x, y, Panel.COLOUR_MUTED, false);

		y += 11;

		// The fifth line, at top + 55, is drawn only when the problem text is non-empty. It sits
		// just above the tabs at top + 68.
		if (!this.snapshot.problem().getString().isEmpty()) {
			graphics.drawString(this.font, this.snapshot.problem().copy().withStyle(ChatFormatting.RED), x, y, Panel.COLOUR_TEXT, false);
		}

	}

	private void drawRows(GuiGraphics graphics, int mouseX, int mouseY) {
		java.util.List<MonitorEntry> rows = rows();

		int tabTop = listTop();
		int rowLeft = this.left + 8;
		int rowRight = this.left + Panel.PANEL_WIDTH - 8;
		int visible = visibleRows();

		if (rows.isEmpty()) {
			drawEmpty(graphics, tabTop);
			return;
		}

		// When rows overflow, 6 pixels are taken from the right for the scrollbar.
		boolean bar = rows.size() > visible;
		int contentRight = bar ? rowRight - 6 : rowRight;

		ItemStack hovered = ItemStack.EMPTY;

		// Stops at the visible count or at the list end, whichever comes first.
		for (int i = 0; i < visible && i + this.scroll < rows.size(); i++) {
			MonitorEntry entry = rows.get(i + this.scroll);

			int y = tabTop + i * Panel.ROW_HEIGHT;

			// Striping uses the screen row i, not the list index, so the stripes stay put while
			// scrolling.
			graphics.fill(rowLeft, y, contentRight, y + Panel.ROW_HEIGHT - 2, i % 2 == 0 ? Panel.COLOUR_ROW_ALT : Panel.COLOUR_ROW);

			if (!entry.icon().isEmpty()) {
				graphics.renderFakeItem(entry.icon(), rowLeft + 3, y + 3);
			}

			Component count = counts(entry);
			int countWidth = this.font.width(count);

			// muted when skipped, green once nothing is outstanding, tab tint otherwise
			int countColor;

			// Unhandled entries are always muted. An open entry with nothing outstanding turns
			// pending, and the rest take the tab's tint.
			if (!entry.handled()) {
				countColor = Panel.COLOUR_MUTED;
			} else if (this.tab == Tab.OPEN && entry.outstanding() <= 0) {
				countColor = Panel.COLOUR_PENDING;
			} else {
				countColor = tint();
			}

			graphics.drawString(this.font, count, contentRight - 4 - countWidth, y + 8, countColor, false);

			int textLeft = rowLeft + 24;
			// Clamped at 0 so a wide count never yields a negative clip width.
			int textWidth = Math.max(0, contentRight - 6 - countWidth - textLeft);

			String name = this.font.plainSubstrByWidth(entry.name().getString(), textWidth);

			graphics.drawString(this.font, name, textLeft, y + 3, entry.handled() ? Panel.COLOUR_TEXT : Panel.COLOUR_MUTED, false);

			String requester = this.font.plainSubstrByWidth(entry.requester().getString(), textWidth);

			graphics.drawString(this.font, requester, textLeft, y + 13, Panel.COLOUR_MUTED, false);

			// The hover box is the 16-pixel icon square at rowLeft + 3 to rowLeft + 19, both edges
			// inclusive.
			if (!entry.icon().isEmpty() && mouseX >= rowLeft + 3 && mouseX <= rowLeft + 19 && mouseY >= y + 3 && mouseY <= y + 19) {
				hovered = entry.icon();
			}
		}

		// The tooltip is drawn after the loop so later rows cannot paint over it.
		if (!hovered.isEmpty()) {
			graphics.renderTooltip(this.font, hovered, mouseX, mouseY);
		}

		if (bar) {
			drawScrollbar(graphics, contentRight + 2, tabTop, visible * Panel.ROW_HEIGHT, rows.size(), visible);
		}
	}

	private void drawRoster(GuiGraphics graphics, int mouseX, int mouseY) {
		java.util.List<CitizenEntry> citizens = sortedCitizens();

		int tabTop = listTop();
		int rowLeft = this.left + 8;
		int rowRight = this.left + Panel.PANEL_WIDTH - 8;
		int visible = visibleRows();

		if (citizens.isEmpty()) {
			drawEmpty(graphics, tabTop);
			return;
		}

		boolean bar = citizens.size() > visible;
		int contentRight = bar ? rowRight - 6 : rowRight;

		for (int i = 0; i < visible && i + this.scroll < citizens.size(); i++) {
			CitizenEntry citizen = citizens.get(i + this.scroll);

			int y = tabTop + i * Panel.ROW_HEIGHT;

			// The whole row width is the hover target, excluding the 2-pixel gap below each row.
			boolean hovered = mouseX >= rowLeft && mouseX <= contentRight && mouseY >= y && mouseY < y + Panel.ROW_HEIGHT - 2;

			graphics.fill(rowLeft, y, contentRight, y + Panel.ROW_HEIGHT - 2, hovered ? Panel.COLOUR_ROW_HOVER : i % 2 == 0 ? Panel.COLOUR_ROW_ALT : Panel.COLOUR_ROW);

			// the chosen sort's value, flush right, so the list answers the cycle button
			Component value = sortValue(citizen);
			int valueWidth = this.font.width(value);

			graphics.drawString(this.font, value, contentRight - 4 - valueWidth, y + 8, Panel.COLOUR_PEOPLE, false);

			int textLeft = rowLeft + 6;
			int textWidth = Math.max(0, contentRight - 6 - valueWidth - textLeft);

			// name first; a "!" badge marks a colonist waiting for items
			String name = citizen.name() + (citizen.child()
				? " " + Component.translatable("mass.monitor.child").getString()
				: "");

			// Reserves 14 pixels for the badge, a 3-pixel gap plus a 9-pixel box and spare, only
			// when the colonist is waiting. The name keeps its natural width when it fits.
			int nameWidth = Math.min(this.font.width(name), textWidth - (citizen.waiting() ? 14 : 0));

			graphics.drawString(this.font, this.font.plainSubstrByWidth(name, Math.max(0, nameWidth)), textLeft, y + 3, Panel.COLOUR_TEXT, false);

			if (citizen.waiting()) {
				// The badge follows the name as drawn, so a clipped name pulls it left.
				int dotX = textLeft + nameWidth + 3;
				graphics.fill(dotX, y + 2, dotX + 9, y + 12, Panel.COLOUR_ALERT_BG);
				graphics.drawString(this.font, "!", dotX + 3, y + 3, Panel.COLOUR_ALERT, false);
			}

			// Clipped to the same width as the name, leaving the sort value on the right
			// uncovered.
			String subtitle = citizen.job().getString() + " · " + citizen.status().getString();

			graphics.drawString(this.font, this.font.plainSubstrByWidth(subtitle, textWidth), textLeft, y + 13, Panel.COLOUR_MUTED, false);
		}

		if (bar) {
			drawScrollbar(graphics, contentRight + 2, tabTop, visible * Panel.ROW_HEIGHT, citizens.size(), visible);
		}
	}

	private void drawCitizenDetail(GuiGraphics graphics, int mouseX, int mouseY) {
		CitizenEntry citizen = findSelected();

		// the citizen may have left the snapshot since the last refresh
		if (citizen == null) {
			// Falls back to the roster when the citizen is gone, which can happen between update
			// calls.
			this.selectedCitizen = -1;
			refreshWidgetVisibility();
			return;
		}

		int sectionLeft = this.left + 8;
		int viewportTop = listTop() + 2;
		int viewportBottom = this.top + this.panelHeight - 8;
		int viewportHeight = viewportBottom - viewportTop;

		// Keeps detailScroll between 0 and content height minus viewport height. The content
		// height comes from the previous frame.
		this.detailScroll = Math.max(0, Math.min(this.detailScroll, Math.max(0, this.detailContentHeight - viewportHeight)));

		boolean bar = this.detailContentHeight > viewportHeight;
		// With a scrollbar, text stops 8 pixels earlier to leave room for it.
		int textRight = this.left + Panel.PANEL_WIDTH - 8 - (bar ? 8 : 0);

		// Content starts detailScroll pixels above the viewport. The scissor below hides whatever
		// lies outside.
		int y = viewportTop - this.detailScroll;

		// clip the scrolled content to the viewport
		graphics.enableScissor(this.left, viewportTop, this.left + Panel.PANEL_WIDTH, viewportBottom);

		graphics.drawString(this.font, Component.literal(citizen.name()).withStyle(ChatFormatting.WHITE), sectionLeft, y, Panel.COLOUR_TEXT, false);

		y += 13;
		graphics.drawString(this.font, Component.translatable("mass.monitor.detail.job", citizen.job()), sectionLeft, y, Panel.COLOUR_MUTED, false);

		y += 11;
		graphics.drawString(this.font, Component.translatable("mass.monitor.detail.status", citizen.status()), sectionLeft, y, Panel.COLOUR_PEOPLE, false);

		y += 13;

		// Shows current and maximum health rounded to whole numbers, or the unknown text when
		// health is not known.
		Component health = citizen.healthKnown()
			? Component.literal(String.format(java.util.Locale.ROOT, "%.0f / %.0f", citizen.health(), citizen.maxHealth()))
			: Component.translatable("mass.monitor.unknown");

		graphics.drawString(this.font, Component.translatable("mass.monitor.detail.health", health), sectionLeft, y, Panel.COLOUR_MUTED, false);

		Component saturation = Component.literal(String.format(java.util.Locale.ROOT, "%.1f", citizen.saturation()));

		// Health, saturation and happiness share one line, at x offsets 0, 100 and 196.
		graphics.drawString(this.font, Component.translatable("mass.monitor.detail.saturation", saturation), sectionLeft + 100, y, Panel.COLOUR_MUTED, false);

		Component happiness = Component.literal(String.format(java.util.Locale.ROOT, "%.1f", citizen.happiness()));

		graphics.drawString(this.font, Component.translatable("mass.monitor.detail.happiness", happiness), sectionLeft + 196, y, Panel.COLOUR_MUTED, false);

		y += 14;

		// current task lines; the second line, or a lone line, is highlighted
		if (!citizen.task().isEmpty()) {
			graphics.drawString(this.font, Component.translatable("mass.task.heading"), sectionLeft, y, Panel.COLOUR_BUILD, false);
			y += 11;

			for (int i = 0; i < citizen.task().size(); i++) {
				java.util.List<Component> taskLines = citizen.task();
				// keep multi-line entries on one line
				String line = taskLines.get(i).getString().replace("\n", " ");
				// Leaves a 4-pixel indent on each side of the task text.
				String shown = this.font.plainSubstrByWidth(line, textRight - sectionLeft - 4);

				int color = i == 1 || taskLines.size() == 1 ? Panel.COLOUR_TEXT : Panel.COLOUR_MUTED;

				graphics.drawString(this.font, shown, sectionLeft + 4, y, color, false);
				y += 11;
			}

			y += 3;
		}

		// outstanding requests of a waiting colonist, icons included, scrolling with the rest
		ItemStack hoveredStack = ItemStack.EMPTY;

		// Only a waiting colonist lists its requests, each as an icon, a name and an
		// outstanding/requested count.
		if (citizen.waiting()) {
			graphics.drawString(this.font, Component.translatable("mass.citizen.waiting"), sectionLeft, y, Panel.COLOUR_ALERT, false);
			y += 11;

			for (CitizenRequest request : citizen.requests()) {
				if (!request.icon().isEmpty()) {
					graphics.renderFakeItem(request.icon(), sectionLeft, y - 1);

					// The hover band is clipped to the viewport, so rows scrolled out of sight
					// give no tooltip.
					if (mouseX >= sectionLeft && mouseX <= textRight && mouseY >= Math.max(y - 1, viewportTop) && mouseY < Math.min(y + 10, viewportBottom)) {
						hoveredStack = request.icon();
					}
				}

				Component count = Component.translatable("mass.citizen.need", request.outstanding(), request.requested());

				// The name is clipped to leave the 20-pixel icon column, a 4-pixel gap and the
				// right-aligned count.
				graphics.drawString(
					this.font,
					this.font.plainSubstrByWidth(request.name().getString(), textRight - sectionLeft - 24 - this.font.width(count)),
					sectionLeft + 20,
					y,
					Panel.COLOUR_TEXT,
					false
				);

				graphics.drawString(this.font, count, textRight - this.font.width(count), y, Panel.COLOUR_ALERT, false);

				y += 11;
			}

			y += 3;
		}

		// skill names and levels in two columns
		java.util.List<String> names = this.snapshot.skillNames();
		// Two columns split the text width. Each level is right-aligned 12 pixels inside its
		// column.
		int columnWidth = (textRight - sectionLeft) / 2;
		int skillRows = 0;

		for (int i = 0; i < names.size(); i++) {
			int column = i % 2;
			// Skills fill left then right, row by row. Five skills take rows 0, 0, 1, 1, 2, so
			// skillRows ends at 3.
			int rowIndex = i / 2;
			skillRows = Math.max(skillRows, rowIndex + 1);

			int x = sectionLeft + column * columnWidth;
			int rowY = y + rowIndex * 10;
			int level = citizen.skill(i);

			graphics.drawString(this.font, names.get(i), x, rowY, Panel.COLOUR_MUTED, false);

			String value = Integer.toString(level);

			graphics.drawString(this.font, value, x + columnWidth - 12 - this.font.width(value), rowY, Panel.COLOUR_TEXT, false);
		}

		y += skillRows * 10;

		// The scissor is lifted before the scrollbar and tooltip, so neither is clipped.
		graphics.disableScissor();

		// Adding detailScroll back gives the unscrolled content height. The next frame uses it for
		// clamping and for the bar.
		this.detailContentHeight = y + this.detailScroll - viewportTop;

		if (bar) {
			// Here total and scroll are in pixels, unlike the list scrollbars, which count rows.
			Panel.drawScrollbar(graphics, this.left + Panel.PANEL_WIDTH - 8 - 4, viewportTop, viewportHeight, this.detailContentHeight, viewportHeight, this.detailScroll);
		}

		// drawn after the scissor is lifted so the tooltip is not clipped
		if (!hoveredStack.isEmpty()) {
			graphics.renderTooltip(this.font, hoveredStack, mouseX, mouseY);
		}
	}

	/** Requirement rows' buildings, in order of first appearance in the snapshot. */
	private java.util.List<BlockPos> builders() {
		// contains keeps each building once, in the order of its first row.
		java.util.List<BlockPos> builders = new java.util.ArrayList<>();

		for (BuildRequirement row : this.snapshot.build()) {
			if (!builders.contains(row.buildingPos())) {
				builders.add(row.buildingPos());
			}
		}

		return builders;
	}

	/** The given builder's material rows, in snapshot order. */
	private java.util.List<BuildRequirement> rowsFor(BlockPos builder) {
		java.util.List<BuildRequirement> rows = new java.util.ArrayList<>();

		for (BuildRequirement row : this.snapshot.build()) {
			if (row.buildingPos().equals(builder)) {
				rows.add(row);
			}
		}

		return rows;
	}

	private int totalMissing() {
		int total = 0;

		for (BuildRequirement row : this.snapshot.build()) {
			total += row.missing();
		}

		return total;
	}

	/**
	 * Without a selected building the tab lists buildings; with one it lists that building's
	 * materials.
	 */
	private void drawBuild(GuiGraphics graphics, int mouseX, int mouseY) {
		if (this.selectedBuilder == null) {
			drawBuilderList(graphics);
			return;
		}

		drawBuilderMaterials(graphics, rowsFor(this.selectedBuilder), mouseX, mouseY);
	}

	/** One row per builder with its supplied percentage and missing counts. */
	private void drawBuilderList(GuiGraphics graphics) {
		java.util.List<BlockPos> builders = builders();

		int tabTop = listTop();
		int rowLeft = this.left + 8;
		int rowRight = this.left + Panel.PANEL_WIDTH - 8;
		int visible = visibleRows();

		if (builders.isEmpty()) {
			drawEmpty(graphics, tabTop);
			return;
		}

		boolean bar = builders.size() > visible;
		int contentRight = bar ? rowRight - 6 : rowRight;

		for (int i = 0; i < visible && i + this.scroll < builders.size(); i++) {
			BlockPos builder = builders.get(i + this.scroll);
			java.util.List<BuildRequirement> rows = rowsFor(builder);

			int y = tabTop + i * Panel.ROW_HEIGHT;

			graphics.fill(rowLeft, y, contentRight, y + Panel.ROW_HEIGHT - 2, i % 2 == 0 ? Panel.COLOUR_ROW_ALT : Panel.COLOUR_ROW);

			int missing = 0;
			int required = 0;
			int missingKinds = 0;

			for (BuildRequirement row : rows) {
				missing += row.missing();
				required += row.required();

				if (row.missing() > 0) {
					missingKinds++;
				}
			}

			// An empty requirement counts as 100%. 100L keeps the product in long range, and
			// integer division truncates: required 40 with missing 10 gives 75, and 3 with 1 gives
			// 66.
			int percent = required == 0 ? 100 : (int) (100L * (required - missing) / required);

			// "Ready" replaces the percentage once nothing is missing.
			Component count = missing > 0
				? Component.literal(percent + "%")
				: Component.translatable("mass.monitor.count.ready");

			int countWidth = this.font.width(count);

			graphics.drawString(this.font, count, contentRight - 4 - countWidth, y + 8, missing > 0 ? Panel.COLOUR_BUILD : Panel.COLOUR_PENDING, false);

			int textLeft = rowLeft + 6;
			int textWidth = Math.max(0, contentRight - 6 - countWidth - textLeft);

			// The building's label is its first row's headline, or its short position if it has no
			// rows.
			String name = rows.isEmpty() ? builder.toShortString() : rows.get(0).headline().getString();

			graphics.drawString(this.font, this.font.plainSubstrByWidth(name, textWidth), textLeft, y + 3, Panel.COLOUR_TEXT, false);

			Component kinds = Component.translatable("mass.monitor.kinds", missing, required, missingKinds);

			graphics.drawString(this.font, this.font.plainSubstrByWidth(kinds.getString(), textWidth), textLeft, y + 13, Panel.COLOUR_MUTED, false);
		}

		if (bar) {
			drawScrollbar(graphics, contentRight + 2, tabTop, visible * Panel.ROW_HEIGHT, builders.size(), visible);
		}
	}

	private void drawBuilderMaterials(GuiGraphics graphics, java.util.List<BuildRequirement> rows, int mouseX, int mouseY) {
		int tabTop = listTop();
		int rowLeft = this.left + 8;
		int rowRight = this.left + Panel.PANEL_WIDTH - 8;
		int visible = visibleRows();

		if (rows.isEmpty()) {
			drawEmpty(graphics, tabTop);
			return;
		}

		boolean bar = rows.size() > visible;
		int contentRight = bar ? rowRight - 6 : rowRight;

		ItemStack hovered = ItemStack.EMPTY;

		for (int i = 0; i < visible && i + this.scroll < rows.size(); i++) {
			BuildRequirement row = rows.get(i + this.scroll);

			int y = tabTop + i * Panel.ROW_HEIGHT;

			graphics.fill(rowLeft, y, contentRight, y + Panel.ROW_HEIGHT - 2, i % 2 == 0 ? Panel.COLOUR_ROW_ALT : Panel.COLOUR_ROW);

			if (!row.icon().isEmpty()) {
				graphics.renderFakeItem(row.icon(), rowLeft + 3, y + 3);

				// Unlike the open and filled lists, the whole row opens the tooltip here, as long
				// as it has an icon.
				if (mouseX >= rowLeft && mouseX <= contentRight && mouseY >= y && mouseY < y + Panel.ROW_HEIGHT - 2) {
					hovered = row.icon();
				}
			}

			Component count = row.missing() > 0
				? Component.translatable("mass.monitor.count.needed", row.missing(), row.required())
				: Component.translatable("mass.monitor.count.ready");

			int countWidth = this.font.width(count);

			graphics.drawString(this.font, count, contentRight - 4 - countWidth, y + 8, row.missing() > 0 ? Panel.COLOUR_BUILD : Panel.COLOUR_PENDING, false);

			int textLeft = rowLeft + 24;
			int textWidth = Math.max(0, contentRight - 6 - countWidth - textLeft);

			graphics.drawString(this.font, this.font.plainSubstrByWidth(row.name().getString(), textWidth), textLeft, y + 3, Panel.COLOUR_TEXT, false);

			// on hand, in transit, and in the warehouse
			StringBuilder status = new StringBuilder(
				Component.translatable("mass.monitor.have", Math.min(row.available(), row.required()), row.required()).getString()
			);

			if (row.delivering() > 0) {
				status.append(" · ").append(row.delivering()).append(" in transit");
			}

			if (row.inWarehouse() > 0) {
				status.append(" · ").append(Component.translatable("mass.monitor.inwarehouse", row.inWarehouse()).getString());
			}

			graphics.drawString(this.font, this.font.plainSubstrByWidth(status.toString(), textWidth), textLeft, y + 13, Panel.COLOUR_MUTED, false);
		}

		if (bar) {
			drawScrollbar(graphics, contentRight + 2, tabTop, visible * Panel.ROW_HEIGHT, rows.size(), visible);
		}

		if (!hovered.isEmpty()) {
			graphics.renderTooltip(this.font, hovered, mouseX, mouseY);
		}
	}

	private void drawEmpty(GuiGraphics graphics, int tabTop) {
		Panel.drawEmpty(graphics, this.font, this.left, tabTop, Component.translatable("mass.monitor.empty"));
	}

	private Component sortValue(CitizenEntry citizen) {
		// Name and job have no number of their own, so those sorts show total skill, as key 5
		// does.
		return switch (this.sortKey) {
			case 0, 1 -> Component.literal(Integer.toString(citizen.totalSkill()));
			case 2 -> Component.literal(String.format(java.util.Locale.ROOT, "%.1f", citizen.happiness()));
			case 3 -> citizen.healthKnown()
				? Component.literal(String.format(java.util.Locale.ROOT, "%.0f", citizen.health()))
				: Component.translatable("mass.monitor.unknown");
			case 4 -> Component.literal(String.format(java.util.Locale.ROOT, "%.1f", citizen.saturation()));
			case 5 -> Component.literal(Integer.toString(citizen.totalSkill()));
			default -> Component.literal(Integer.toString(citizen.skill(this.sortKey - SKILL_SORT_BASE)));
		};
	}

	private void drawScrollbar(GuiGraphics graphics, int x, int y, int height, int total, int visible) {
		// Passes the shared row-based scroll for the list views.
		Panel.drawScrollbar(graphics, x, y, height, total, visible, this.scroll);
	}

	private Component counts(MonitorEntry entry) {
		return switch (this.tab) {
			// Unhandled entries read skipped, entries with nothing outstanding read awaiting, and
			// the rest read outstanding of requested. Every other tab shows the supplied count.
			case OPEN -> !entry.handled()
				? Component.translatable("mass.monitor.count.skipped")
				: entry.outstanding() <= 0
				? Component.translatable("mass.monitor.count.awaiting")
				: Component.translatable("mass.monitor.count.open", entry.outstanding(), entry.requested());

			default -> Component.translatable("mass.monitor.count.filled", entry.supplied());
		};
	}

	private int tint() {
		return switch (this.tab) {
			case OPEN -> Panel.COLOUR_OPEN;
			case FILLED -> Panel.COLOUR_FILLED;
			case BUILD -> Panel.COLOUR_BUILD;
			case COLONISTS -> Panel.COLOUR_PEOPLE; // roster rows draw their own colors; never reached
		};
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Left clicks only. The hit test repeats drawBuilderList's row geometry over the same
		// builders() order, so the row clicked is the row drawn.
		if (this.tab == Tab.BUILD && this.selectedBuilder == null && button == 0) {
			java.util.List<BlockPos> builders = builders();

			int tabTop = listTop();
			int visible = visibleRows();

			for (int i = 0; i < visible && i + this.scroll < builders.size(); i++) {
				int y = tabTop + i * Panel.ROW_HEIGHT;

				if (mouseX >= this.left + 8 && mouseX <= this.left + Panel.PANEL_WIDTH - 8 && mouseY >= y && mouseY < y + Panel.ROW_HEIGHT - 2) {
					// Opening a building resets scroll, because the materials list starts at its
					// first row.
					this.selectedBuilder = builders.get(i + this.scroll);
					this.scroll = 0;

					refreshWidgetVisibility();

					return true;
				}
			}
		}

		if (this.tab == Tab.COLONISTS && this.selectedCitizen == -1 && button == 0) {
			// Uses the same freshly sorted list as drawRoster, so index i + scroll names the
			// citizen under the cursor.
			java.util.List<CitizenEntry> citizens = sortedCitizens();

			int tabTop = listTop();
			int visible = visibleRows();

			for (int i = 0; i < visible && i + this.scroll < citizens.size(); i++) {
				int y = tabTop + i * Panel.ROW_HEIGHT;

				if (mouseX >= this.left + 8 && mouseX <= this.left + Panel.PANEL_WIDTH - 8 && mouseY >= y && mouseY < y + Panel.ROW_HEIGHT - 2) {
					this.selectedCitizen = citizens.get(i + this.scroll).id();
					// Both detail values are reset, so a previous citizen's height cannot clamp
					// the new view's first frame.
					this.detailScroll = 0;
					this.detailContentHeight = 0;
					this.scroll = 0;

					refreshWidgetVisibility();

					return true;
				}
			}
		}

		// Clicks outside list rows go to the buttons through the base class.
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (scrollY != 0) {
			if (this.tab == Tab.COLONISTS && this.selectedCitizen != -1) {
				// The detail view moves 22 pixels per notch. Only the lower bound is applied here,
				// and drawCitizenDetail applies the upper one.
				this.detailScroll -= (int) Math.signum(scrollY) * 22;
				this.detailScroll = Math.max(0, this.detailScroll);
				return true;
			}

			// Lists move one row per notch, against the wheel direction, and are then clamped.
			this.scroll -= (int) Math.signum(scrollY);
			clampScroll();
			return true;
		}

		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	private void clampScroll() {
		// Counts whatever list the current tab shows: citizens, builders, the selected building's
		// rows, or open/filled entries.
		int count = switch (this.tab) {
			case COLONISTS -> this.snapshot.citizens().size();
			case BUILD -> this.selectedBuilder == null ? builders().size() : rowsFor(this.selectedBuilder).size();
			default -> rows().size();
		};

		// Holds scroll in 0..count - visibleRows. With 10 rows and 4 visible the maximum is 6, and
		// a short list clamps to 0.
		this.scroll = Math.max(0, Math.min(this.scroll, Math.max(0, count - visibleRows())));
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps a single-player world running while the screen is open, so ticks
		// and refreshes continue.
		return false;
	}
}
