/*
 * Lets the player view and edit casino-wide ("world" target) and per-machine settings in one
 * screen laid out on a fixed 396×262 canvas. init scales that canvas into the window, and every
 * mouse event is mapped back through mx/my. init also rebuilds the widgets for the current tab:
 * bets catalogue, payout rules, chance/bias, or protection/name. Edits go to the server through
 * CasinoSettingsClient, and the expected results are held in pendingBets and pending until a
 * refreshed View confirms them or tick lets them expire. show swaps in a possibly different
 * target, refresh accepts data only for the shown target, and machines replaces only the side
 * list.
 */
package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Settings screen for the whole casino and for single machines. The layout is drawn at a
 * fixed size and scaled to fit the window.
 */
public final class CasinoSettingsScreen extends Screen {
	/**
	 * Prefix joined to a key by tr; the second prefix below is used directly for search hints, the
	 * "all" filter, empty-grid text and bet tooltips.
	 */
	private static final String KEY = "gui.roulettecasino.settings.";
	private static final String HAND = "gui.roulettecasino.croupier_hand.";

	/**
	 * Canvas size in design units; everything is drawn in these units and then scaled as a whole.
	 */
	private static final int W = 396;
	private static final int H = 262;

	/**
	 * Side machine list: 8 rows of 18 units starting at y 83, so the visible rows end at y 227.
	 */
	private static final int LIST_X = 8;
	private static final int LIST_W = 126;
	private static final int LIST_TOP = 83;
	private static final int ROW = 18;
	private static final int LIST_ROWS = 8;

	/**
	 * Right panel starts at x 140 and is 248 wide, so it ends at x 388; the other constants are
	 * row positions inside it.
	 */
	private static final int PX = 140;
	private static final int PW = 248;
	private static final int TABS_Y = 40;
	private static final int HELP_Y = 60;
	private static final int CONTENT = 84;
	private static final int ACTIONS = 214;
	private static final int BOTTOM = 236;

	/**
	 * Catalogue grid: 12×6 cells of 18 units from (149, 102), ending at x 365 and y 210, with its
	 * 10-wide scroll bar at x 369.
	 */
	private static final int GRID_X = 149;
	private static final int GRID_Y = 102;
	private static final int COLS = 12;
	private static final int ROWS = 6;
	private static final int CELL = 18;
	private static final int BAR_X = 369;

	/**
	 * Payout list shows 6 rows of CELL height in a 234-wide box from PX, with its scroll bar at x
	 * 378; TYPE_H is the vertical step between machine-type rows.
	 */
	private static final int PAY_ROWS = 6;
	private static final int PAY_W = 234;
	private static final int PAY_BAR = 378;
	private static final int TYPE_H = 20;

	/**
	 * Colours are packed ARGB values stored as signed ints.
	 */
	private static final int GOLD = -2972094;
	private static final int GOLD_DARK = -10205662;
	private static final int GOLD_HI = -8580;
	private static final int TEXT = -3287356;
	private static final int MUTED = -7165032;
	private static final int FELT = -14530248;
	private static final int DARK = -15517139;
	private static final int ROW_ALT = -15253711;
	private static final int OWN = -8141092;
	private static final int ORANGE = -19618;
	private static final int GREEN = -7613541;
	private static final int ACTIVE = -14520753;
	private static final int HOT = -14986688;
	private static final int BUTTON = -13997486;
	private static final int BUTTON_SHINE = -12285334;
	private static final int BUTTON_SHADE = -14988743;
	private static final int BUTTON_TEXT = -722962;
	private static final int BUTTON_HOT = -13270945;
	private static final int CHOSEN = -12610456;
	private static final int CHOSEN_SHINE = -10308470;
	private static final int OFF_FELT = -15325665;
	private static final int OFF_FRAME = -13418438;
	private static final int OFF_TEXT = -10523291;

	/**
	 * Tab indices; LAST is also the loop bound when the tab buttons are created.
	 */
	private static final int BETS = 0;
	private static final int GAINS = 1;
	private static final int CHANCE = 2;
	private static final int LAST = 3;
	/**
	 * Sentinel for "no own value, follow the casino or the normal value"; sliders and number boxes
	 * only produce values in -100..100, so it can never collide with a real setting.
	 */
	private static final int FOLLOW = Integer.MIN_VALUE;
	/**
	 * Both are lifetimes in ticks measured against age: how long optimistic values and copy/paste
	 * feedback last, and how long a first click stays armed for confirmation.
	 */
	private static final int PENDING = 40;
	private static final int CONFIRM = 60;

	/**
	 * Shared suppliers for the selected/active arguments of buttons that never look selected or
	 * are never disabled.
	 */
	private static final BooleanSupplier ALWAYS = () -> true;
	private static final BooleanSupplier NEVER = () -> false;

	/**
	 * One catalogue item; name is the lower-cased hover name so matches can compare it with a
	 * lower-cased query.
	 */
	private record Entry(ItemStack stack, String id, String name) {}

	/**
	 * One payout line: own is the rule set on the shown target, casino the rule inherited from the
	 * casino (filled only on a machine), and bettable tells whether the stake is among the
	 * currently bettable items.
	 */
	private record PayoutRow(String stake, CasinoExchange.Rule own, CasinoExchange.Rule casino, boolean bettable) {
		/**
		 * A rule of the shown target overrides the inherited one.
		 */
		CasinoExchange.Rule rule() {
			return own != null ? own : casino;
		}

		/**
		 * A row pays normally when no rule applies or the applying rule is the neutral "same item,
		 * ×1, total" rule.
		 */
		boolean normal() {
			return rule() == null || off(rule());
		}

		/**
		 * A row with an own rule counts as changed even when that rule is neutral, because on a
		 * machine such a rule overrides an inherited one.
		 */
		boolean changed() {
			return own != null || !normal();
		}
	}

	/**
	 * Hover area in canvas units; its text is only built when the mouse is over it.
	 */
	private record Help(int x, int y, int w, int h, Supplier<Component> text) {}

	/**
	 * A value sent to the server and the age after which it is dropped if no confirming view
	 * arrived.
	 */
	private record Pending(int value, int until) {}

	/**
	 * Builds a slider label from the value under the knob and whether the slider is being moved.
	 */
	@FunctionalInterface
	private interface Label {
		Component of(int value, boolean dragging);
	}

	/**
	 * The current server data; replaced by show, refresh and machines.
	 */
	private CasinoSettings.View view;
	/**
	 * catalogue holds every enabled item; shown is the filtered and sorted subset drawn in the
	 * grid.
	 */
	private final List<Entry> catalogue = new ArrayList<>();
	private final List<Entry> shown = new ArrayList<>();
	private final List<CasinoSettings.Listed> listed = new ArrayList<>();
	/**
	 * allPayouts holds every row from collectPayouts; payouts is the subset left after the search
	 * and "changed" filter.
	 */
	private final List<PayoutRow> allPayouts = new ArrayList<>();
	private final List<PayoutRow> payouts = new ArrayList<>();
	private final List<Help> help = new ArrayList<>();
	private final List<Slider> sliders = new ArrayList<>();
	private final List<NumberBox> numbers = new ArrayList<>();
	/**
	 * Sliders of the world chance tab by machine type, used by drawTypes to find the slider of the
	 * focused type.
	 */
	private final Map<String, Slider> typeSliders = new HashMap<>();
	/**
	 * Item id to the acceptance state expected after a click, shown until the server agrees or
	 * pendingUntil passes.
	 */
	private final Map<String, Boolean> pendingBets = new HashMap<>();
	/**
	 * Expected chance/bias values keyed by "machine" or by a machine type name.
	 */
	private final Map<String, Pending> pending = new HashMap<>();
	private int tab;
	private int scroll;
	private int ruleScroll;
	private int listScroll;
	/**
	 * Tick counter that every timer field in this screen is compared against.
	 */
	private int age;
	private int count;
	private int changedCount;
	private int pendingUntil;
	private int betsVersion;
	private int confirmUntil = -1;
	private int copiedUntil = -1;
	private int pastedUntil = -1;
	/**
	 * Starts far in the past so a first click can never pass the six-tick double-click test.
	 */
	private int ruleClickAge = -100;
	private int requestedUntil;
	/**
	 * Canvas placement computed in init; left and top are window coordinates of the canvas corner.
	 */
	private int left;
	private int top;
	/**
	 * Exchange editor draft: amount is the output count, and mode is -1 when no mode is chosen, 0
	 * for total and 1 for profit.
	 */
	private int amount = 1;
	private int mode = -1;
	private float scale = 1;
	private boolean betsOnly;
	private boolean changedOnly;
	private boolean picking;
	private boolean dragging;
	private boolean draggingList;
	private boolean draggingRules;
	private boolean editing;
	private boolean hadCopy;
	private boolean sortAgain;
	private String confirming = "";
	private String requested = "";
	private String focusType = "roulette";
	private String query = "";
	private String listQuery = "";
	private String ruleQuery = "";
	private String selectedBet = "";
	private String selectedRule = "";
	private String stake = "";
	private String result = "";
	/**
	 * Name being typed; kept outside the widget so it survives widget rebuilds.
	 */
	private String nameDraft;
	private EditBox search;
	private EditBox listSearch;
	private EditBox ruleSearch;
	private EditBox nameInput;
	private Slider machineSlider;
	private Slider amountSlider;
	private Component hoveredHelp;
	/**
	 * Last mouse position in canvas units, stored each frame for hoverHelp.
	 */
	private int mouseX;
	private int mouseY;
	/**
	 * Item stacks cached by machine type; the empty key holds the icon of the "everything" button.
	 */
	private final Map<String, ItemStack> icons = new HashMap<>();

	/**
	 * Builds the catalogue from the item registry, leaving out air, the croupier hand and items
	 * disabled by the level's feature flags (default flags when no level is loaded), then derives
	 * the shown grid, side list and payout rows.
	 */
	public CasinoSettingsScreen(CasinoSettings.View view) {
		super(tr("title"));
		this.view = view;
		nameDraft = view.name();
		// Snapshots of the copy state and global bet-rule version; tick compares against them to
		// notice changes.
		hadCopy = CasinoSettingsClient.hasCopy();
		betsVersion = CasinoBetRules.current().version();
		var features = minecraft.level == null ? FeatureFlags.DEFAULT_FLAGS : minecraft.level.enabledFeatures();
		for (var item : BuiltInRegistries.ITEM) {
			if (item != Items.AIR && item != CroupierHandItem.ITEM
					&& item.isEnabled(features)) {
				var stack = new ItemStack(item);
				catalogue.add(new Entry(stack, BuiltInRegistries.ITEM.getKey(item).toString(),
						stack.getHoverName().getString().toLowerCase(Locale.ROOT)));
			}
		}
		filter();
		filterList();
		collectPayouts();
		scrollToSelected();
	}

	/**
	 * Switches to a view, possibly of another target. sameFrame means the same machine or the
	 * world again; sameScope means the same kind of target.
	 */
	public void show(CasinoSettings.View view) {
		var sameFrame = this.view.sameTarget(view);
		var sameScope = this.view.target().equals(view.target());
		this.view = view;
		// The view that arrived ends any pending selection request.
		requested = "";
		// On a new target the transient editing state is reset. The fourth tab means protection
		// for the world but name for a machine, so it is left only when the kind of target
		// changes.
		if (!sameFrame) {
			if (tab == LAST && !sameScope) tab = BETS;
			picking = false;
			editing = false;
			confirmUntil = -1;
			selectedRule = "";
			selectedBet = "";
			ruleScroll = 0;
			pendingBets.clear();
			pending.clear();
			nameDraft = this.view.name();
		}
		filter();
		filterList();
		collectPayouts();
		// Widgets are rebuilt because the controls depend on the target kind and on the machine
		// type.
		if (!sameFrame) scrollToSelected();
		rebuildWidgets();
	}

	/** Only follows what this screen displays. Data kept by another machine is ignored. */
	public void refresh(CasinoSettings.View view) {
		if (!this.view.sameTarget(view)) return;
		var namesChanged = !this.view.name().equals(view.name());
		this.view = view;
		// A pending value is dropped once the server reports it; for example pending "machine" =
		// 30 disappears when the new view's chance is 30.
		pending.entrySet().removeIf(entry -> entry.getValue().value() == server(entry.getKey()));
		// Pending bets are dropped once the server's acceptance equals the expected state.
		pendingBets.entrySet().removeIf(entry -> CasinoSettings.accepts(this.view.settings(),
				stack(entry.getKey())) == entry.getValue());
		// The name draft is replaced only while the player is not typing in the name field, so an
		// incoming rename does not overwrite typing.
		if (namesChanged && (nameInput == null || !nameInput.isFocused())) {
			nameDraft = this.view.name();
			if (nameInput != null) nameInput.setValue(nameDraft);
		}
		filterList();
		collectPayouts();
		recount();
	}

