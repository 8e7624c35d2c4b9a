// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of text ready to draw: its plain text and its style. */
public interface FormattedCharSequence {
    /** Host: the plain text. */
    String text();

    /** Host: the style of the text. */
    Style style();

    static FormattedCharSequence forward(String text, Style style) {
        return new Forward(text, style);
    }

    record Forward(String text, Style style) implements FormattedCharSequence {}
}
