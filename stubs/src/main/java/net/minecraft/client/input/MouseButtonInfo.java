// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonInfo.
package net.minecraft.client.input;

/** A mouse button (0 left, 1 right, 2 middle) and the GLFW modifier bits held with it. */
public record MouseButtonInfo(int button, int modifiers) {
}