	/** Updates only the machine list, keeping the rest of the current view. */
	public void machines(CasinoSettings.View view) {
		// withMachines keeps target, settings and name of the current view and takes only the new
		// machine list.
		this.view = this.view.withMachines(view.machines());
		filterList();
	}

	private static MutableComponent tr(String key, Object... args) {
		return Component.translatable(KEY + key, args);
	}

	/**
	 * The target string tells which kind of settings the view holds: "world" for the whole casino,
	 * "machine" for one block.
	 */
	private boolean world() {
		return view.target().equals("world");
	}

	private boolean machine() {
		return view.target().equals("machine");
	}

	private boolean blackjack() {
		return view.type().equals("blackjack");
	}

	/**
	 * Matching needs both position and dimension, since the same packed position can exist in
	 * several dimensions.
	 */
	private boolean shows(CasinoSettings.Listed entry) {
		return machine() && entry.position() == view.position() && entry.dimension().equals(view.dimension());
	}

	/**
	 * The grid is drawn while picking an exchange output on any tab, or on the bets tab outside
	 * the exchange editor.
	 */
	private boolean catalogueVisible() {
		return picking || tab == BETS && !editing;
	}

	private boolean rulesVisible() {
		return tab == GAINS && !editing && !picking;
	}

	private void send(String operation, String text, String data, int amount, boolean flag) {
		CasinoSettingsClient.send(operation, text, data, amount, flag);
	}

	private void simple(String operation) {
		send(operation, "", "", 0, false);
	}

	/**
	 * Ids that cannot be parsed yield an empty stack instead of an exception.
	 */
	private static ItemStack stack(String id) {
		try {
			return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
		} catch (RuntimeException error) {
			return ItemStack.EMPTY;
		}
	}

	/**
	 * Resolves the block item of a machine type once and caches it.
	 */
	private ItemStack machineStack(String type) {
		return icons.computeIfAbsent(type, name -> stack("roulettecasino:" + CasinoMachine.blockId(name)));
	}

	private static Component name(CasinoSettings.Listed entry) {
		return CasinoMachine.displayName(entry.type(), entry.name(), entry.number());
	}

	/**
	 * An empty id shows the "choose" prompt, and an id that resolves to no item shows the raw id
	 * text.
	 */
	private Component itemName(String id) {
		return id.isEmpty() ? tr("choose")
				: stack(id).isEmpty() ? Component.literal(id) : stack(id).getHoverName();
	}

