// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Host: the text these contents show (translated for a translatable). */
    String text();
}
