// Stand-in for Minecraft's net.minecraft.network.chat.Style.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

/** Immutable text style: colour, bold, italic (null = not set). */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(Integer color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /** Host: the RGB colour, or null. */
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public Style withColor(ChatFormatting format) {
        return format == null ? withColor((Integer) null) : withColor(format.getColor());
    }

    public Style withColor(Integer rgb) {
        return new Style(rgb == null ? null : rgb & 0xFFFFFF, bold, italic);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value);
    }

    /** A colour sets the colour; BOLD sets bold. */
    public Style applyFormat(ChatFormatting format) {
        // Only BOLD and colours have an effect here; ITALIC, RESET and the other formats return
        // this unchanged, whereas the game's Style sets their flags and RESET gives the empty
        // style.
        return format.isFormat() ? (format == ChatFormatting.BOLD ? withBold(true) : this) : withColor(format);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", bold=" + bold
                + ", italic=" + italic + "}";
    }
}
