package fr.jalrano.roulette;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The two bet tables' shared shell: same window, same right-hand header line,
 * same item-bet column.
 */
public abstract class CasinoBetScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    /** Shared window size. */
    public static final int WINDOW_W = 366;
    public static final int WINDOW_H = 266;
    /** Where the two header rows are drawn, and the width they are fitted into. */
    public static final int HEADER_X = WINDOW_W / 2 + 114;
    public static final int HEADER_Y = 17;
    public static final int HEADER_STEP = 12;
    public static final int HEADER_ROOM = 113;
    protected final CasinoBetList betList;

    protected CasinoBetScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WINDOW_W, WINDOW_H);
        this.betList = new CasinoBetList(menu);
    }

    /**
     * The window's left edge beside a bet list of {@code columns} columns,
     * centring the window and the list together.
     */
    public static int windowLeft(int screenWidth, int columns) {
        int width = columns == 0 ? 0 : columns * CasinoBetList.CELL + CasinoBetList.GAP;
        // At 600 pixels with 6 columns, the list takes 116 pixels and the window starts at (600 −
        // 116 − 366) / 2 + 116 = 175. The list then spans 59 to 167.
        return (screenWidth - width - WINDOW_W) / 2 + width;
    }

    /** The list's column count depends on the screen: menus must not duplicate it. */
    protected int windowLeft() {
        // The same columnsFor() as the list's layout, so the window and the list agree on the
        // width they share.
        return windowLeft(width, betList.columnsFor(width));
    }

    /** Whether this screen shows the bet list beside its window. */
    protected boolean showsBetList() {
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        if (!showsBetList())
            return;
        // Layout runs every frame, before drawing, so a resize or a rules change shows at once.
        // Passing leftPos ends the list GAP left of the window.
        betList.layout(font, width, height, leftPos, topPos, imageHeight);
        betList.extract(graphics, font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dragged) {
        // The list is asked first, so clicks on it never reach the window's slots.
        if (showsBetList() && betList.mouseClicked(event.x(), event.y()))
            return true; // the list consumed the click
        return super.mouseClicked(event, dragged);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (showsBetList() && betList.mouseScrolled(mouseX, mouseY, deltaY))
            return true;
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        /* The list sits outside the window: its clicks are not clicks outside it. */
        return (!showsBetList() || !betList.contains(mouseX, mouseY))
                && super.hasClickedOutside(mouseX, mouseY, left, top);
    }

    /**
     * The header line's two title rows: the window's name in gold, a hint in
     * yellow, each fitted into the header's room.
     */
    protected void header(GuiGraphicsExtractor graphics, String nameKey, String hintKey) {
        MutableComponent name = Component.translatable(nameKey)
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        MutableComponent hint = Component.translatable(hintKey)
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);
        CasinoText.fitted(graphics, font, name, HEADER_X, HEADER_Y, HEADER_ROOM, -1, true, CasinoText.Align.CENTER);
        CasinoText.fitted(graphics, font, hint, HEADER_X, HEADER_Y + HEADER_STEP, HEADER_ROOM, -1, true,
                CasinoText.Align.CENTER);
    }

    protected void fitted(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int available,
            CasinoText.Align align) {
        CasinoText.fitted(graphics, font, text, centerX, y, available, -1, true, align);
    }

}
