/*
 * Takes render submissions and draws each one at once into the buffer source given at
 * construction, in the order the calls arrive; nothing is queued or sorted. Text and the
 * text-background box go through the client's font. Custom geometry gets the buffer for its render
 * type. Models are posed from their state before drawing.
 */
package fr.jalrano.roulette.compat.client;

import fr.jalrano.roulette.BlackjackDealerModel;

import java.util.function.BiConsumer;

import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5481;

import org.joml.Matrix4f;

/** Draws submitted geometry, text and models straight into a buffer source. */
public final class SubmitNodeCollector {
    private final class_4597 buffers;

    public SubmitNodeCollector(class_4597 buffers) {
        this.buffers = buffers;
    }

    public class_4597 buffers() {
        return buffers;
    }

    /** No-op: draws happen immediately in call order. */
    public SubmitNodeCollector order(int order) {
        // Returns this so calls can still be chained as if ordering were applied.
        return this;
    }

    public void submitCustomGeometry(class_4587 pose, class_1921 type,
                                     BiConsumer<class_4587.class_4665, class_4588> draw) {
        // Hands the current pose entry and the type's buffer to the caller's draw callback.
        draw.accept(pose.method_23760(), buffers.getBuffer(type));
    }

    public void submitTextBackground(class_4587 pose, float x1, float y1, float x2, float y2,
                                     int color, class_327.class_6415 mode, int light) {
        // Same as the full overload with a lift of zero.
        submitTextBackground(pose, x1, y1, x2, y2, 0.0f, color, mode, light);
    }

    /** Draws the box as the background of an empty text run, scaled to cover the rectangle. */
    public void submitTextBackground(class_4587 pose, float x1, float y1, float x2, float y2,
                                     float lift, int color, class_327.class_6415 mode, int light) {
        // A colour whose top alpha byte is zero, or an empty or inverted rectangle, draws nothing.
        if (color >>> 24 == 0 || x2 <= x1 || y2 <= y1) {
            return;
        }
        float halfWidth = (x2 - x1) / 2.0f;
        float tenthHeight = (y2 - y1) / 10.0f;
        // Centres x, shifts y down by a tenth of the height, then scales by half the width and a
        // tenth of the height. This maps a local box spanning -1..1 across and -1..9 down onto
        // x1..x2, y1..y2. For example, 0,0 to 20,10 gives translate (10, 1, lift) and scale (10,
        // 1).
        Matrix4f matrix = new Matrix4f(pose.method_23760().method_23761())
                .translate((x1 + x2) / 2.0f, y1 + tenthHeight, lift)
                .scale(halfWidth, tenthHeight, 1.0f);
        // The empty run is drawn with text colour -1, and the requested colour goes in the slot
        // that submitText fills from background.
        class_310.method_1551().field_1772.method_22942(
                class_5481.field_26385, 0.0f, 0.0f, -1, false, matrix, buffers, mode, color, light);
    }

    public void submitText(class_4587 pose, float x, float y, class_5481 text, boolean shadow,
                           class_327.class_6415 mode, int light, int color, int background, int outline) {
        class_310.method_1551().field_1772.method_22942(
                text, x, y, color, shadow, pose.method_23760().method_23761(), buffers, mode, background, light);
    }

    public void submitModel(BlackjackDealerModel model, BlackjackDealerModel.State state,
                            class_4587 pose, class_1921 type, int light, int overlay, int outline) {
        // The pose comes from the state, so setupAnim must run before the model is drawn.
        model.setupAnim(state);
        model.method_2828(pose, buffers.getBuffer(type), light, overlay, -1);
    }
}
