package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The panel listing the bettable items beside the inventory, in 18-pixel cells: a wrapped title,
 * then a grid of as many columns as the screen side has room for (six, four, two or none). When
 * the items don't fit the available height, a {@code ◀ page/pages ▶} line turns the pages.
 * Hovering an item shows its tooltip, with a second line describing the exchange when the item
 * converts into something else.
 */
public final class CasinoBetList {
    public static final int CELL = 18;

    /** Column counts tried from the widest down; none at all when even two won't fit. */
    private static final int[] COLUMN_CHOICES = {6, 4, 2};

    public static final int MAX_COLUMNS = 6;

    /** Room kept at the screen edges. */
    public static final int MARGIN = 4;

    /** Gap between this panel and the inventory's right edge. */
    public static final int GAP = 8;

    public static final int TITLE_Y = 4;

    /** Line step of the title. */
    public static final int TITLE_STEP = 10;
    /** The most lines the title wraps into. */
    public static final int TITLE_LINES = 3;
    /** The title's gold. */
    public static final int TITLE_COLOR = 0xFFFFD675;

    /** Height of the navigation line under the grid when there is more than one page. */
    public static final int NAV_H = 13;
    /** The arrow's triangle width, in pixels. */
    public static final int ARROW_W = 5;
    /** The arrow's gap to the page number. */
    public static final int NAV_GAP = 3;
    /** The arrow's color. */
    public static final int ARROW_COLOR = 0xFFD2A642;
    /** The arrow's color when the cursor points at it. */
    public static final int ARROW_HOT = 0xFFFFDE7C;
    /** The page number's color. */
    public static final int PAGE_COLOR = 0xFFC8D7C8;

    /** The cell under the cursor: half-transparent white. */
    public static final int HIGHLIGHT = 0x80FFFFFF;

    /** The bettable items, one stack each. */
    private final List<ItemStack> items = new ArrayList<>();
    /** The title above the panel, wrapped line by line. */
    private final Component title;
    private boolean shown;
    private int left;
    /** Right edge of the grid. */
    private int right;
    /** Top of the title band. */
    private int top;
    private int bottom;
    private int gridTop;
    private int columns;
    private int rows;
    private int page;
    private int pages;
    /** The title's left edge. */
    private int titleLeft;
    private final List<String> titleLines = new ArrayList<>();
    private Font font;

    /** The container whose settings pick the bettable items; null means the empty settings. */
    private final AbstractContainerMenu menu;
    /** The bet rules and settings versions the items were built against. */
    private int rulesVersion = -1;
    private int settingsVersion = -1;

    public CasinoBetList() {
        this(null);
    }

    public CasinoBetList(AbstractContainerMenu menu) {
        title = Component.translatable("gui.roulettecasino.bets.title");
        this.menu = menu;
        refresh();
    }

    /** (Re)fetches the bettable items whenever the bet rules or the settings changed. */
    private void refresh() {
        // Both versions must match to skip the rebuild; a change in either refetches the whole
        // list.
        if (rulesVersion == CasinoBetRules.current().version()
                && settingsVersion == CasinoSettings.revision()) {
            return;
        }
        rulesVersion = CasinoBetRules.current().version();
        settingsVersion = CasinoSettings.revision();
        items.clear();
        // Settings come from the menu's machine first, then from the container id, and are empty
        // with no menu at all.
        BlockEntity machine = menu == null ? null : CasinoSettings.menuMachine(menu);
        CroupierSettings settings = machine != null ? CasinoSettings.settings(machine)
                : menu != null ? CasinoSettings.forMenu(menu.containerId) : CroupierSettings.EMPTY;
        for (Item item : CasinoSettings.bettableItems(settings)) {
            items.add(new ItemStack(item));
        }
    }

    /** How many bets the current list holds. */
    public int size() {
        return items.size();
    }

    /**
     * How many columns the given available width affords, beside the 366-pixel tally panel — zero
     * when even the narrowest choice won't fit. Choices are tried from the widest down.
     */
    public static int columnsFitting(int availableWidth) {
        for (int columns : COLUMN_CHOICES) {
            // Each choice needs the margins, the grid, the gap and the 366-pixel window side by
            // side. Six columns need 4+108+8+366+4 = 490 pixels, four need 454 and two need 418.
            // Anything narrower gets no list.
            if (MARGIN + columns * CELL + GAP + CasinoBetScreen.WINDOW_W + MARGIN <= availableWidth) {
                return columns;
            }
        }
        return 0;
    }

    /** The columns this list can use: none when it is empty, else what the width affords. */
    public int columnsFor(int availableWidth) {
        refresh();
        return items.isEmpty() ? 0 : columnsFitting(availableWidth);
    }

