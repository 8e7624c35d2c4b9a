// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text metrics with the game's default glyph advances (6 pixels for most characters, narrower for i, l, t,
 * punctuation...; bold adds 1 per character) and a 9-pixel line.
 */
public class Font {
    public final int lineHeight = 9;

    /** Host. */
    public Font() {
    }

    public int width(String text) {
        return width(text, false);
    }

    public int width(Component text) {
        return width(text.getString(), text.getStyle().isBold());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text(), text.style().isBold());
    }

    /** Host: the advance of one character. */
    public static int advance(int codepoint, boolean bold) {
        int width = switch (codepoint) {
            case ' ', 'I', '[', ']', 't' -> 4;
            case '!', '\'', ',', '.', ':', ';', 'i', '|' -> 2;
            case '`', 'l' -> 3;
            case '"', '(', ')', '*', '<', '>', 'f', 'k', '{', '}' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
        return bold ? width + 1 : width;
    }

    private static int width(String text, boolean bold) {
        int width = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1))
            width += advance(text.codePointAt(i), bold);
        return width;
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            width += advance(text.codePointAt(i), false);
            if (width > maxWidth)
                return text.substring(0, i);
        }
        return text;
    }

    /** Word-wraps the text into lines no wider than {@code maxWidth} (a word wider than that is cut); keeps line breaks. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        Style style = text.getStyle();
        boolean bold = style.isBold();
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined, bold) <= maxWidth) {
                    line.setLength(0);
                    line.append(joined);
                    continue;
                }
                if (!line.isEmpty())
                    lines.add(FormattedCharSequence.forward(line.toString(), style));
                line.setLength(0);
                while (width(word, bold) > maxWidth && word.length() > 1) {
                    int cut = Math.max(1, cut(word, maxWidth, bold));
                    lines.add(FormattedCharSequence.forward(word.substring(0, cut), style));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }

    private static int cut(String word, int maxWidth, boolean bold) {
        int width = 0;
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            width += advance(word.codePointAt(i), bold);
            if (width > maxWidth)
                return i;
        }
        return word.length();
    }

    /** How text is drawn in the world (renderers pass it along). */
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
