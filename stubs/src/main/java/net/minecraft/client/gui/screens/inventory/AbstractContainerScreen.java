// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.
package net.minecraft.client.gui.screens.inventory;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The screen of a menu (F8): a click maps the mouse to a slot (slot x/y from leftPos/topPos; -999 outside the
 * window by {@link #hasClickedOutside}); with an empty cursor it picks up (shift: quick move) at once; with a
 * carried stack, pressing starts a drag whose slots fill the live {@link #quickCraftSlots}, and the release sends
 * a PICKUP (zero or one slot) or the QUICK_CRAFT sequence. Clicks run on the client menu and go to the server.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final Set<Slot> quickCraftSlots = new HashSet<>();
    protected Slot hoveredSlot;
    private boolean isQuickCrafting;
    private int quickCraftingButton;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        this(menu, inventory, title, 176, 166);
    }

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Runs containerTick() every client tick. */
    @Override
    public void tick() {
        // Every tick runs containerTick here, while Minecraft closes the container instead once
        // the player is dead or removed.
        containerTick();
    }

    protected void containerTick() {
    }

    /** Closes the menu on both sides (F6 step 7), then the screen. */
    @Override
    public void onClose() {
        if (minecraft.player != null)
            minecraft.player.closeContainer();
        super.onClose();
    }

    /** The widgets, then (translated to leftPos/topPos) the labels and the slots, then the carried stack and the slot tooltip. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No background method runs first, unlike Minecraft, whose container screens draw their
        // window texture in an abstract background method.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = findSlot(mouseX, mouseY);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        for (Slot slot : menu.slots) {
            if (!slot.isActive())
                continue;
            graphics.item(slot.getItem(), slot.x, slot.y);
            graphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
            // A translucent white fill stands in for Minecraft's slot highlight sprite.
            if (slot == hoveredSlot && slot.isHighlightable() || quickCraftSlots.contains(slot))
                graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
        }
        graphics.pose().popMatrix();
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.item(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        } else if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    /** The title and the inventory title, in the pose translated to the window. */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, GuiGraphicsExtractor.LABEL_COLOR, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GuiGraphicsExtractor.LABEL_COLOR, false);
    }

    /** Host: the active slot under the mouse, or null. */
    public Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= -1 && x < 17 && y >= -1 && y < 17)
                return slot;
        }
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick))
            return true;
        Slot slot = findSlot(event.x(), event.y());
        int slotId = slot != null ? slot.index
                : hasClickedOutside(event.x(), event.y(), leftPos, topPos) ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
        // The doubleClick flag is ignored, so a double click never collects matching items as it
        // does in Minecraft.
        if (slotId == -1 || event.button() > 2)
            return false;
        if (slot == null || menu.getCarried().isEmpty()) {
            boolean quickMove = slot != null && event.hasShiftDown();
            slotClicked(slot, slotId, event.button(), quickMove ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        } else {
            isQuickCrafting = true;
            quickCraftingButton = event.button();
            quickCraftSlots.clear();
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (super.mouseDragged(event, dragX, dragY))
            return true;
        if (!isQuickCrafting)
            return false;
        Slot slot = findSlot(event.x(), event.y());
        ItemStack carried = menu.getCarried();
        if (slot != null && !carried.isEmpty() && AbstractContainerMenu.canItemQuickReplace(slot, carried, true)
                && slot.mayPlace(carried) && menu.canDragTo(slot)
                && (quickCraftingButton == 2 || carried.getCount() > quickCraftSlots.size()))
            quickCraftSlots.add(slot);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (super.mouseReleased(event))
            return true;
        if (!isQuickCrafting || event.button() != quickCraftingButton)
            return false;
        isQuickCrafting = false;
        int type = Math.min(quickCraftingButton, 2);
        if (quickCraftSlots.size() > 1) {
            slotClicked(null, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, AbstractContainerMenu.getQuickcraftMask(0, type), ContainerInput.QUICK_CRAFT);
            for (Slot slot : Set.copyOf(quickCraftSlots))
                slotClicked(slot, slot.index, AbstractContainerMenu.getQuickcraftMask(1, type), ContainerInput.QUICK_CRAFT);
            slotClicked(null, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, AbstractContainerMenu.getQuickcraftMask(2, type), ContainerInput.QUICK_CRAFT);
        } else {
            Slot slot = quickCraftSlots.isEmpty() ? findSlot(event.x(), event.y()) : quickCraftSlots.iterator().next();
            if (slot != null)
                slotClicked(slot, slot.index, quickCraftingButton, event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        }
        quickCraftSlots.clear();
        return true;
    }

    /** Runs the click on the client menu (prediction) and sends it to the server. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, input, minecraft.player);
    }
}
