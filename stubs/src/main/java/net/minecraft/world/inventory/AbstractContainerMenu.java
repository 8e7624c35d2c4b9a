// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots, data slots and the carried stack, with the game's click rules and change tracking. */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndices = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private ItemStack lastCarried = ItemStack.EMPTY;
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;
    private int quickcraftStatus;
    private int quickcraftType = -1;
    private final Set<Slot> quickcraftSlots = new HashSet<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndices.add(i);
            lastData.add(0);
        }
    }

    /** The 27 main slots (inventory 9-35) in rows of 9, then the hotbar (0-8) 58 pixels below. */
    protected void addStandardInventorySlots(Container inventory, int x, int y) {
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, x + column * 18, y + row * 18));
        for (int column = 0; column < 9; column++)
            addSlot(new Slot(inventory, column, x + column * 18, y + 58));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** Host: the number of data slots. */
    public int getDataCount() {
        return dataSources.size();
    }

    /** Host: the client applies a synced data slot. */
    public void setData(int id, int value) {
        dataSources.get(id).set(dataIndices.get(id), value);
    }

    /** Host: the client applies a synced slot. */
    public void setItem(int slot, ItemStack stack) {
        getSlot(slot).set(stack);
    }

    /** Host: a server menu sends its changes here; setting it sends everything. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            lastSlots.set(i, slots.get(i).getItem().copy());
            items.add(lastSlots.get(i).copy());
        }
        int[] data = new int[dataSources.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataSources.get(i).get(dataIndices.get(i));
            lastData.set(i, data[i]);
        }
        lastCarried = carried.copy();
        synchronizer.sendInitialData(this, items, carried.copy(), data);
    }

    /** Sends every slot, data slot and the carried stack that changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), stack)) {
                lastSlots.set(i, stack.copy());
                if (synchronizer != null)
                    synchronizer.sendSlotChange(this, i, stack.copy());
            }
        }
        for (int i = 0; i < dataSources.size(); i++) {
            int value = dataSources.get(i).get(dataIndices.get(i));
            if (value != lastData.get(i)) {
                lastData.set(i, value);
                if (synchronizer != null)
                    synchronizer.sendDataChange(this, i, value);
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null)
                synchronizer.sendCarriedChange(this, carried.copy());
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Server: gives the carried stack back to the player (or drops it). */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.level().isClientSide()) {
            if (!player.getInventory().add(carried))
                player.drop(carried, false, Prediction.SERVER_ONLY);
            carried = ItemStack.EMPTY;
        }
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public static int getQuickcraftHeader(int button) {
        return button & 3;
    }

    public static int getQuickcraftType(int button) {
        return button >> 2 & 3;
    }

    public static int getQuickcraftMask(int header, int type) {
        return header & 3 | (type & 3) << 2;
    }

    /** A drag may cover this slot: empty, or the same item with room left. */
    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem()))
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        return empty;
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case 0 -> stack.getCount() / slots.size();
            case 1 -> 1;
            default -> stack.getMaxStackSize();
        };
    }

    /**
     * Swap, clone, throw and pickup-all inputs do nothing here, unlike Minecraft, which handles
     * each of them.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.QUICK_CRAFT)
            quickCraft(slotId, button, player);
        else if (quickcraftStatus != 0)
            resetQuickCraft();
        else if (input == ContainerInput.PICKUP)
            pickup(slotId, button, player);
        else if (input == ContainerInput.QUICK_MOVE && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            if (!slot.isActive() || !slot.mayPickup(player))
                return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved))
                moved = quickMoveStack(player, slotId);
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty())
                player.drop(button == 0 ? takeCarried() : carried.split(1), true, Prediction.SERVER_ONLY);
            return;
        }
        if (slotId < 0 || slotId >= slots.size())
            return;
        Slot slot = slots.get(slotId);
        if (!slot.isActive())
            return;
        // Item-specific click behaviour, such as bundles taking in or giving out items, is never
        // consulted here, unlike Minecraft.
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried))
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.safeTake(count, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried))
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = inSlot;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack taken = slot.safeTake(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(taken.getCount());
            }
        }
        if (carried.isEmpty())
            carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    private ItemStack takeCarried() {
        ItemStack taken = carried;
        carried = ItemStack.EMPTY;
        return taken;
    }

    private void quickCraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = getQuickcraftHeader(button);
        if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus || carried.isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == 0) {
            quickcraftType = getQuickcraftType(button);
            if (quickcraftType == 0 || quickcraftType == 1 || quickcraftType == 2 && player.hasInfiniteMaterials()) {
                quickcraftStatus = 1;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == 1) {
            if (slotId < 0 || slotId >= slots.size())
                return;
            Slot slot = slots.get(slotId);
            if (slot.isActive() && canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                    && (quickcraftType == 2 || carried.getCount() > quickcraftSlots.size()) && canDragTo(slot))
                quickcraftSlots.add(slot);
        } else if (quickcraftStatus == 2) {
            if (quickcraftSlots.size() == 1) {
                int index = quickcraftSlots.iterator().next().index;
                resetQuickCraft();
                pickup(index, quickcraftType, player);
                return;
            }
            if (!quickcraftSlots.isEmpty()) {
                ItemStack source = carried.copy();
                int remaining = carried.getCount();
                for (Slot slot : quickcraftSlots) {
                    if (slot.isActive() && canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                            && (quickcraftType == 2 || carried.getCount() >= quickcraftSlots.size()) && canDragTo(slot)) {
                        int before = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int max = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                        int after = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, source) + before, max);
                        remaining -= after - before;
                        slot.setByPlayer(source.copyWithCount(after));
                    }
                }
                source.setCount(remaining);
                carried = source.isEmpty() ? ItemStack.EMPTY : source;
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    /** Tops up equal stacks in [from, to), then fills the first empty slot that accepts it; shrinks {@code stack}. */
    protected boolean moveItemStackTo(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable())
            for (int i = reverse ? to - 1 : from; !stack.isEmpty() && (reverse ? i >= from : i < to); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack current = slot.getItem();
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(stack, current)) {
                    int max = slot.getMaxStackSize(current);
                    int added = Math.min(stack.getCount(), max - current.getCount());
                    if (added > 0) {
                        stack.shrink(added);
                        current.grow(added);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        if (!stack.isEmpty())
            for (int i = reverse ? to - 1 : from; reverse ? i >= from : i < to; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                    break;
                }
            }
        return moved;
    }
}
