/*
 * Draws text at a given position in opaque white, 0xFFFFFFFF, with a shadow; one overload takes a
 * text component, the other a plain string.
 */
package fr.jalrano.roulette.compat.client;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Draws white text with a shadow. */
public final class GuiText {
    public static void draw(class_332 graphics, class_327 font, int x, int y, class_2561 text) {
        graphics.method_51439(font, text, x, y, 0xFFFFFFFF, true);
    }

    public static void draw(class_332 graphics, class_327 font, int x, int y, String text) {
        graphics.method_51433(font, text, x, y, 0xFFFFFFFF, true);
    }
}