    /** Places the panel so it ends {@link #GAP} left of {@code inventoryRight}, from {@code top}
     * down over {@code height}. */
    public void layout(Font font, int availableWidth, int screenHeight, int inventoryRight, int top, int height) {
        this.font = font;
        columns = columnsFor(availableWidth);
        shown = columns > 0;
        if (!shown) {
            return;
        }
        int width = columns * CELL;
        right = inventoryRight - GAP;
        left = right - width;
        // The title band never starts above the screen margin, and the grid never runs past the
        // bottom margin.
        this.top = Math.max(MARGIN, top);
        bottom = Math.min(screenHeight - MARGIN, top + height);
        wrapTitle(font, width);
        int titleWidth = 0;
        for (String line : titleLines) {
            titleWidth = Math.max(titleWidth, font.width(line));
        }
        // The title is right-aligned to the grid when it is narrower, and never pushed past the
        // left screen margin.
        titleLeft = Math.max(MARGIN, Math.min(left, right - titleWidth));
        gridTop = this.top + MARGIN + titleLines.size() * TITLE_STEP + 2;
        // At least one row always fits, even when the height leaves room for less.
        int fit = Math.max(1, (bottom - gridTop) / CELL);
        if (items.size() <= columns * fit) {
            // When everything fits on one page, the rows round up: 7 items in 6 columns take 2
            // rows.
            rows = (items.size() + columns - 1) / columns;
            pages = 1;
        } else {
            // Paging gives up one navigation line's height. With 6 columns and 3 rows, a page
            // holds 18 items, so 30 items make 2 pages.
            rows = Math.max(1, (bottom - gridTop - NAV_H) / CELL);
            pages = (items.size() + columns * rows - 1) / (columns * rows);
        }
        // A relayout can leave fewer pages than before, so the current page is pulled back onto
        // the last one.
        page = Math.min(page, pages - 1);
    }

    /** Word-wraps the title to {@code maxWidth}, into at most three lines; the last one takes
     * whatever is left. */
    private void wrapTitle(Font font, int maxWidth) {
        titleLines.clear();
        String line = "";
        for (String word : title.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            // After two finished lines, every remaining word joins the third line, whatever its
            // width. A first word is always taken, even if it is too wide.
            if (line.isEmpty() || font.width(joined) <= maxWidth || titleLines.size() >= 2) {
                line = joined;
            } else {
                titleLines.add(line);
                line = word;
            }
        }
        titleLines.add(line);
    }

    public boolean shown() {
        return shown;
    }

    public void extract(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (!shown) {
            return;
        }
        int titleWidth = right - titleLeft;
        for (int i = 0; i < titleLines.size(); i++) {
            CasinoText.fitted(graphics, font, Component.literal(titleLines.get(i)), titleLeft, top + MARGIN + i * TITLE_STEP,
                    titleWidth, TITLE_COLOR, true, CasinoText.Align.LEFT);
        }
        int hovered = itemAt(mouseX, mouseY);
        // The first item on this page: with 6 columns and 3 rows, page 1 starts at item 18.
        int start = page * columns * rows;
        for (int i = start; i < Math.min(items.size(), start + columns * rows); i++) {
            // The +1 insets the 16-pixel icon inside its 18-pixel cell.
            int x = left + (i - start) % columns * CELL + 1;
            int y = gridTop + (i - start) / columns * CELL + 1;
            graphics.item(items.get(i), x, y);
            if (i == hovered) {
                graphics.fill(x, y, x + 16, y + 16, HIGHLIGHT);
            }
        }
        if (pages > 1) {
            int nav = navY();
            arrow(graphics, navLeft(), nav, -1, overArrow(mouseX, mouseY) < 0);
            arrow(graphics, navRight(), nav, 1, overArrow(mouseX, mouseY) > 0);
            graphics.text(font, pageNumber(), navLeft() + ARROW_W + NAV_GAP, nav, PAGE_COLOR, true);
        }
        if (hovered >= 0) {
            ItemStack stack = items.get(hovered);
            CasinoExchange.Rule exchange = menu == null ? null : CasinoSettings.menuExchange(menu, stack);
            // An exchange handing back the same item, once, without profit changes nothing, so it
            // gets the plain item tooltip.
            if (exchange != null && !(exchange.stake().equals(exchange.item())
                    && exchange.count() == 1 && !exchange.profit())) {
                // The second line names what the exchange hands over, by its registry id;
                // an unknown id shows as air.
                Item output = BuiltInRegistries.ITEM.getOptional(
                        net.minecraft.resources.Identifier.parse(exchange.item()))
                        .orElse(net.minecraft.world.item.Items.AIR);
                net.minecraft.network.chat.Component line = net.minecraft.network.chat.Component.translatable(
                        exchange.profit()
                                ? "gui.roulettecasino.settings.conversion_profit"
                                : "gui.roulettecasino.settings.conversion_total",
                        exchange.count(), new ItemStack(output).getHoverName());
                graphics.setTooltipForNextFrame(font,
                        java.util.List.of(stack.getHoverName().getVisualOrderText(), line.getVisualOrderText()),
                        mouseX, mouseY);
            } else {
                graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
            }
        }
    }

