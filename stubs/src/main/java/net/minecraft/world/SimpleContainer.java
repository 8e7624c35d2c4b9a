// Stand-in for Minecraft's net.minecraft.world.SimpleContainer.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items = new ArrayList<>();

    public SimpleContainer(int size) {
        for (int i = 0; i < size; i++)
            items.add(ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items)
            if (!stack.isEmpty())
                return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = getItem(slot).split(count);
        if (!taken.isEmpty())
            setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty())
            return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack is stored as given, whereas Minecraft caps its count at the container's
        // maximum stack size.
        items.set(slot, stack);
        setChanged();
    }

    /**
     * Does nothing, whereas Minecraft's notifies the container's listeners.
     */
    @Override
    public void setChanged() {
    }
}
