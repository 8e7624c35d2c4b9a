// Stand-in for Minecraft's net.minecraft.world.Container.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    /** Takes up to {@code count} items out of a slot. */
    ItemStack removeItem(int slot, int count);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default int getMaxStackSize() {
        return 99;
    }

    default boolean stillValid(Player player) {
        return true;
    }
}
