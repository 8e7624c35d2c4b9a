// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A widget's tooltip, shown while it is hovered. */
public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Host. */
    public Component message() {
        return message;
    }

    /** Host: the lines, wrapped at 170 pixels as the game does. */
    public List<FormattedCharSequence> lines(Font font) {
        return font.split(message, 170);
    }
}
