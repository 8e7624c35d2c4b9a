// Stand-in for Minecraft's net.minecraft.world.Containers.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** Spawns the whole stack as one item entity; the argument is left empty. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // Minecraft instead drops random pieces of 10 to 30 items, each with random motion.
        if (!stack.isEmpty())
            level.addFreshEntity(new ItemEntity(level, x, y, z, stack.split(stack.getCount())));
    }
}
