// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A GUI screen: its widgets (from {@link #addRenderableWidget}) get the input (F16), topmost first; Escape closes it.
 * Per frame the host draws {@link #extractBackground}, then {@link #extractRenderState} (the widgets).
 */
public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft;
    protected final Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    public Component getTitle() {
        return title;
    }

    public Component getNarrationMessage() {
        return title;
    }

    /** Host (Minecraft.setScreen and resizes): sets the size and builds the widgets again. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        renderables.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** Host: the widgets in the order they were added. */
    public List<AbstractWidget> children() {
        return List.copyOf(renderables);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener)
            return;
        if (focused != null)
            focused.setFocused(false);
        focused = listener;
        if (listener != null)
            listener.setFocused(true);
    }

    public void clearFocus() {
        setFocused(null);
    }

    public void tick() {
    }

    /** Host: the screen is replaced or closed. */
    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean isInGameUi() {
        return false;
    }

    /** The widgets. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(renderables))
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The dimmed world behind the screen. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // One flat fill stands in for the blurred, darkened backdrop that Minecraft draws behind a
        // screen.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The last-added widget is tried first here, while Minecraft's screens offer a click to
        // their children in the order they were added.
        for (AbstractWidget widget : List.copyOf(renderables).reversed())
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                if (event.button() == 0)
                    dragging = true;
                return true;
            }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            if (focused != null)
                return focused.mouseReleased(event);
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget widget : List.copyOf(renderables).reversed())
            if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY))
                return true;
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Only Escape is handled before the focused widget, while Minecraft's screens also move
        // focus with Tab and the arrow keys.
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** The item's name, then the lines its item adds. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        // Only the name and the item's own hover text are listed, with an empty context and the
        // normal flag, unlike Minecraft, which also adds lines such as enchantments.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        return lines;
    }
}
