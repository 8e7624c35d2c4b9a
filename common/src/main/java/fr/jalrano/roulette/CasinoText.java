/*
 * Draws a component at a point anchored left, centred or right, shrinking it through a temporary
 * pose transform when it is wider than the allowed width; scale returns the same factor for
 * callers laying out text.
 */
package fr.jalrano.roulette;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Draws text aligned to a point, scaling it down when it is wider than the given width. */
public final class CasinoText {
    public enum Align {
        LEFT,
        CENTER,
        RIGHT
    }

    private CasinoText() {
    }

    public static void fitted(
            GuiGraphicsExtractor graphics,
            Font fonts,
            Component text,
            int x,
            int y,
            int width,
            int color,
            boolean shadow,
            Align align) {
        int actual = fonts.width(text);
        if (actual <= width) {
            int drawX = switch (align) {
                case LEFT -> x;
                case CENTER -> x - actual / 2;
                case RIGHT -> x - actual;
            };
            graphics.text(fonts, text, drawX, y, color, shadow);
            return;
        }
        // For example 80 pixels of text in a width of 60 gives 0.75, so the drawn line ends up
        // exactly 60 pixels wide.
        float scale = width / (float) actual;
        float drawX = switch (align) {
            case LEFT -> x;
            // Alignment uses width rather than actual, because the scaled line occupies exactly
            // width pixels.
            case CENTER -> x - width / 2.0F;
            case RIGHT -> x - width;
        };
        // Push and pop keep the translate and scale from leaking into later drawing.
        graphics.pose().pushMatrix();
        // Shift down so the shrunk line stays vertically centered on the original line.
        graphics.pose().translate(drawX, y + (1.0F - scale) * 4.0F);
        graphics.pose().scale(scale, scale);
        graphics.text(fonts, text, 0, 0, color, shadow);
        graphics.pose().popMatrix();
    }

    public static float scale(int actual, int width) {
        // Same factor fitted applies, 1 when the text already fits.
        return actual <= width ? 1.0F : width / (float) actual;
    }
}