	/**
	 * Higher pitch for opening or enabling, lower for disabling or reverting.
	 */
	private void sound(boolean opening) {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK,
				opening ? 1.25F : 0.8F));
	}

	/**
	 * Overworld and an empty dimension return null so callers leave the dimension out of the text.
	 */
	private static Component dimensionName(String dimension) {
		return switch (dimension) {
			case "", "minecraft:overworld" -> null;
			case "minecraft:the_nether" -> tr("dimension_nether");
			case "minecraft:the_end" -> tr("dimension_end");
			default -> Component.literal(dimension);
		};
	}

	/**
	 * Unpacks a BlockPos long into "x, y, z".
	 */
	private static String position(long packed) {
		var pos = BlockPos.of(packed);
		return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
	}

	@Override
	protected void init() {
		// Scale fits the canvas with 4 units of margin per side, never enlarges above 1 and never
		// goes below 0.1. Example: a 300×200 window gives min(292/396, 192/262) ≈ 0.733, left =
		// round((300 − 290.3)/2) = 5, top = round((200 − 192.05)/2) = 4.
		scale = Math.max(0.1F, Math.min(1, Math.min((width - 8F) / W, (height - 8F) / H)));
		left = Math.round((width - W * scale) / 2F);
		top = Math.round((height - H * scale) / 2F);
		// rebuildWidgets runs init again, so the per-build lists are cleared and widget references
		// nulled; code such as charTyped and drawExchange tests them for null to know which
		// widgets exist now.
		help.clear();
		sliders.clear();
		numbers.clear();
		typeSliders.clear();
		nameInput = null;
		ruleSearch = null;
		search = null;
		amountSlider = null;
		machineSlider = null;
		// Widgets are positioned in canvas units; mouse events reach them through local(), which
		// converts to the same units.
		listSearch = addRenderableWidget(new Field(LIST_X, HELP_Y + 4, LIST_W, 15,
				Component.translatable(HAND + "search")));
		listSearch.setMaxLength(50);
		listSearch.setValue(listQuery);
		// Typing in the list search restarts the list at the top and refilters it.
		listSearch.setResponder(value -> {
			listQuery = value;
			listScroll = 0;
			filterList();
		});
		// Four tab buttons 63 units apart, each selected while its index is the current tab.
		for (int i = 0; i <= LAST; i++) {
			final var tabIndex = i;
			button(PX + i * 63, TABS_Y, 59, 16, () -> tr(tabColumn(tabIndex)), () -> tab == tabIndex,
					ALWAYS, () -> changeTab(tabIndex));
		}
		// Dispatches by state: catalogue (bets tab or picking), gains editor or rule list, chance
		// as per-type sliders on the world or one machine slider, and for the fourth tab
		// protection on the world or name on a machine.
		if (catalogueVisible()) catalogControls();
		else if (tab == GAINS) {
			if (editing) exchangeControls();
			else ruleControls();
		} else if (tab == CHANCE) if (world()) typeControls();
		else chanceControls();
		else if (world()) protectionControls();
		else nameControls();
		bottomControls();
	}

	/**
	 * Returns the translation key suffix of a tab label; the fourth tab depends on the target
	 * kind.
	 */
	private String tabColumn(int index) {
		return switch (index) {
			case BETS -> "bets";
			case GAINS -> "gains";
			case CHANCE -> "chance";
			default -> world() ? "protection" : "name_tab";
		};
	}

	/**
	 * Clears picking, editing, any armed confirmation, both scrolls and both queries, and
	 * refilters before rebuilding so the new widgets start from the cleared state.
	 */
	private void changeTab(int next) {
		tab = next;
		picking = false;
		editing = false;
		confirmUntil = -1;
		ruleScroll = 0;
		scroll = 0;
		ruleQuery = "";
		query = "";
		filter();
		filterPayouts();
		rebuildWidgets();
	}

	/**
	 * Search field and "all"/"bets" filter above the grid, then the actions that fit the current
	 * mode.
	 */
	private void catalogControls() {
		search = addRenderableWidget(new Field(PX, CONTENT, 100, 15,
				Component.translatable(HAND + "search")));
		search.setMaxLength(50);
		search.setValue(query);
		search.setResponder(value -> {
			query = value;
			scroll = 0;
			filter();
		});
		option(244, CONTENT, 56, 15, () -> Component.translatable(HAND + "all"), () -> !betsOnly, ALWAYS,
				() -> { betsOnly = false; scroll = 0; filter(); });
		// The "bets" filter label carries count, the number of accepted catalogue items.
		option(304, CONTENT, 84, 15, () -> tr("bets_filter", count), () -> betsOnly, ALWAYS,
				() -> { betsOnly = true; scroll = 0; filter(); });
		// While picking an output only cancel is offered; bet actions would be misleading there.
		if (picking) {
			button(298, ACTIONS, 90, 16, () -> CommonComponents.GUI_CANCEL, NEVER, ALWAYS, this::closePicker);
			return;
		}
		// Reset to default bets is enabled only while the global rules add or remove items, and
		// runs on the second click within the confirmation window.
		if (world()) {
			button(278, ACTIONS, 110, 16,
					() -> confirming("bets") ? Component.translatable(HAND + "reset_confirm") : tr("original_bets"),
					NEVER, () -> !CasinoBetRules.current().bets().isEmpty()
					|| !CasinoBetRules.current().notBets().isEmpty(), () -> confirm("bets", this::originalBets));
			help(278, ACTIONS, 110, 16, () -> Component.translatable(HAND + "reset_help"));
		} else {
			// The "only" option sends the negation of the current server state.
			option(PX, ACTIONS, 172, 16, () -> tr("only"), () -> view.settings().onlyListed(), ALWAYS,
					() -> send("only", "", "", 0, !view.settings().onlyListed()));
			help(PX, ACTIONS, 172, 16, () -> tr("only_help"));
			// Enabled only when the selected bet is an own override of this machine; it drops the
			// pending state and asks the machine to follow the casino again.
			button(316, ACTIONS, 72, 16, () -> tr("like_casino"), NEVER,
					() -> !selectedBet.isEmpty() && ownBet(selectedBet), () -> {
				pendingBets.remove(selectedBet);
				send("inheritbet", selectedBet, "", 0, false);
			});
			help(316, ACTIONS, 72, 16, () -> tr("like_casino_bet_help"));
		}
	}

	/**
	 * Clears pending bets and sets sortAgain so tick re-sorts the grid after the global bet-rule
	 * version changes.
	 */
	private void originalBets() {
		pendingBets.clear();
		sortAgain = true;
		CasinoSettingsClient.sendBet(CasinoBetRules.DEFAULTS, RouletteMod.id("defaults"));
	}

	/**
	 * Turns the catalogue into an item picker for the exchange output; query and bets filter are
	 * reset so every item is offered.
	 */
	private void pick() {
		picking = true;
		query = "";
		betsOnly = false;
		scroll = 0;
		filter();
		rebuildWidgets();
	}

	/**
	 * Leaves the picker and restores the unfiltered grid; editing stays true, so the editor comes
	 * back.
	 */
	private void closePicker() {
		picking = false;
		query = "";
		betsOnly = false;
		filter();
		rebuildWidgets();
	}

	/**
	 * Search and "all"/"changed" filter above the rule list, then edit, back-to-normal and a
	 * target-specific third action.
	 */
	private void ruleControls() {
		ruleSearch = addRenderableWidget(new Field(PX, CONTENT, 100, 15,
				Component.translatable(HAND + "search")));
		ruleSearch.setMaxLength(50);
		ruleSearch.setValue(ruleQuery);
		ruleSearch.setResponder(value -> {
			ruleQuery = value;
			ruleScroll = 0;
			filterPayouts();
		});
		option(244, CONTENT, 56, 15, () -> Component.translatable(HAND + "all"), () -> !changedOnly, ALWAYS,
				() -> { changedOnly = false; ruleScroll = 0; filterPayouts(); });
		option(304, CONTENT, 84, 15, () -> tr("changed_filter", changedCount), () -> changedOnly, ALWAYS,
				() -> { changedOnly = true; ruleScroll = 0; filterPayouts(); });
		// selected() searches only the filtered rows, so edit is disabled when the selected row is
		// hidden by the filter.
		button(PX, ACTIONS, 52, 16, () -> tr("edit"), NEVER, () -> selected() != null,
				() -> editPayout(selected()));
		button(196, ACTIONS, 88, 16, () -> tr("back_normal"), NEVER, () -> canNormal(selected()),
				() -> send("removeexchange", selectedRule, "", 0, false));
		help(196, ACTIONS, 88, 16, () -> tr("back_normal_help"));
		if (machine()) {
			button(288, ACTIONS, 100, 16, () -> tr("like_casino"), NEVER,
					() -> selected() != null && selected().own() != null,
					() -> send("inheritexchange", selectedRule, "", 0, false));
			help(288, ACTIONS, 100, 16, () -> tr("like_casino_rule_help"));
		} else {
			// On the world the third button clears every exchange after confirmation; on a machine
			// it reverts the selected rule to the inherited one.
			button(288, ACTIONS, 100, 16, () -> confirming("gains") ? tr("confirm") : tr("all_normal"),
					NEVER, () -> !view.settings().exchanges().isEmpty(),
					() -> confirm("gains", () -> simple("clearexchanges")));
			help(288, ACTIONS, 100, 16, () -> tr("all_normal_gains_help"));
		}
	}

	/**
	 * Loads a row into the editor draft: a normal row starts as "same item ×1" with no mode
	 * chosen, and any other row copies its applying rule.
	 */
	private void editPayout(PayoutRow row) {
		if (row == null) return;
		stake = row.stake();
		if (row.normal()) {
			result = stake;
			amount = 1;
			mode = -1;
		} else {
			result = row.rule().item();
			amount = row.rule().count();
			mode = row.rule().profit() ? 1 : 0;
		}
		editing = true;
		rebuildWidgets();
	}

	/**
	 * Output button opens the picker; slider and number box both edit amount only locally, nothing
	 * is sent before save.
	 */
	private void exchangeControls() {
		button(PX, CONTENT + 26, PW, 22, () -> tr("output", itemName(result)), NEVER, ALWAYS, this::pick);
		amountSlider = slider(new Slider(PX, CONTENT + 54, 204, 18, 1, 64, false, () -> amount,
				(value, live) -> tr("amount", value), value -> amount = value));
		number(new NumberBox(348, CONTENT + 54, 40, 18, 1, 64, false, () -> amount, Component::empty,
				value -> amount = value));
		// Mode options are disabled while the draft equals the normal payout, where mode has no
		// effect.
		option(PX, CONTENT + 78, 122, 18, () -> tr("total"), () -> mode == 0, () -> !writingNormal(),
				() -> mode = 0);
		option(266, CONTENT + 78, 122, 18, () -> tr("profit"), () -> mode == 1, () -> !writingNormal(),
				() -> mode = 1);
		help(PX, CONTENT + 78, 122, 18, () -> tr("total_help"));
		help(266, CONTENT + 78, 122, 18, () -> tr("profit_help"));
		// Save needs either a normal draft or a chosen mode, and a draft that differs from what
		// the row holds now.
		button(PX, ACTIONS, 122, 16, () -> tr("save"), NEVER,
				() -> (writingNormal() || mode >= 0) && writtenDiffers(), this::savePayout);
		button(266, ACTIONS, 122, 16, () -> CommonComponents.GUI_CANCEL, NEVER, ALWAYS,
				() -> { editing = false; rebuildWidgets(); });
	}

	/**
	 * A draft is normal when it returns the stake itself once; mode is ignored.
	 */
	private boolean writingNormal() {
		return result.equals(stake) && amount == 1;
	}

	/**
	 * Without a row, any non-normal draft differs; a normal draft differs only from a non-normal
	 * row; otherwise item, count or mode must differ. Example: row diamond → emerald ×2 total,
	 * draft emerald ×2 profit → differs.
	 */
	private boolean writtenDiffers() {
		var row = payoutOf(stake);
		if (row == null) return !writingNormal();
		if (writingNormal()) return !row.normal();
		var rule = row.rule();
		return row.normal() || !rule.item().equals(result) || rule.count() != amount
				|| rule.profit() != (mode == 1);
	}

	/**
	 * Chooses what to send: removeexchange for a normal draft, inheritexchange when the draft
	 * equals the inherited rule exactly, otherwise an own exchange with item, count and profit
	 * flag. Example: the casino pays diamond → emerald ×3 profit; the same draft on a machine
	 * sends inheritexchange instead of storing a copy.
	 */
	private void savePayout() {
		var original = payoutOf(stake);
		var casino = original == null ? null : original.casino();
		if (writingNormal()) send("removeexchange", stake, "", 0, false);
		else if (casino != null && casino.item().equals(result) && casino.count() == amount
				&& casino.profit() == (mode == 1)) send("inheritexchange", stake, "", 0, false);
		else send("exchange", stake, result, amount, mode == 1);
		// The edited stake stays selected when the rule list returns.
		selectedRule = stake;
		editing = false;
		rebuildWidgets();
	}

	/**
	 * One row per machine type, TYPE_H apart. Blackjack gets a centred -100..100 bias slider, the
	 * others a 0..100 chance slider. The number box shows the natural value as hint when the type
	 * follows, and the reset button is enabled only while the type has its own value.
	 */
	private void typeControls() {
		for (int i = 0; i < CasinoMachine.TYPES.size(); i++) {
			var type = CasinoMachine.TYPES.get(i);
			var blackjack = type.equals("blackjack");
			var y = CONTENT + i * TYPE_H;
			var slider = slider(new Slider(160, y, 172, 16, blackjack ? -100 : 0, 100, blackjack,
					() -> typeValue(type), (value, live) -> typeLabel(type, value, live),
					value -> setValue(type, value)));
			typeSliders.put(type, slider);
			if (blackjack) help(160, y, 172, 16, () -> tr("bias_help"));
			number(new NumberBox(336, y, 32, 16, blackjack ? -100 : 0, 100, true,
					() -> current(type), () -> Component.literal(Integer.toString(natural(type))),
					value -> setValue(type, value)));
			help(336, y, 32, 16, () -> tr(blackjack ? "number_help_bias" : "number_help"));
			addRenderableWidget(new ResetButton(372, y, 16, 16, () -> current(type) != FOLLOW,
					() -> setValue(type, FOLLOW)));
			help(372, y, 16, 16, () -> tr("normal_again"));
		}
		// Enabled when any type has its own chance (≥ 0) or bias; after confirmation local pending
		// values are dropped and all types are cleared on the server.
		button(258, ACTIONS, 130, 16, () -> confirming("types") ? tr("confirm") : tr("all_normal"), NEVER,
				() -> view.types().values().stream().anyMatch(settings -> settings.chance() >= 0
				|| settings.bias() != FOLLOW), () -> confirm("types", () -> {
			pending.clear();
			simple("cleartypes");
		}));
		help(258, ACTIONS, 130, 16, () -> tr("all_normal_help"));
	}

	/**
	 * Single slider for the shown machine: bias for blackjack, chance otherwise. machineValue and
	 * machineLabel fall back to the casino value and then the natural value.
	 */
	private void chanceControls() {
		var blackjack = blackjack();
		machineSlider = slider(new Slider(PX, CONTENT + 2, 204, 20, blackjack ? -100 : 0, 100, blackjack,
				this::machineValue, this::machineLabel, value -> setValue("machine", value)));
		if (blackjack) help(PX, CONTENT + 2, 204, 20, () -> tr("bias_help"));
		number(new NumberBox(348, CONTENT + 2, 40, 20, blackjack ? -100 : 0, 100, true,
				() -> current("machine"), () -> Component.literal(Integer.toString(machineValue())),
				value -> setValue("machine", value)));
		help(348, CONTENT + 2, 40, 20, () -> tr(blackjack ? "number_help_bias" : "number_help"));
		// Selected while the machine follows; clicking sends FOLLOW through setValue.
		option(184, CONTENT + 36, 160, 18, () -> tr("like_casino"),
				() -> current("machine") == FOLLOW, ALWAYS,
				() -> setValue("machine", FOLLOW));
		help(184, CONTENT + 36, 160, 18, () -> tr("like_casino_chance_help"));
	}

	/**
	 * Toggle that sends the negation of the current breakable state.
	 */
	private void protectionControls() {
		option(154, CONTENT + 6, 220, 22, () -> tr("breakable", Component.translatable(
				view.breakable() ? "options.on" : "options.off")), () -> view.breakable(), ALWAYS,
				() -> send("breakable", "", "", 0, !view.breakable()));
	}

	private void nameControls() {
		// Enter in the name field saves directly instead of only losing focus.
		nameInput = addRenderableWidget(new Field(PX, CONTENT + 14, PW, 18,
				CasinoMachine.displayName(view.type(), "", view.number())) {
			@Override
			public boolean keyPressed(KeyEvent input) {
				if (input.isConfirmation()) {
					saveName();
					return true;
				}
				return super.keyPressed(input);
			}
		});
		nameInput.setMaxLength(64);
		nameInput.setValue(nameDraft);
		nameInput.setResponder(value -> nameDraft = value);
		// Selected while the draft is blank, which gives the automatic name; clicking empties the
		// field and focuses it.
		option(PX, CONTENT + 40, PW, 18, () -> tr("automatic_name",
				CasinoMachine.displayName(view.type(), "", view.number())), () -> nameDraft.isBlank(), ALWAYS,
				() -> { nameInput.setValue(""); setFocused(nameInput); });
		// Save compares the stripped draft, so trailing spaces alone do not enable it; cancel
		// restores the server name.
		button(PX, ACTIONS, 122, 16, () -> tr("save"), NEVER, () -> !nameDraft.strip().equals(view.name()),
				this::saveName);
		button(266, ACTIONS, 122, 16, () -> CommonComponents.GUI_CANCEL, NEVER,
				() -> !nameDraft.equals(view.name()), () -> {
			nameDraft = view.name();
			nameInput.setValue(nameDraft);
		});
	}

	/**
	 * The draft is stripped before comparing and sending; a blank name is sent as empty.
	 */
	private void saveName() {
		nameDraft = nameDraft.strip();
		if (nameInput != null) nameInput.setValue(nameDraft);
		if (!nameDraft.equals(view.name())) send("rename", nameDraft, "", 0, false);
	}

	/**
	 * Copy and paste labels switch to their done form for PENDING ticks after a click; paste needs
	 * a stored copy. Reset needs confirmation and drops local pending values first so old
	 * expectations are not shown over the reset data.
	 */
	private void bottomControls() {
		if (machine()) {
			button(PX, BOTTOM, 54, 16, () -> tr(age <= copiedUntil ? "copied" : "copy"),
					() -> age <= copiedUntil, ALWAYS, () -> { simple("copy"); copiedUntil = age + PENDING; });
			button(198, BOTTOM, 54, 16, () -> tr(age <= pastedUntil ? "pasted" : "paste"),
					() -> age <= pastedUntil, () -> hadCopy, () -> { simple("paste"); pastedUntil = age + PENDING; });
			help(PX, BOTTOM, 112, 16, () -> tr("copy_help"));
			button(256, BOTTOM, 72, 16, () -> confirming("reset") ? tr("confirm") : tr("reset_machine"),
					NEVER, this::machineHasOwn, () -> confirm("reset", () -> {
				pendingBets.clear();
				pending.clear();
				simple("reset");
			}));
			help(256, BOTTOM, 72, 16, () -> tr("reset_machine_help"));
		} else {
			// On the world only the stored copy can be discarded.
			button(PX, BOTTOM, 120, 16, () -> tr("forget_copy"), NEVER, () -> hadCopy,
					() -> simple("forgetcopy"));
			help(PX, BOTTOM, 120, 16, () -> tr("forget_copy_help"));
		}
		button(332, BOTTOM, 56, 16, () -> CommonComponents.GUI_DONE, NEVER, ALWAYS, this::onClose);
	}

	/**
	 * True when the machine has any own setting: bets, excluded bets, only-listed, chance, bias or
	 * exchanges.
	 */
	private boolean machineHasOwn() {
		var settings = view.settings();
		return !settings.bets().isEmpty() || !settings.notBets().isEmpty() || settings.onlyListed()
				|| settings.chance() >= 0 || settings.bias() != FOLLOW || !settings.exchanges().isEmpty();
	}

	/**
	 * Only one confirmation can be armed at a time, and only until confirmUntil.
	 */
	private boolean confirming(String id) {
		return confirming.equals(id) && age <= confirmUntil;
	}

	/**
	 * First click arms id for CONFIRM ticks, a second click inside the window runs the action.
	 * Example: click at age 100 → armed until 160; a click at 150 runs it; after 160 tick disarms
	 * it and the next click arms again.
	 */
	private void confirm(String id, Runnable action) {
		if (confirming(id)) {
			confirming = "";
			confirmUntil = -1;
			action.run();
		} else {
			confirming = id;
			confirmUntil = age + CONFIRM;
		}
	}

	/**
	 * A pending click overrides the server state so the grid reacts immediately.
	 */
	private boolean accepts(Entry entry) {
		var override = pendingBets.get(entry.id());
		return override != null ? override : CasinoSettings.accepts(view.settings(), entry.stack());
	}

	private boolean ownBet(String id) {
		return view.settings().bets().contains(id) || view.settings().notBets().contains(id);
	}

	/**
	 * Counts accepted items over the whole catalogue, not only the shown ones.
	 */
	private void recount() {
		count = (int) catalogue.stream().filter(this::accepts).count();
	}

	/**
	 * Accepted items come first, then the rest, each group in registry order; while picking
	 * nothing is grouped. The bets filter drops items that are not accepted, and scroll is clamped
	 * because the grid may shrink.
	 */
	private void filter() {
		var needle = query.strip().toLowerCase(Locale.ROOT);
		var enabled = new ArrayList<Entry>();
		var rest = new ArrayList<Entry>();
		for (var entry : catalogue) {
			if (!matches(needle, entry.id(), entry.name())) continue;
			var accepted = accepts(entry);
			if (betsOnly && !accepted) continue;
			if (accepted && !picking) enabled.add(entry);
			else rest.add(entry);
		}
		shown.clear();
		shown.addAll(enabled);
		shown.addAll(rest);
		scroll = Mth.clamp(scroll, 0, maxScroll());
		recount();
	}

	/** A space also matches an underscore and a leading @ selects an item's namespace. */
	private static boolean matches(String needle, String id, String name) {
		// The needle arrives lower-cased. Example: "gold block" finds "minecraft:gold_block"
		// through the underscore form. "@" alone matches every id because its remainder is empty.
		if (needle.isEmpty()) return true;
		if (needle.startsWith("@")) return id.split(":", 2)[0].contains(needle.substring(1));
		return name.contains(needle) || id.contains(needle) || id.contains(needle.replace(' ', '_'));
	}

	/**
	 * Number of grid rows beyond the six visible ones. Example: 100 items need ceil(100/12) = 9
	 * rows, so the maximum scroll is 3.
	 */
	private int maxScroll() {
		return Math.max(0, (shown.size() + COLS - 1) / COLS - ROWS);
	}

	private Entry entryAt(double x, double y) {
		if (!catalogueVisible() || x < GRID_X || y < GRID_Y || x >= GRID_X + COLS * CELL
				|| y >= GRID_Y + ROWS * CELL) return null;
		// Cell index from row and column. Example: scroll 2, y 120 → row 1, x 185 → column 2,
		// index (2 + 1) × 12 + 2 = 38.
		var index = (scroll + (int) (y - GRID_Y) / CELL) * COLS + (int) (x - GRID_X) / CELL;
		return index < shown.size() ? shown.get(index) : null;
	}

	private void scrollTo(double y) {
		// Maps y to a scroll row. The 7 offset centres the 15-high knob, and 93 is the knob's
		// travel along the 108-high track. Example: maxScroll 3, y 155.5 → (155.5 − 109)/93 = 0.5
		// → 1.5 → 2.
		scroll = Mth.clamp(Math.round((float) (y - GRID_Y - 7) / 93 * maxScroll()), 0, maxScroll());
	}

	/**
	 * While picking, the click chooses the output. On the world it toggles the global bet rule for
	 * the item. On a machine a shift-click (own) reverts the item to the casino rule and a plain
	 * click toggles a machine bet. Toggles record the expected state so the cell changes before
	 * the server answers.
	 */
	private void clickEntry(Entry entry, boolean own) {
		if (picking) {
			result = entry.id();
			closePicker();
			return;
		} else {
			selectedBet = entry.id();
			if (world()) {
				var next = !accepts(entry);
				pendingBets.put(entry.id(), next);
				pendingUntil = age + PENDING;
				CasinoSettingsClient.sendBet(next ? CasinoBetRules.BET : CasinoBetRules.NOT_A_BET, Identifier.parse(entry.id()));
				sound(next);
			} else if (own) {
				pendingBets.remove(entry.id());
				send("inheritbet", entry.id(), "", 0, false);
				sound(false);
			} else {
				var next = !accepts(entry);
				pendingBets.put(entry.id(), next);
				pendingUntil = age + PENDING;
				send("bet", entry.id(), "", 0, next);
				sound(next);
			}
		}
		// Keeps the "bets" filter counter in step with the pending state.
		recount();
	}

	/**
	 * Keeps machines whose display name or type name contains the query, ignoring case; the "@"
	 * and underscore rules of matches do not apply here.
	 */
	private void filterList() {
		var needle = listQuery.strip().toLowerCase(Locale.ROOT);
		listed.clear();
		for (var entry : view.machines()) {
			if (!needle.isEmpty()
					&& !name(entry).getString().toLowerCase(Locale.ROOT).contains(needle)
					&& !CasinoMachine.typeName(entry.type()).getString().toLowerCase(Locale.ROOT).contains(needle))
				continue;
			listed.add(entry);
		}
		listScroll = Mth.clamp(listScroll, 0, maxListScroll());
	}

	private int maxListScroll() {
		return Math.max(0, listed.size() - LIST_ROWS);
	}

	/**
	 * Rows are narrowed while the list can scroll, leaving room for the bar at x 127–133.
	 */
	private int rowWidth() {
		return maxListScroll() > 0 ? 118 : 124;
	}

	/** Scrolls the side list so that the shown machine is visible. */
	private void scrollToSelected() {
		for (int i = 0; i < listed.size(); i++) {
			if (!shows(listed.get(i))) continue;
			// Moves the list as little as needed: a row above the view becomes the first visible
			// row, a row below becomes the last. Example: scroll 0, row 10 → 10 − 8 + 1 = 3.
			if (i < listScroll) listScroll = i;
			else if (i >= listScroll + LIST_ROWS) listScroll = i - LIST_ROWS + 1;
			return;
		}
	}

	private CasinoSettings.Listed lineAt(double x, double y) {
		// Hit area spans the row width only, so the scroll bar is not treated as a row.
		if (x < LIST_X + 1 || x >= LIST_X + 1 + rowWidth() || y < LIST_TOP
				|| y >= LIST_TOP + LIST_ROWS * ROW) return null;
		var index = listScroll + (int) (y - LIST_TOP) / ROW;
		return index < listed.size() ? listed.get(index) : null;
	}

	private void scrollListTo(double y) {
		// Same mapping as scrollTo, with 144 − 15 = 129 units of knob travel.
		listScroll = Mth.clamp(Math.round((float) (y - LIST_TOP - 7)
				/ (LIST_ROWS * ROW - 15) * maxListScroll()), 0, maxListScroll());
	}

	private void selectWorld() {
		// Asks for the world view unless it is already shown with no request pending; a pending
		// machine request can thus be overridden. requested drives the waiting highlight and
		// expires after PENDING ticks.
		if (world() && requested.isEmpty()) return;
		requested = "world";
		requestedUntil = age + PENDING;
		CasinoSettingsClient.request("world", 0L);
	}

	private void selectMachine(CasinoSettings.Listed entry) {
		if (shows(entry) && requested.isEmpty()) return;
		// The request key "dimension|position" is compared by drawList to highlight the row while
		// waiting.
		requested = entry.dimension() + "|" + entry.position();
		requestedUntil = age + PENDING;
		CasinoSettingsClient.request("machine", entry.position(), entry.dimension());
	}

	/**
	 * Rows are built in order: every bettable stake (global bettable items on the world, items
	 * bettable under this machine's settings on a machine), then stakes that only have an
	 * inherited rule, then stakes that only have an own rule. The LinkedHashMap keeps that order,
	 * and putIfAbsent keeps the first row of each stake. Only the bettable rows are marked
	 * bettable.
	 */
	private void collectPayouts() {
		var own = new HashMap<String, CasinoExchange.Rule>();
		var casino = new HashMap<String, CasinoExchange.Rule>();
		for (var rule : view.settings().exchanges()) own.put(rule.stake(), rule);
		if (machine()) for (var rule : view.inherited().exchanges()) casino.put(rule.stake(), rule);
		var rows = new LinkedHashMap<String, PayoutRow>();
		for (var item : world() ? CasinoBets.bettableItems() : CasinoSettings.bettableItems(view.settings())) {
			var id = BuiltInRegistries.ITEM.getKey(item).toString();
			rows.put(id, new PayoutRow(id, own.get(id), casino.get(id), true));
		}
		for (var rule : casino.values()) rows.putIfAbsent(rule.stake(),
				new PayoutRow(rule.stake(), own.get(rule.stake()), rule, false));
		for (var rule : own.values()) rows.putIfAbsent(rule.stake(),
				new PayoutRow(rule.stake(), rule, casino.get(rule.stake()), false));
		allPayouts.clear();
		allPayouts.addAll(rows.values());
		changedCount = (int) allPayouts.stream().filter(PayoutRow::changed).count();
		filterPayouts();
	}

	/**
	 * A row stays when its stake or its current output matches the rule query by id or name; the
	 * "changed" filter applies first.
	 */
	private void filterPayouts() {
		var needle = ruleQuery.strip().toLowerCase(Locale.ROOT);
		payouts.clear();
		for (var row : allPayouts) {
			if (changedOnly && !row.changed()) continue;
			var output = row.normal() ? row.stake() : row.rule().item();
			if (matches(needle, row.stake(), lowerName(row.stake()))
					|| matches(needle, output, lowerName(output)))
				payouts.add(row);
		}
		ruleScroll = Mth.clamp(ruleScroll, 0, maxRuleScroll());
	}

	private String lowerName(String id) {
		return itemName(id).getString().toLowerCase(Locale.ROOT);
	}

	/**
	 * Rows beyond the six visible ones; 0 when everything fits.
	 */
	private int maxRuleScroll() {
		return Math.max(0, payouts.size() - PAY_ROWS);
	}

	private void scrollRulesTo(double y) {
		// Same mapping as scrollTo over the six payout rows: 93 units of knob travel.
		ruleScroll = Mth.clamp(Math.round((float) (y - GRID_Y - 7)
				/ (PAY_ROWS * CELL - 15) * maxRuleScroll()), 0, maxRuleScroll());
	}

	/**
	 * Looks only at the filtered rows, so a selection hidden by the filter yields null.
	 */
	private PayoutRow selected() {
		for (var row : payouts) if (row.stake().equals(selectedRule)) return row;
		return null;
	}

	/**
	 * Looks at every row, so the editor finds its stake regardless of the filter.
	 */
	private PayoutRow payoutOf(String stake) {
		for (var row : allPayouts) if (row.stake().equals(stake)) return row;
		return null;
	}

	/**
	 * True for a row with an active rule, or on the world for a row whose own rule is the neutral
	 * one, which can then be deleted too.
	 */
	private boolean canNormal(PayoutRow row) {
		return row != null && (!row.normal() || world() && row.own() != null);
	}

	/**
	 * The neutral rule returns the stake itself once as total, which pays like no rule.
	 */
	private static boolean off(CasinoExchange.Rule rule) {
		return rule.stake().equals(rule.item()) && rule.count() == 1 && !rule.profit();
	}

	/**
	 * Turns stored settings into a slider value: bias is stored as is, and a negative chance means
	 * unset and becomes FOLLOW.
	 */
	private static int own(CroupierSettings settings, boolean blackjack) {
		if (blackjack) return settings.bias();
		return settings.chance() < 0 ? FOLLOW : settings.chance();
	}

	/**
	 * "machine" reads the shown machine's own settings with its type; a type name reads the
	 * casino's per-type settings, with empty settings when the type is absent.
	 */
	private int server(String type) {
		if (type.equals("machine")) return own(view.settings(), blackjack());
		return own(view.types().getOrDefault(type, CroupierSettings.EMPTY), type.equals("blackjack"));
	}

	/**
	 * A pending value wins over the server value until it is confirmed or expires.
	 */
	private int current(String type) {
		var waiting = pending.get(type);
		return waiting != null ? waiting.value() : server(type);
	}

	/**
	 * Value used when nothing is set: 0 bias for blackjack, the normal chance rounded to a whole
	 * percent for the others.
	 */
	private static int natural(String type) {
		return type.equals("blackjack") ? 0 : (int) Math.round(normalChance(type));
	}

	/**
	 * Knob position for a type, with FOLLOW shown at the natural value.
	 */
	private int typeValue(String type) {
		var value = current(type);
		return value == FOLLOW ? natural(type) : value;
	}

	private int casinoValue() {
		return own(view.inherited(), blackjack());
	}

	/**
	 * Falls back from the machine's own value to the casino's value and then to the natural value
	 * of its type.
	 */
	private int machineValue() {
		var own = current("machine");
		if (own != FOLLOW) return own;
		return casinoValue() != FOLLOW ? casinoValue() : natural(view.type());
	}

	/**
	 * Records the expected value and sends it as bias for blackjack, chance otherwise. FOLLOW is
	 * sent as -1 for chance, or as 0 with the flag set for bias. Example: setValue("blackjack",
	 * FOLLOW) sends bias 0 with flag true; setValue("machine", 30) on a roulette machine sends
	 * chance 30.
	 */
	private void setValue(String target, int value) {
		var bias = target.equals("machine")
				? blackjack() : target.equals("blackjack");
		pending.put(target, new Pending(value, age + PENDING));
		var setting = bias ? "bias" : "chance";
		var amount = value == FOLLOW ? bias ? 0 : -1 : value;
		if (target.equals("machine")) {
			send(setting, "", "", amount, bias && value == FOLLOW);
		} else {
			CasinoSettingsClient.sendType(target, setting, amount, bias && value == FOLLOW);
		}
	}

	private static String pct(int value) {
		return value + "%";
	}

	/**
	 * Negative bias favours the dealer and positive the player; only the magnitude is printed.
	 */
	private static Component biasShort(int value) {
		return value == 0 ? tr("bias_short_normal") : tr(value < 0 ? "bias_short_dealer" : "bias_short_player",
				pct(Math.abs(value)));
	}

	/**
	 * Outside a drag a following type shows its normal chance with one decimal rather than the
	 * rounded knob value.
	 */
	private Component typeLabel(String type, int value, boolean dragging) {
		var name = CasinoMachine.typeName(type);
		var normal = !dragging && current(type) == FOLLOW;
		if (type.equals("blackjack")) return tr("type_slider", name, biasShort(normal ? 0 : value));
		return normal ? tr("type_slider_normal", name, percent(normalChance(type)))
				: tr("type_slider", name, pct(value));
	}

	/**
	 * Outside a drag a following machine shows the casino's value, or the normal chance when the
	 * casino follows too; otherwise the knob value.
	 */
	private Component machineLabel(int value, boolean dragging) {
		var normal = !dragging && current("machine") == FOLLOW;
		if (blackjack()) {
			if (normal) return tr("like_casino_value", biasShort(casinoValue() == FOLLOW ? 0 : casinoValue()));
			return value == 0 ? tr("bias_normal")
					: tr(value < 0 ? "bias_value_dealer" : "bias_value_player", pct(Math.abs(value)));
		}
		if (normal) return casinoValue() == FOLLOW
				? tr("like_casino_normal", percent(normalChance(view.type())))
				: tr("like_casino_value", pct(casinoValue()));
		return tr("chance_value", pct(value));
	}

	/**
	 * Chance in percent used when no chance is set; unknown types give 0.
	 */
	private static double normalChance(String type) {
		return switch (type) {
			case "roulette" -> 48.648648648648646;
			case "derby" -> 25;
			case "slots" -> 100 * 35 / 128D;
			case "wheel" -> 100 * 35 / 80F;
			case "plinko" -> 100 * 37 / 128D;
			default -> 0;
		};
	}

	/**
	 * Return ratio shown while following; drawing code marks values above 1 in orange.
	 */
	private static double normalReturn(String type) {
		return switch (type) {
			case "roulette" -> 0.972972972972973;
			case "derby" -> 1;
			case "slots", "plinko" -> 499D / 512;
			case "wheel" -> 125D / 128;
			default -> 0;
		};
	}

	/**
	 * Locale.ROOT keeps a dot as decimal separator in every language; about converts a ratio, so
	 * 0.975 prints "97.5%".
	 */
	private static String percent(double value) {
		return String.format(Locale.ROOT, "%.1f%%", value);
	}

	private static String about(double ratio) {
		return String.format(Locale.ROOT, "%.1f%%", ratio * 100);
	}

	/**
	 * Following values use the fixed normal return; a set chance is converted by CasinoOdds.
	 */
	private double expectedReturn(String type, int chance, boolean normal) {
		return normal ? normalReturn(type) : CasinoOdds.expectedReturn(type, chance);
	}

	/**
	 * Window to canvas conversion. Example: left 50, scale 0.5, window x 150 → (150 − 50)/0.5 =
	 * 200.
	 */
	private double mx(double mouseX) {
		return (mouseX - left) / scale;
	}

	private double my(double mouseY) {
		return (mouseY - top) / scale;
	}

	/**
	 * Widgets were placed in canvas units, so events are rebuilt in those units before reaching
	 * them.
	 */
	private MouseButtonEvent local(MouseButtonEvent input) {
		return new MouseButtonEvent(mx(input.x()), my(input.y()), input.buttonInfo());
	}

	/**
	 * Half-open rectangle test: the right and bottom edges are outside.
	 */
	private static boolean over(double x, double y, int startX, int startY, int width, int height) {
		return x >= startX && x < startX + width && y >= startY && y < startY + height;
	}

	@Override
	public void tick() {
		// age advances first so every timer below sees the new tick.
		age++;
		// When the client session is no longer valid the screen closes and does no further work.
		if (!CasinoSettingsClient.valid()) {
			onClose();
			return;
		}
		if (confirmUntil >= 0 && age > confirmUntil) {
			confirmUntil = -1;
			confirming = "";
		}
		// All pending bets share one timer, refreshed by each click, so they expire together.
		if (!pendingBets.isEmpty() && age > pendingUntil) {
			pendingBets.clear();
			recount();
		}
		// Each pending chance/bias value expires on its own timer.
		pending.values().removeIf(pending -> age > pending.until());
		var version = CasinoBetRules.current().version();
		// A new global bet-rule version reconciles the world's pending bets and then either
		// re-sorts (after a defaults reset) or just recounts; payout rows are rebuilt because
		// bettable items may have changed.
		if (version != betsVersion) {
			betsVersion = version;
			if (world()) pendingBets.entrySet().removeIf(entry -> CasinoSettings.accepts(view.settings(),
					stack(entry.getKey())) == entry.getValue());
			if (sortAgain) {
				sortAgain = false;
				filter();
			} else {
				recount();
			}
			collectPayouts();
		}
		hadCopy = CasinoSettingsClient.hasCopy();
		if (!requested.isEmpty() && age > requestedUntil) requested = "";
		// Lets sliders and number boxes commit keyed or typed values once their delay has passed.
		for (var slider : sliders) slider.tick();
		for (var input : numbers) input.tick();
		// Once per 20 ticks while a machine is shown.
		if (machine() && age % 20 == 0) checkMachine();
	}

	/** Switches to the casino view when the shown machine is no longer at its position. */
	private void checkMachine() {
		var level = minecraft.level;
		// Skips while a request is pending, when the player is in another dimension, or when the
		// chunk is not loaded, since a missing block entity proves nothing there.
		if (level == null || !requested.isEmpty() || !CasinoSettings.dimensionOf(level).equals(view.dimension()))
			return;
		var position = BlockPos.of(view.position());
		if (!level.hasChunkAt(position)) return;
		var entity = CasinoMachine.at(level, position);
		// A missing machine or one of another type makes the screen request the world view.
		if (entity == null || !CasinoMachine.type(entity).equals(view.type())) selectWorld();
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running behind the screen.
		return false;
	}

	@Override
	public boolean isInGameUi() {
		return true;
	}

	@Override
	public void onClose() {
		// Delayed edits are committed before the session is closed, so a value typed or keyed
		// right before closing is still sent.
		for (var input : numbers) input.flush();
		for (var slider : sliders) slider.flush();
		CasinoSettingsClient.close();
		super.onClose();
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		// Escape first leaves the picker, then the editor, and only then closes the screen.
		if (input.isEscape() && picking) {
			closePicker();
			return true;
		}
		if (input.isEscape() && editing) {
			editing = false;
			rebuildWidgets();
			return true;
		}
		return super.keyPressed(input);
	}

	@Override
	public boolean charTyped(CharacterEvent input) {
		// A printable key pressed while no text field has focus focuses the tab's search field, so
		// typing starts a search; the character is then delivered normally.
		var target = search != null ? search : ruleSearch;
		if (target != null && !(getFocused() instanceof EditBox) && input.isAllowedChatCharacter())
			setFocused(target);
		return super.charTyped(input);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent input, boolean doubleClick) {
		var local = local(input);
		if (local.button() == 0) {
			var mouseX = local.x();
			var mouseY = local.y();
			if (over(mouseX, mouseY, LIST_X, TABS_Y, LIST_W, 20)) {
				clearFocus();
				selectWorld();
				sound(true);
				return true;
			}
			var entry = lineAt(mouseX, mouseY);
			if (entry != null) {
				clearFocus();
				selectMachine(entry);
				sound(true);
				return true;
			}
			if (maxListScroll() > 0 && over(mouseX, mouseY, 127, LIST_TOP, 6, LIST_ROWS * ROW)) {
				draggingList = true;
				scrollListTo(mouseY);
				return true;
			}
			var item = entryAt(mouseX, mouseY);
			if (item != null) {
				clearFocus();
				clickEntry(item, local.hasShiftDown());
				return true;
			}
			if (catalogueVisible() && over(mouseX, mouseY, BAR_X, GRID_Y, 10, ROWS * CELL)) {
				// The click always jumps the grid, but a drag starts only when the grid can
				// scroll.
				dragging = maxScroll() > 0;
				scrollTo(mouseY);
				return true;
			}
			if (rulesVisible() && over(mouseX, mouseY, PX + 1, GRID_Y, PAY_W - 2, ROWS * CELL)) {
				clearFocus();
				// A double click on the already selected row within six ticks of the previous
				// click opens the editor; other clicks only select.
				var index = ruleScroll + (int) (mouseY - GRID_Y) / CELL;
				if (index < payouts.size()) {
					var row = payouts.get(index);
					var open = doubleClick && row.stake().equals(selectedRule)
							&& age - ruleClickAge <= 6;
					ruleClickAge = age;
					selectedRule = row.stake();
					if (open) editPayout(row);
					else sound(true);
				}
				return true;
			}
			if (rulesVisible() && over(mouseX, mouseY, PAY_BAR, GRID_Y, 10, ROWS * CELL)) {
				draggingRules = maxRuleScroll() > 0;
				scrollRulesTo(mouseY);
				return true;
			}
		}
		return super.mouseClicked(local, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent input, double offsetX, double offsetY) {
		// Scroll bars follow the canvas y; other drags reach widgets with offsets divided by scale
		// to match canvas units.
		if (dragging) {
			scrollTo(my(input.y()));
			return true;
		}
		if (draggingList) {
			scrollListTo(my(input.y()));
			return true;
		}
		if (draggingRules) {
			scrollRulesTo(my(input.y()));
			return true;
		}
		return super.mouseDragged(local(input), offsetX / scale, offsetY / scale);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent input) {
		// Any release ends all three bar drags.
		draggingRules = false;
		draggingList = false;
		dragging = false;
		return super.mouseReleased(local(input));
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		var x = mx(mouseX);
		var y = my(mouseY);
		// One row per wheel notch; a positive vertical value scrolls up. Left of the divider at x
		// 136 the wheel scrolls the side list, otherwise the visible grid or rule list.
		var rows = (int) -Math.signum(vertical);
		if (vertical != 0 && x < 136) {
			listScroll = Mth.clamp(listScroll + rows, 0, maxListScroll());
			return true;
		}
		if (vertical != 0 && catalogueVisible()) {
			scroll = Mth.clamp(scroll + rows, 0, maxScroll());
			return true;
		}
		if (vertical != 0 && rulesVisible()) {
			ruleScroll = Mth.clamp(ruleScroll + rows, 0, maxRuleScroll());
			return true;
		}
		return super.mouseScrolled(x, y, horizontal, vertical);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Help text is rebuilt every frame from hover areas and panel code.
		hoveredHelp = null;
		var x = (int) mx(mouseX);
		var y = (int) my(mouseY);
		this.mouseX = x;
		this.mouseY = y;
		// Translating then scaling lets every draw call below use canvas units.
		graphics.pose().pushMatrix();
		graphics.pose().translate(left, top).scale(scale, scale);
		graphics.fill(0, 0, W, H, -15192795);
		frame(graphics, 1, 1, W - 2, H - 2, GOLD_DARK);
		frame(graphics, 3, 3, W - 6, H - 6, GOLD);
		graphics.fill(6, 6, W - 6, H - 6, FELT);
		graphics.fill(8, 35, W - 8, 36, GOLD_DARK);
		graphics.fill(136, 39, 137, H - 9, GOLD_DARK);
		text(graphics, title.copy().withStyle(ChatFormatting.BOLD), 198, 10, 372, GOLD_HI, true);
		text(graphics, subtitle(), 198, 23, 372, TEXT, true);
		drawList(graphics, x, y);
		helpLine(graphics);
		// Same dispatch as init, so each panel draws behind the widgets built for it.
		if (catalogueVisible()) drawCatalogue(graphics, x, y);
		else if (tab == GAINS) {
			if (editing) drawExchange(graphics);
			else drawPayouts(graphics, x, y);
		} else if (tab == CHANCE) {
			if (world()) drawTypes(graphics, x, y);
			else drawChance(graphics);
		} else if (world()) wrapped(graphics, tr("breakable_help"), 264, CONTENT + 40, 240, MUTED);
		else drawName(graphics);
		// Widgets get the canvas mouse position so their hover tests match their canvas placement.
		super.extractRenderState(graphics, x, y, partialTick);
		// The chosen output item is drawn after the widgets so it sits on top of the output
		// button.
		if (tab == GAINS && editing && !picking) graphics.item(stack(result), PX + 5, GRID_Y + 11);
		// The last matching help area wins when areas overlap.
		for (var tip : help) if (over(x, y, tip.x(), tip.y(), tip.w(), tip.h())) hoveredHelp = tip.text().get();
		// The transform is popped before tooltips, which are placed in window coordinates; an item
		// or machine tooltip wins over help text.
		graphics.pose().popMatrix();
		var items = tooltip(x, y);
		if (items != null) graphics.setTooltipForNextFrame(items, mouseX, mouseY);
		else if (hoveredHelp != null) graphics.setTooltipForNextFrame(font.split(hoveredHelp, 250), mouseX, mouseY);
	}

	private Component subtitle() {
		// For a machine: display name, the automatic name as well when a custom name is set, the
		// position, and the dimension unless it is the overworld.
		if (world()) return tr("everything").append(" · ").append(tr("everything_subtitle"));
		var value = CasinoMachine.displayName(view.type(), view.name(), view.number()).copy();
		if (!view.name().isBlank())
			value.append(" · ").append(CasinoMachine.displayName(view.type(), "", view.number()));
		value.append(" · " + position(view.position()));
		var dimension = dimensionName(view.dimension());
		if (dimension != null) value.append(" · ").append(dimension);
		return value;
	}

	private void helpLine(GuiGraphicsExtractor graphics) {
		// Picking overrides the tab help with the output prompt.
		var key = picking ? "pick_output" : switch (tab) {
			case BETS -> world() ? "help_bets_world" : "help_bets_machine";
			case GAINS -> editing ? "help_editor" : world() ? "help_gains_world" : "help_gains_machine";
			case CHANCE -> world() ? "help_chance_world" : blackjack() ? "help_chance_blackjack" : "help_chance_machine";
			default -> world() ? "help_protection" : "help_name";
		};
		var value = tr(key);
		var scale = 1F;
		var lines = font.split(value, PW);
		// Shrinks by 0.05 steps while the text needs more than two lines, stopping near 0.7; the
		// wrap width grows as the scale shrinks so the scaled text stays PW wide. Example: at 0.8
		// the wrap width is round(248/0.8) = 310. At most two lines are drawn.
		while (lines.size() > 2 && scale > 0.7F) {
			scale -= 0.05F;
			lines = font.split(value, Math.round(PW / scale));
		}
		graphics.pose().pushMatrix();
		graphics.pose().translate(PX, HELP_Y);
		graphics.pose().scale(scale, scale);
		for (int line = 0; line < Math.min(2, lines.size()); line++)
			graphics.text(font, lines.get(line), 0, line * 10, picking ? GOLD_HI : MUTED, true);
		graphics.pose().popMatrix();
	}

	private void drawList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		var worldSelected = world();
		var worldHover = over(mouseX, mouseY, LIST_X, TABS_Y, LIST_W, 20);
		var waiting = requested.equals("world");
		// The world button looks chosen while the world is shown or requested.
		var worldText = drawButton(graphics, LIST_X, TABS_Y, LIST_W, 20,
				true, worldSelected || waiting, worldHover);
		graphics.item(icons.computeIfAbsent("", key -> new ItemStack(Items.GOLD_BLOCK)), LIST_X + 2, TABS_Y + 2);
		text(graphics, tr("everything").withStyle(ChatFormatting.BOLD), LIST_X + 21, TABS_Y + 6, 102, worldText, false);
		graphics.fill(LIST_X, LIST_TOP - 1, LIST_X + LIST_W, LIST_TOP + LIST_ROWS * ROW + 1, DARK);
		frame(graphics, LIST_X, LIST_TOP - 1, LIST_W, LIST_ROWS * ROW + 2, GOLD_DARK);
		var width = rowWidth();
		for (int i = 0; i < LIST_ROWS && listScroll + i < listed.size(); i++) {
			var entry = listed.get(listScroll + i);
			var y = LIST_TOP + i * ROW;
			var selected = shows(entry);
			var waitingOn = requested.equals(entry.dimension() + "|" + entry.position());
			var hover = over(mouseX, mouseY, LIST_X + 1, y, width, ROW);
			// Shown or requested rows are filled, other rows only on hover; the shown one also
			// gets a gold frame.
			if (selected || waitingOn) graphics.fill(LIST_X + 1, y, LIST_X + 1 + width, y + ROW, ACTIVE);
			else if (hover) graphics.fill(LIST_X + 1, y, LIST_X + 1 + width, y + ROW, HOT);
			if (selected) frame(graphics, LIST_X + 1, y, width, ROW, GOLD);
			graphics.item(machineStack(entry.type()), LIST_X + 2, y + 1);
			text(graphics, name(entry), LIST_X + 20, y + 5, width - 28,
					selected || hover ? GOLD_HI : TEXT, false);
			// Small marker for machines that have their own settings.
			if (entry.own()) graphics.fill(LIST_X + width - 5, y + 7, LIST_X + width - 1, y + 11, OWN);
		}
		if (maxListScroll() > 0) {
			// Knob offset proportional to scroll over 129 units of travel. Example: scroll 3 of 6
			// → 83 + round(64.5) = 148.
			var bar = LIST_TOP + Math.round((float) (LIST_ROWS * ROW - 15) * listScroll / maxListScroll());
			graphics.fill(127, LIST_TOP, 133, LIST_TOP + LIST_ROWS * ROW, -15848928);
			graphics.fill(127, bar, 133, bar + 15, GOLD);
		}
		// Distinguishes an empty casino from a query that matched nothing.
		if (listed.isEmpty()) wrapped(graphics, tr(view.machines().isEmpty() ? "no_machines" : "no_machine_found"),
				71, LIST_TOP + 50, LIST_W - 10, MUTED);
		text(graphics, tr("machines_count", view.machines().size()), 10, 233, LIST_W - 4, MUTED, false);
		// The legend appears only while some listed machine has own settings.
		if (view.machines().stream().anyMatch(CasinoSettings.Listed::own)) {
			graphics.fill(11, 246, 15, 250, OWN);
			text(graphics, tr("own_legend"), 19, 244, LIST_W - 13, MUTED, false);
		}
	}

	/**
	 * Each cell is layered: background, accepted fill and frame, own-override frame on a machine,
	 * chosen-output frame while picking, the item, a check mark for accepted items, then a hover
	 * overlay.
	 */
	private void drawCatalogue(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		var hovered = entryAt(mouseX, mouseY);
		var first = scroll * COLS;
		var chosen = picking ? result : "";
		for (int i = 0; i < COLS * ROWS; i++) {
			var x = GRID_X + i % COLS * CELL;
			var y = GRID_Y + i / COLS * CELL;
			graphics.fill(x, y, x + CELL, y + CELL, -12760770);
			frame(graphics, x, y, CELL, CELL, -10391201);
			if (first + i >= shown.size()) continue;
			var entry = shown.get(first + i);
			var accepted = !picking && accepts(entry);
			if (accepted) {
				graphics.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, ACTIVE);
				frame(graphics, x, y, CELL, CELL, GOLD);
			}
			if (!picking && machine() && ownBet(entry.id())) frame(graphics, x, y, CELL, CELL, OWN);
			if (entry.id().equals(chosen)) frame(graphics, x, y, CELL, CELL, GOLD_HI);
			graphics.item(entry.stack(), x + 1, y + 1);
			if (accepted) {
				graphics.fill(x + CELL - 7, y + CELL - 5, x + CELL - 5, y + CELL - 2, GOLD_HI);
				graphics.fill(x + CELL - 5, y + CELL - 7, x + CELL - 2, y + CELL - 4, GOLD_HI);
			}
			if (entry == hovered) graphics.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0x60FFFFFF);
		}
		graphics.fill(BAR_X, GRID_Y, BAR_X + 10, GRID_Y + ROWS * CELL, DARK);
		frame(graphics, BAR_X, GRID_Y, 10, ROWS * CELL, GOLD_DARK);
		// Knob offset proportional to scroll over 93 units of travel; it stays at the top with a
		// dark knob when the grid cannot scroll.
		var knob = GRID_Y + (maxScroll() == 0 ? 0 : Math.round((float) (ROWS * CELL - 15) * scroll / maxScroll()));
		graphics.fill(BAR_X + 1, knob + 1, BAR_X + 9, knob + 14, maxScroll() > 0 ? GOLD : GOLD_DARK);
		if (shown.isEmpty()) text(graphics, Component.translatable(HAND + "empty"),
				GRID_X + COLS * CELL / 2, GRID_Y + ROWS * CELL / 2 - 4, PW - 40, TEXT, true);
	}

	private void drawPayouts(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		var top = GRID_Y;
		var height = PAY_ROWS * CELL;
		graphics.fill(PX, top - 1, PX + PAY_W, top + height + 1, DARK);
		frame(graphics, PX, top - 1, PAY_W, height + 2, GOLD_DARK);
		for (int i = 0; i < PAY_ROWS && ruleScroll + i < payouts.size(); i++) {
			var row = payouts.get(ruleScroll + i);
			var x = PX + 1;
			var y = GRID_Y + i * CELL;
			// Selected rows are filled, otherwise hover or every second row gets a fill.
			var current = row.stake().equals(selectedRule);
			var hovered = over(mouseX, mouseY, x, y, PAY_W - 2, CELL);
			if (current) graphics.fill(x, y, x + PAY_W - 2, y + CELL, ACTIVE);
			else if (hovered) graphics.fill(x, y, x + PAY_W - 2, y + CELL, HOT);
			else if (i % 2 == 1) graphics.fill(x, y, x + PAY_W - 2, y + CELL, ROW_ALT);
			if (current) frame(graphics, x, y, PAY_W - 2, CELL, GOLD);
			var rule = row.rule();
			var normal = row.normal();
			// followed marks a machine row with its own rule. The label reads "normal here" for an
			// own neutral rule, "normal" for other normal rows, "from casino" for inherited rules,
			// and the mode for own or world rules.
			var followed = machine() && row.own() != null;
			var label = normal ? tr(followed ? "normal_here" : "payout_normal")
					: machine() && row.own() == null ? tr("from_casino")
					: tr(rule.profit() ? "mode_profit_short" : "mode_total_short");
			var labelColor = normal ? followed ? OWN : MUTED : machine() && row.own() == null ? MUTED : GOLD;
			var nameColor = current || hovered ? GOLD_HI
					: row.bettable() ? TEXT : MUTED;
			drawPayoutLine(graphics, x, y, PAY_W - 2, row.stake(),
					normal ? row.stake() : rule.item(), normal ? 1 : rule.count(), normal,
					label, labelColor, nameColor, followed);
		}
		graphics.fill(PAY_BAR, top, PAY_BAR + 10, top + height, DARK);
		frame(graphics, PAY_BAR, top, 10, height, GOLD_DARK);
		// Same knob mapping as the catalogue, over the payout box height.
		var knob = top + (maxRuleScroll() == 0 ? 0 : Math.round((height - 15F) * ruleScroll / maxRuleScroll()));
		graphics.fill(PAY_BAR + 1, knob + 1, PAY_BAR + 9, knob + 14, maxRuleScroll() > 0 ? GOLD : GOLD_DARK);
		if (payouts.isEmpty()) text(graphics, Component.translatable(HAND + "empty"),
				257, top + height / 2 - 4, 226, TEXT, true);
	}

	/** Draws a rule as input, arrow and output so the result is read at a glance. */
	private void drawPayoutLine(GuiGraphicsExtractor graphics, int x, int y, int right, String stake,
			String resultId, int outputCount, boolean normal, Component label, int labelColor,
			int nameColor, boolean followed) {
		// right is the row width; the label is right-aligned and moves left to make room for the
		// own-rule marker.
		graphics.item(stack(stake), x + 1, y + 1);
		shortText(graphics, itemName(stake).getString(), x + 20, y + 5, 84, nameColor);
		text(graphics, Component.literal("→"), x + 108, y + 5, 8,
				normal ? GOLD_DARK : GOLD, false);
		graphics.item(stack(resultId), x + 118, y + 1);
		text(graphics, Component.literal("×" + outputCount), x + 136, y + 5, 20,
				normal ? MUTED : GOLD_HI, false);
		if (label != null) text(graphics, label, x + right - (followed ? 10 : 4), y + 5, 64,
				labelColor, CasinoText.Align.RIGHT);
		if (followed) graphics.fill(x + right - 6, y + 7, x + right - 2, y + 11, OWN);
	}

	private void shortText(GuiGraphicsExtractor graphics, String value, int x, int y, int width, int color) {
		// The name is cut with an ellipsis when wider than width/0.8, e.g. 105 units for 84;
		// text() then fits the rest.
		var limit = Math.round(width / 0.8F);
		if (font.width(value) > limit)
			value = font.plainSubstrByWidth(value, limit - font.width("…")) + "…";
		text(graphics, Component.literal(value), x, y, width, color, false);
	}

	private void drawExchange(GuiGraphicsExtractor graphics) {
		// While the amount slider is moved, the preview shows the value under the knob.
		var count = amountSlider != null && amountSlider.live() ? amountSlider.shown() : amount;
		int x = PX;
		int y = CONTENT;
		// A draft of the stake itself ×1 previews as the normal payout and skips the mode text.
		var normalRule = result.equals(stake) && count == 1;
		graphics.fill(x, y, x + PW, y + 22, ACTIVE);
		frame(graphics, x, y, PW, 22, GOLD);
		var previewLabel = normalRule ? tr("payout_normal") : mode < 0 ? null
				: tr(mode == 1 ? "mode_profit_short" : "mode_total_short");
		drawPayoutLine(graphics, x + 1, y + 2, PW - 2, stake, result, count, normalRule,
				previewLabel, normalRule ? MUTED : GOLD, GOLD_HI, false);
		if (normalRule) {
			wrapped(graphics, tr("normal_payout", itemName(stake)), PX + PW / 2, CONTENT + 104, PW - 8, TEXT);
			return;
		}
		// Without a mode the player is prompted in orange; with one, an example is shown whose
		// argument is the count for profit and twice the count for total, e.g. 6 for total with
		// count 3.
		text(graphics, tr(mode < 0 ? "choose_mode" : "example"), PX + PW / 2, CONTENT + 104, PW, mode < 0 ? ORANGE : TEXT, true);
		if (mode >= 0)
			text(graphics, tr(mode == 1 ? "example_profit" : "example_total", mode == 1 ? count : count * 2), PX + PW / 2, CONTENT + 115, PW, MUTED, true);
	}

	private void drawTypes(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// The focused type follows the hovered row or any slider being moved and stays until
		// another row takes it.
		for (int i = 0; i < CasinoMachine.TYPES.size(); i++) {
			var type = CasinoMachine.TYPES.get(i);
			var y = CONTENT + i * TYPE_H;
			graphics.item(machineStack(type), PX, y);
			if (over(mouseX, mouseY, PX, y, PW, TYPE_H)
					|| typeSliders.containsKey(type) && typeSliders.get(type).live()) focusType = type;
		}
		var active = typeSliders.get(focusType);
		if (active == null) return;
		var chance = active.shown();
		var y = CONTENT + CasinoMachine.TYPES.size() * TYPE_H + 2;
		// Following types show the normal figures; otherwise the stats use the knob value.
		var normal = !active.live() && current(focusType) == FOLLOW;
		var name = CasinoMachine.typeName(focusType);
		if (focusType.equals("blackjack")) {
			var bias = normal ? 0 : chance;
			var value = BlackjackBias.estimatedReturn(bias);
			text(graphics, tr("stats_blackjack", about(BlackjackBias.estimatedWins(bias)),
							about(value)), PX + PW / 2, y, PW, value > 1 ? ORANGE : GREEN, true);
			if (over(mouseX, mouseY, PX, y - 1, PW, 10)) hoveredHelp = tr("bias_estimate_help");
		} else {
			var value = expectedReturn(focusType, chance, normal);
			text(graphics, tr("stats_type", name, percent(value * 100)), PX + PW / 2, y, PW,
					value > 1 ? ORANGE : GREEN, true);
			if (over(mouseX, mouseY, PX, y - 1, PW, 10))
				hoveredHelp = value > 1 ? tr("creates_items") : tr("return_help");
		}
	}

	private void drawChance(GuiGraphicsExtractor graphics) {
		var preview = machineSlider == null ? machineValue() : machineSlider.shown();
		// Normal figures apply only when the slider is idle and both the machine and the casino
		// follow.
		var normal = (machineSlider == null || !machineSlider.live())
				&& current("machine") == FOLLOW && casinoValue() == FOLLOW;
		var cx = PX + PW / 2;
		if (blackjack()) {
			int middle = 242;
			text(graphics, tr("favour_dealer"), PX + 1, CONTENT + 25, 70, MUTED, false);
			text(graphics, tr("bias_normal"), middle, CONTENT + 25, 70, MUTED, true);
			text(graphics, tr("favour_player"), 343, CONTENT + 25, 70, MUTED, CasinoText.Align.RIGHT);
			// Blackjack shows estimated wins at the previewed bias next to wins at bias 0, and the
			// estimated return.
			var bias = normal ? 0 : preview;
			var value = BlackjackBias.estimatedReturn(bias);
			text(graphics, tr("bias_wins", about(BlackjackBias.estimatedWins(bias)),
							about(BlackjackBias.estimatedWins(0))),
					cx, CONTENT + 64, PW, TEXT, true);
			text(graphics, tr("bias_return", about(value)),
					cx, CONTENT + 77, PW, value > 1 ? ORANGE : GREEN, true);
			text(graphics, value > 1 ? tr("creates_items") : tr("blackjack_rules"),
					cx, CONTENT + 90, PW, value > 1 ? ORANGE : MUTED, true);
			hoverHelp(PX, CONTENT + 63, PW, 36, tr("bias_estimate_help"));
			return;
		}
		// Other types show the normal chance, the return for the previewed chance and a warning
		// above 1.
		var value = expectedReturn(view.type(), preview, normal);
		text(graphics, tr("natural", percent(normalChance(view.type()))), cx, CONTENT + 64, PW, MUTED, true);
		text(graphics, tr("return", percent(value * 100)), cx, CONTENT + 77, PW, value > 1 ? ORANGE : GREEN, true);
		if (value > 1) text(graphics, tr("creates_items"), cx, CONTENT + 90, PW, ORANGE, true);
		hoverHelp(PX, CONTENT + 76, PW, 24, tr("return_help"));
		if (view.type().equals("roulette"))
			wrapped(graphics, tr("roulette_green"), cx, CONTENT + 106, 240, MUTED);
	}

	/**
	 * Uses the canvas mouse stored at the start of the frame.
	 */
	private void hoverHelp(int x, int y, int width, int height, Component tip) {
		if (over(mouseX, mouseY, x, y, width, height)) hoveredHelp = tip;
	}

	private void drawName(GuiGraphicsExtractor graphics) {
		text(graphics, tr("name"), PX, CONTENT + 2, PW, TEXT, false);
		// The counter shows the draft length, including spaces that save would strip.
		text(graphics, tr("name_limit", nameDraft.length()), PX + PW, CONTENT + 62, PW, MUTED, CasinoText.Align.RIGHT);
		wrapped(graphics, tr("name_help"), PX + PW / 2, CONTENT + 80, 240, MUTED);
	}

	private List<FormattedCharSequence> tooltip(int mouseX, int mouseY) {
		// Tooltip priority: payout row, catalogue item, world button, machine row.
		var payout = payoutAt(mouseX, mouseY);
		if (payout != null) return payoutTooltip(payout);
		var entry = entryAt(mouseX, mouseY);
		if (entry != null) {
			List<FormattedCharSequence> value = new ArrayList<>();
			for (var tip : Screen.getTooltipFromItem(minecraft, entry.stack())) value.add(tip.getVisualOrderText());
			// The picker shows only the item's own tooltip.
			if (picking) return value;
			var accepted = accepts(entry);
			if (world()) {
				value.add(Component.translatable(HAND + (accepted ? "bettable" : "not_bettable"))
						.withStyle(accepted ? ChatFormatting.GOLD : ChatFormatting.GRAY).getVisualOrderText());
				value.add(Component.translatable(HAND + (accepted ? "click_remove" : "click_add"))
						.withStyle(ChatFormatting.YELLOW).getVisualOrderText());
			} else {
				value.add(tr(accepted ? "bet_here" : "not_bet_here")
						.withStyle(accepted ? ChatFormatting.GOLD : ChatFormatting.GRAY).getVisualOrderText());
				// On a machine the tooltip also tells whether the item is an own override or
				// follows the casino.
				value.add((ownBet(entry.id()) ? tr("own").withColor(8636124)
						: tr("like_casino").withStyle(ChatFormatting.GRAY)).getVisualOrderText());
				value.add(tr("click_machine_bet").withStyle(ChatFormatting.YELLOW).getVisualOrderText());
			}
			return value;
		}
		if (over(mouseX, mouseY, LIST_X, TABS_Y, LIST_W, 20))
			return font.split(tr("everything_subtitle"), 220);
		var machine = lineAt(mouseX, mouseY);
		if (machine == null) return null;
		List<FormattedCharSequence> value = new ArrayList<>();
		value.add(name(machine).copy().withStyle(ChatFormatting.GOLD).getVisualOrderText());
		var location = CasinoMachine.typeName(machine.type()).copy()
				.append(" · " + position(machine.position()));
		var dimension = dimensionName(machine.dimension());
		if (dimension != null) location.append(" · ").append(dimension);
		value.add(location.withStyle(ChatFormatting.GRAY).getVisualOrderText());
		var details = new ArrayList<Component>();
		// Lists the machine's own settings; none at all shows "follows casino".
		if (machine.bets() + machine.notBets() > 0)
			details.add(tr("own_bets", machine.bets() + machine.notBets()));
		if (machine.only()) details.add(tr("only"));
		if (machine.exchanges() > 0) details.add(tr("own_exchanges", machine.exchanges()));
		if (machine.chance() >= 0) details.add(tr("chance_value", pct(machine.chance())));
		if (machine.bias() != FOLLOW)
			details.add(tr("type_slider", CasinoMachine.typeName("blackjack"), biasShort(machine.bias())));
		if (details.isEmpty()) value.add(tr("follows_casino").withStyle(ChatFormatting.GRAY).getVisualOrderText());
		for (var detail : details) value.add(detail.copy().withColor(8636124).getVisualOrderText());
		// The click hint appears only for machines other than the shown one.
		if (!shows(machine)) value.add(tr("click_to_open").withStyle(ChatFormatting.YELLOW).getVisualOrderText());
		return value;
	}

	private PayoutRow payoutAt(int mouseX, int mouseY) {
		if (!rulesVisible() || !over(mouseX, mouseY, PX + 1, GRID_Y, PAY_W - 2, PAY_ROWS * CELL)) return null;
		// Same row index as the click handling, limited to the visible rule list.
		var index = ruleScroll + (mouseY - GRID_Y) / CELL;
		return index < payouts.size() ? payouts.get(index) : null;
	}

	private List<FormattedCharSequence> payoutTooltip(PayoutRow row) {
		List<FormattedCharSequence> value = new ArrayList<>();
		value.add(itemName(row.stake()).copy().withStyle(ChatFormatting.GOLD).getVisualOrderText());
		var rule = row.rule();
		// Normal rows describe the normal payout; others give stake, count, output and mode.
		value.addAll(font.split(row.normal() ? tr("normal_payout", itemName(row.stake()))
				: tr("rule", itemName(row.stake()), rule.count(), itemName(rule.item()))
				.append(" · ").append(tr(rule.profit() ? "profit" : "total")), 230));
		// On a machine an own neutral rule that overrides an inherited one is explained as
		// disabling it; other own rules say "own" and inherited ones say so.
		if (machine() && row.own() != null)
			value.addAll(font.split((row.normal() && row.casino() != null
					? tr("disabled_rule_help") : tr("own")).withColor(8636124), 230));
		else if (machine() && row.casino() != null)
			value.addAll(font.split(tr("inherited_rule").withStyle(ChatFormatting.GRAY), 230));
		if (!row.bettable()) value.addAll(font.split(tr("not_bet_payout").withStyle(ChatFormatting.GRAY), 230));
		value.add(tr("edit_rule").withStyle(ChatFormatting.YELLOW).getVisualOrderText());
		return value;
	}

	@Override
	public Component getNarrationMessage() {
		// Narration reads the title followed by the same subtitle as drawn.
		return title.copy().append(" · ").append(subtitle());
	}

	private void text(GuiGraphicsExtractor graphics, Component value, int x, int y, int width, int color, boolean centre) {
		text(graphics, value, x, y, width, color, centre ? CasinoText.Align.CENTER : CasinoText.Align.LEFT);
	}

	/** Draws text fitted into the given width. */
	private void text(GuiGraphicsExtractor graphics, Component value, int x, int y, int width, int color, CasinoText.Align align) {
		// Delegates fitting and alignment to CasinoText with a shadow.
		CasinoText.fitted(graphics, font, value, x, y, width, color, true, align);
	}

	private void wrapped(GuiGraphicsExtractor graphics, Component message, int centre, int y, int width, int color) {
		// Each wrapped line is centred on centre, 11 units below the previous.
		for (var line : font.split(message, width)) {
			graphics.text(font, line, centre - font.width(line) / 2, y, color, true);
			y += 11;
		}
	}

	/**
	 * Draws a 1-unit border inside the rectangle.
	 */
	private static void frame(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
		graphics.fill(x, y, x + width, y + 1, color);
		graphics.fill(x, y + height - 1, x + width, y + height, color);
		graphics.fill(x, y, x + 1, y + height, color);
		graphics.fill(x + width - 1, y, x + width, y + height, color);
	}

	/** Draws a button background and returns the colour for its label. */
	private static int drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
			boolean active, boolean chosen, boolean hovered) {
		// Disabled buttons ignore chosen and hover and use the muted colours.
		if (!active) {
			graphics.fill(x, y, x + width, y + height, OFF_FELT);
			frame(graphics, x, y, width, height, OFF_FRAME);
			return OFF_TEXT;
		}
		graphics.fill(x, y, x + width, y + height,
				chosen ? CHOSEN : hovered ? BUTTON_HOT : BUTTON);
		graphics.fill(x + 1, y + 1, x + width - 1, y + 2,
				chosen ? CHOSEN_SHINE : BUTTON_SHINE);
		graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, BUTTON_SHADE);
		frame(graphics, x, y, width, height, chosen || hovered ? GOLD_HI : GOLD);
		return chosen || hovered ? GOLD_HI : BUTTON_TEXT;
	}

	/**
	 * button draws a plain centred label; option draws a check box before its label.
	 */
	private Button button(int x, int y, int width, int height, Supplier<Component> message,
			BooleanSupplier selected, BooleanSupplier active, Runnable action) {
		return addRenderableWidget(new SettingsButton(x, y, width, height, message, selected,
				active, action, false));
	}

	private Button option(int x, int y, int width, int height, Supplier<Component> message,
			BooleanSupplier selected, BooleanSupplier active, Runnable action) {
		return addRenderableWidget(new SettingsButton(x, y, width, height, message, selected,
				active, action, true));
	}

	/**
	 * Registered sliders and number boxes are ticked and flushed by the screen.
	 */
	private Slider slider(Slider slider) {
		sliders.add(slider);
		return addRenderableWidget(slider);
	}

	private void number(NumberBox input) {
		numbers.add(input);
		addRenderableWidget(input);
	}

	/**
	 * Only records a hover area; no widget is added.
	 */
	private void help(int x, int y, int width, int height, Supplier<Component> message) {
		help.add(new Help(x, y, width, height, message));
	}

	/**
	 * Label, selected and enabled states are suppliers read again at use, so buttons follow screen
	 * state without a rebuild.
	 */
	private class SettingsButton extends Button {
		private static final String[] TICK = {"......#", ".....##", "#...##.", "##.##..", ".###...", "..#...."};
		private final Supplier<Component> label;
		private final BooleanSupplier chosen;
		private final BooleanSupplier enabled;
		private final boolean option;

		SettingsButton(int x, int y, int width, int height, Supplier<Component> message,
				BooleanSupplier selected, BooleanSupplier active, Runnable action, boolean optionStyle) {
			super(x, y, width, height, message.get(), button -> action.run(), DEFAULT_NARRATION);
			label = message;
			chosen = selected;
			enabled = active;
			option = optionStyle;
			// The initial state is set here; isActive keeps it current afterwards.
			this.active = active.getAsBoolean();
		}

		@Override
		public boolean isActive() {
			// Refreshing active before answering means clicks are accepted or refused by the state
			// at click time.
			active = enabled.getAsBoolean();
			return visible && active;
		}

		/** A locked control keeps its own muted colours and shows no hover effect. */
		@Override
		protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			// The label may change, so it is read again every frame.
			setMessage(label.get());
			var x = getX();
			var y = getY();
			var width = getWidth();
			var height = getHeight();
			var live = isActive();
			// A disabled button never looks selected.
			var selected = live && chosen.getAsBoolean();
			var text = drawButton(graphics, x, y, width, height, live, selected,
					live && isHoveredOrFocused());
			if (!option) {
				face(graphics, x, y, width, height, text);
				return;
			}
			// Option style: a check box in front of the label.
			var box = x + 4;
			// 9-unit box vertically centred, framed in the label colour; the label is centred in
			// the space right of it.
			var boxY = y + (height - 9) / 2;
			graphics.fill(box, boxY, box + 9, boxY + 9, -15783391);
			frame(graphics, box, boxY, 9, 9, text);
			if (selected) pixels(graphics, TICK, box + 1, boxY + 2, GOLD_HI, false);
			CasinoSettingsScreen.this.text(graphics, label.get(), x + 6 + width / 2,
					y + (height - 8) / 2, width - 20, text, true);
		}

		void face(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
			CasinoSettingsScreen.this.text(graphics, label.get(), x + width / 2,
					y + (height - 8) / 2, width - 6, color, true);
		}
	}

	/** Small button that shows a reset icon instead of its label. */
	private final class ResetButton extends SettingsButton {
		private static final String[] ICON = {"..###.#", ".#...##", "#...###",
				"#......", "#.....#", ".#...#.", "..###.."};

		ResetButton(int x, int y, int width, int height, BooleanSupplier enabled, Runnable action) {
			// The label is still set, so narration has a text even though only the icon is drawn.
			super(x, y, width, height, () -> tr("normal_again"), NEVER, enabled, action, false);
		}

		@Override
		void face(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
			pixels(graphics, ICON, x + (width - 7) / 2, y + (height - 7) / 2, color, true);
		}
	}

	/** Draws each '#' of the pattern as one pixel, optionally with a darker shadow. */
	private static void pixels(GuiGraphicsExtractor graphics, String[] rows, int x, int y, int color, boolean shadow) {
		// Shadow colour: each channel is divided by 4, with the low two bits masked so nothing
		// shifts into the next channel, and alpha forced opaque. Example: 0xFF808080 → 0xFF202020.
		// The shadow pass runs first, offset by one unit, so the main pass covers it.
		var soft = 0xFF000000 | (color & 0xFCFCFC) >> 2;
		for (int pass = shadow ? 0 : 1; pass < 2; pass++)
			for (int row = 0; row < rows.length; row++)
				for (int col = 0; col < rows[row].length(); col++)
					if (rows[row].charAt(col) == '#') {
						var px = x + col + (pass == 0 ? 1 : 0);
						var py = y + row + (pass == 0 ? 1 : 0);
						graphics.fill(px, py, px + 1, py + 1, pass == 0 ? soft : color);
					}
	}

	/** Slider that commits its value on release, or shortly after arrow key changes. */
	private final class Slider extends AbstractWidget {
		private final int min;
		private final int max;
		private final boolean centred;
		private final IntSupplier value;
		private final Label label;
		private final IntConsumer commit;
		/**
		 * moved is the value under the knob while live; keyUntil is the age at which a keyed value
		 * is committed, -1 when none; held is true while the mouse holds the knob.
		 */
		private int moved;
		private int keyUntil = -1;
		private boolean held;

		Slider(int x, int y, int width, int height, int from, int to, boolean bias,
				IntSupplier model, Label text, IntConsumer action) {
			super(x, y, width, height, Component.empty());
			min = from;
			max = to;
			centred = bias;
			value = model;
			label = text;
			commit = action;
		}

		boolean live() {
			return held || keyUntil >= 0;
		}

		int shown() {
			// While idle the knob shows the model value clamped into range.
			return live() ? moved : Mth.clamp(value.getAsInt(), min, max);
		}

		void tick() {
			// A keyed value is committed 8 ticks after the last arrow key.
			if (keyUntil >= 0 && age >= keyUntil) flush();
		}

		void flush() {
			// Only a keyed value waits here; a mouse value is committed on release.
			if (keyUntil < 0) return;
			keyUntil = -1;
			commit.accept(moved);
		}

		private int at(double mouse) {
			// The track is inset 3 units on each side. Example: x 140, width 204, range 0..100,
			// mouse 242 → (242 − 143)/198 = 0.5 → 50.
			var progress = (float) ((mouse - getX() - 3) / (getWidth() - 6));
			return Mth.clamp(min + Math.round(progress * (max - min)), min, max);
		}

		private int knob(int position) {
			// Inverse of at: value to knob x on the same inset track.
			return getX() + 3 + Math.round((float) ((getWidth() - 6) * (position - min)) / (max - min));
		}

		@Override
		public void onClick(MouseButtonEvent input, boolean doubleClick) {
			// A mouse press cancels any pending keyed commit; the press value replaces it.
			held = true;
			keyUntil = -1;
			moved = at(input.x());
		}

		@Override
		protected void onDrag(MouseButtonEvent input, double offsetX, double offsetY) {
			if (held) moved = at(input.x());
		}

		@Override
		public void onRelease(MouseButtonEvent input) {
			// Commits exactly once per hold.
			if (!held) return;
			held = false;
			commit.accept(moved);
		}

		@Override
		public boolean keyPressed(KeyEvent input) {
			if (!active || !input.isLeft() && !input.isRight()) return false;
			// Steps from the shown value by 1, or by 10 with shift. Example: 45 with shift+left →
			// 35. Each press restarts the commit delay.
			moved = Mth.clamp(shown() + (input.isLeft() ? -1 : 1) * (input.hasShiftDown() ? 10 : 1), min, max);
			keyUntil = age + 8;
			return true;
		}

		@Override
		protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			var x = getX();
			var y = getY();
			var width = getWidth();
			var height = getHeight();
			var amount = shown();
			var knob = knob(amount);
			var hot = active && (isHoveredOrFocused() || held);
			graphics.fill(x, y, x + width, y + height, DARK);
			// Centred sliders fill from the zero position toward the knob and mark zero with a
			// line; others fill from the left edge.
			var from = centred ? knob(0) : x + 1;
			graphics.fill(Math.min(from, knob), y + 1, Math.max(from, knob), y + height - 1, ACTIVE);
			if (centred) graphics.fill(from, y + 1, from + 1, y + height - 1, GOLD_DARK);
			frame(graphics, x, y, width, height, hot ? GOLD : GOLD_DARK);
			graphics.fill(knob - 2, y + 1, knob + 2, y + height - 1, hot ? GOLD_HI : GOLD);
			CasinoSettingsScreen.this.text(graphics, label.of(amount, live()), x + width / 2, y + (height - 8) / 2,
					width - 10, hot ? GOLD_HI : TEXT, true);
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			output.add(NarratedElementType.TITLE, label.of(shown(), live()));
		}
	}

	@SuppressWarnings("this-escape")
	private class Field extends EditBox {
		/**
		 * Outer frame rectangle in canvas units; the text area inside starts 4 units in, is 9 high
		 * and vertically centred.
		 */
		private final int ox;
		private final int oy;
		private final int ow;
		private final int oh;

		Field(int x, int y, int width, int height, Component label) {
			super(CasinoSettingsScreen.this.font, x + 4, y + (height - 8) / 2, width - 8, 9, label);
			ox = x;
			oy = y;
			ow = width;
			oh = height;
			setBordered(false);
			setTextColor(TEXT);
			setHint(label.copy().withColor(9612184));
		}

		@Override
		public boolean isMouseOver(double mouseX, double mouseY) {
			// The whole frame, padding included, counts as the field for hover and focus.
			return visible && over(mouseX, mouseY, ox, oy, ow, oh);
		}

		@Override
		public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			graphics.fill(ox, oy, ox + ow, oy + oh, DARK);
			frame(graphics, ox, oy, ow, oh, isFocused() ? GOLD : GOLD_DARK);
			// The frame is drawn under the edit box's own text.
			super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	/** Number field; where allowed, an empty value means following the normal value. */
	private final class NumberBox extends Field {
		private final int min;
		private final int max;
		private final boolean empty;
		private final IntSupplier model;
		private final Supplier<Component> hint;
		private final IntConsumer commit;
		/**
		 * typedUntil is the age at which typed text is committed, -1 when none; syncing stops the
		 * responder from treating a programmatic change as typing.
		 */
		private int typedUntil = -1;
		private boolean syncing;

		NumberBox(int x, int y, int width, int height, int from, int to, boolean canEmpty,
				IntSupplier value, Supplier<Component> placeholder, IntConsumer action) {
			super(x, y, width, height, Component.empty());
			min = from;
			max = to;
			empty = canEmpty;
			model = value;
			hint = placeholder;
			commit = action;
			// Four characters hold "-100".
			setMaxLength(4);
			setCentered(true);
			setResponder(typed -> {
				// Typed text is committed 30 ticks after the last change.
				if (!syncing) typedUntil = age + 30;
			});
			sync(true);
		}

		@Override
		public boolean charTyped(CharacterEvent input) {
			var value = input.codepoint();
			// Only digits are accepted, and a minus sign only when the range allows negative
			// values.
			return (Character.isDigit(value) || value == '-' && min < 0)
					&& super.charTyped(input);
		}

		@Override
		public boolean keyPressed(KeyEvent input) {
			// Enter commits immediately and cancels the delay.
			if (input.isConfirmation()) {
				flush();
				typedUntil = -1;
				return true;
			}
			return super.keyPressed(input);
		}

		@Override
		public void setFocused(boolean focused) {
			var was = isFocused();
			super.setFocused(focused);
			// Losing focus commits the text and then shows the model value again.
			if (was && !focused) {
				flush();
				sync(false);
			}
		}

		void tick() {
			// The hint shows the value used while the box is empty.
			setHint(hint.get().copy().withColor(9612184));
			if (typedUntil >= 0 && age >= typedUntil) flush();
			// While idle and unfocused the box mirrors the model, including pending values.
			if (!isFocused() && typedUntil < 0) sync(false);
		}

		void flush() {
			// Nothing happens unless a commit is waiting or the box is focused.
			if (typedUntil < 0 && !isFocused()) return;
			typedUntil = -1;
			var text = getValue().strip();
			var previous = model.getAsInt();
			// An empty box means FOLLOW where allowed, committed only when the model is not
			// following already; otherwise empty text is ignored.
			if (text.isEmpty()) {
				if (empty && previous != FOLLOW) commit.accept(FOLLOW);
				return;
			}
			try {
				// Out-of-range numbers are clamped, e.g. "150" on 0..100 commits 100; a value
				// equal to the model is not sent. Text that does not parse, such as "-" alone, is
				// ignored.
				var value = Mth.clamp(Integer.parseInt(text), min, max);
				if (value != previous) commit.accept(value);
			} catch (NumberFormatException ignored) {
			}
		}

		private void sync(boolean force) {
			var value = model.getAsInt();
			// FOLLOW is shown as an empty box; without force, matching text is left alone so the
			// cursor does not jump.
			var text = value == FOLLOW ? "" : Integer.toString(value);
			if (!force && text.equals(getValue())) return;
			syncing = true;
			setValue(text);
			syncing = false;
		}
	}
}
