// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerInput.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    QUICK_CRAFT
}
