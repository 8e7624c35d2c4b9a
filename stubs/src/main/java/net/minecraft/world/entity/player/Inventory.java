// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 slots: 0-8 the hotbar, 9-35 the main inventory; plus the off-hand stack. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final Player player;
    private final List<ItemStack> items = new ArrayList<>();
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < INVENTORY_SIZE; i++)
            items.add(ItemStack.EMPTY);
    }

    /** The live list of the 36 stacks. */
    public List<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Host. */
    public ItemStack getOffhandItem() {
        return offhand;
    }

    /** Host. */
    public void setOffhandItem(ItemStack stack) {
        offhand = stack;
    }

    /** Merges the stack in (equal stacks first, then empty slots); shrinks it by what fitted; true if all did. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty())
            return false;
        // Only the 36 slots are searched, starting with the selected one; Minecraft also tops up a
        // matching off-hand stack second.
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        for (int i = 0; i < INVENTORY_SIZE; i++)
            if (i != selected)
                order.add(i);
        for (int i : order) {
            ItemStack current = items.get(i);
            if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                int moved = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize()) - current.getCount());
                if (moved > 0) {
                    current.grow(moved);
                    stack.shrink(moved);
                }
            }
            if (stack.isEmpty())
                return true;
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++)
            if (items.get(i).isEmpty())
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        setChanged();
        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() {
        // Only the 36 main slots, unlike Minecraft, where the size also counts armor and off-hand.
        return INVENTORY_SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty) && offhand.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < INVENTORY_SIZE ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return getItem(slot).split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /**
     * Does nothing, unlike Minecraft, which counts changes here.
     */
    @Override
    public void setChanged() {
    }
}
