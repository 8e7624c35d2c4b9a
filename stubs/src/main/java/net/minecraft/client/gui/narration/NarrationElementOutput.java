// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget puts what the narrator would read. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