    /** A ◀ or ▶ triangle drawn as filled rows. {@code direction} is −1 for ◀ and +1 for ▶;
     * {@code hot} paints it in the pointed-at color. */
    private static void arrow(GuiGraphicsExtractor graphics, int x, int y, int direction, boolean hot) {
        int color = hot ? ARROW_HOT : ARROW_COLOR;
        // Nine rows, widest in the middle.
        for (int dy = 0; dy < 9; dy++) {
            // Row widths run 1, 2, 3, 4, 5, 4, 3, 2, 1 pixels, with the full width at dy = 4.
            int width = ARROW_W - Math.abs(dy - 4);
            // ▶ rows start at x, so the point faces right; ◀ rows end at x + ARROW_W, so the point
            // faces left.
            int x0 = direction > 0 ? x : x + ARROW_W - width;
            graphics.fill(x0, y - 1 + dy, x0 + width, y + dy, color);
        }
    }

    private String pageNumber() {
        return (page + 1) + "/" + pages;
    }

    /** The navigation line's top edge, just under the grid. */
    private int navY() {
        return gridTop + rows * CELL + 3;
    }

    private int navLeft() {
        // The arrows and the page number are centred as one block under the grid.
        int width = ARROW_W + NAV_GAP + font.width(pageNumber()) + NAV_GAP + ARROW_W;
        return (left + right) / 2 - width / 2;
    }

    private int navRight() {
        return navLeft() + ARROW_W + NAV_GAP + font.width(pageNumber()) + NAV_GAP;
    }

    /** The item under the cursor, as an index inside {@link #items}, or −1. */
    public int itemAt(double mouseX, double mouseY) {
        if (!shown || mouseX < left || mouseX >= right || mouseY < gridTop || mouseY >= gridTop + rows * CELL) {
            return -1;
        }
        // The page offset, plus full rows above, plus the column. On page 1 with 6 columns and 3
        // rows, row 2 and column 3 give 18 + 12 + 3 = 33.
        int index = page * columns * rows
                + (((int) ((mouseY - gridTop) / CELL)) * columns)
                + (int) ((mouseX - left) / CELL);
        // The last page may be partly empty; its empty cells hold no item.
        return index < items.size() ? index : -1;
    }

    /** The arrow under the cursor: −1, +1, or 0 when it isn't one. */
    private int overArrow(double mouseX, double mouseY) {
        if (!shown || pages <= 1) {
            return 0;
        }
        int nav = navY();
        // The hit band runs a few pixels above and below the 9-row arrow, so near misses still
        // count.
        if (mouseY < nav - 3 || mouseY >= nav + 3 + 7) {
            return 0;
        }
        if (mouseX >= navLeft() - 3 && mouseX < navLeft() + ARROW_W + 2) {
            return -1;
        }
        if (mouseX >= navRight() - 2 && mouseX < navRight() + ARROW_W + 3) {
            return 1;
        }
        return 0;
    }

    /** True when the cursor is over the panel: the title band, the grid or the navigation line. */
    public boolean contains(double mouseX, double mouseY) {
        // Two spare pixels on each side match the hit area around the cells.
        return shown && mouseX >= areaLeft() && mouseX < right + 2 && mouseY >= top && mouseY < areaBottom();
    }

    /** The band's left edge: whichever of title and grid starts further left. */
    private int areaLeft() {
        return Math.min(left, titleLeft) - 2;
    }

    /** The band's bottom edge: the grid's, or the navigation line's when there's one. */
    private int areaBottom() {
        // With a single page the 0 never wins, so the bottom edge is the grid's.
        return Math.max(gridTop + rows * CELL, pages > 1 ? navY() + 10 : 0);
    }

    /** Turns the page when the cursor points at an arrow of the navigation line; always eats the
     * click when it lands on the panel. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        if (!contains(mouseX, mouseY)) {
            return false;
        }
        // A click on the panel but off the arrows turns nothing, yet it still returns true.
        turn(overArrow(mouseX, mouseY));
        return true;
    }

    /** The wheel turns the pages when the cursor is over the panel. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (!contains(mouseX, mouseY) || pages <= 1) {
            return false;
        }
        // Wheel up goes back a page, wheel down goes forward.
        turn(scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0);
        return true;
    }

    private void turn(int direction) {
        if (direction != 0 && pages > 1) {
            // floorMod wraps around: stepping back from page 0 lands on the last page.
            page = Math.floorMod(page + direction, pages);
        }
    }

    public int columns() {
        return columns;
    }

    /** The rows each page fits. */
    public int rows() {
        return rows;
    }

    public int pages() {
        return pages;
    }

    public int page() {
        return page;
    }

    public int left() {
        return left;
    }

    public int gridTop() {
        return gridTop;
    }

    /** The title's wrapped lines, top to bottom. */
    public List<String> titleLines() {
        // Callers get a copy, so they cannot change the lines the panel draws.
        return List.copyOf(titleLines);
    }
}
