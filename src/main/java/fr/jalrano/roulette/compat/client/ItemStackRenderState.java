/*
 * Holds what one item draw needs, filled in by ItemModelResolver, and answers rendering queries
 * from it. Each query first checks that a renderer was set and that the stack is not empty. If
 * either check fails it returns null or false, or draws nothing, so a state that was never filled
 * does no harm.
 */
package fr.jalrano.roulette.compat.client;

import fr.jalrano.roulette.platform.CasinoClientPlatform;
import fr.jalrano.roulette.platform.Services;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_777;
import net.minecraft.class_811;
import net.minecraft.class_918;

/** The stack, context and renderer needed to draw one item. */
public final class ItemStackRenderState {
    class_918 renderer;
    /**
     * Starts as a non-null default so the emptiness checks can run before any update.
     */
    class_1799 stack = class_1799.field_8037;
    class_811 context;
    class_1937 level;
    int seed;

    public ParticleMaterial pickParticleMaterial(class_5819 random) {
        return renderer == null || stack.method_7960() ? null
                : new ParticleMaterial(renderer.method_4019(stack, level, null, seed).method_4711());
    }

    /** The stack's item model with overrides applied, or {@code null} when there is nothing to draw. */
    public class_1087 inventoryModel() {
        if (renderer == null || stack.method_7960()) {
            return null;
        }
        class_1087 model = renderer.method_4012().method_3308(stack);
        // Overrides get the level only when it is a class_638; any other level is passed as null.
        return model.method_4710().method_3495(model, stack, level instanceof class_638 client ? client : null, null, seed);
    }

    /**
     * The null entry requests the quads not tied to a side, followed by the six directions.
     */
    private static final class_2350[] SIDES = {
            null, class_2350.field_11033, class_2350.field_11036, class_2350.field_11043,
            class_2350.field_11035, class_2350.field_11039, class_2350.field_11034,
    };

    /** Whether any tinted quad actually gets an item color. */
    public boolean tinted() {
        class_1087 model = inventoryModel();
        if (model == null) {
            return false;
        }
        CasinoClientPlatform platform = Services.client();
        // Fixed seed, so repeated calls query the model with the same random sequence.
        class_5819 random = class_5819.method_43049(42);
        for (class_2350 side : SIDES) {
            for (class_777 quad : model.method_4707(null, side, random)) {
                // Stops at the first quad flagged by method_3360 whose item colour for its index
                // differs from -1. A model whose flagged quads all return -1 counts as untinted.
                if (quad.method_3360() && platform.itemColor(stack, quad.method_3359()) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void submit(class_4587 pose, SubmitNodeCollector output, int light, int overlay, int outline) {
        if (renderer != null && !stack.method_7960()) {
            // Draws with the caller's light and overlay into the collector's buffer source.
            renderer.method_23178(stack, context, light, overlay, pose, output.buffers(), level, seed);
        }
    }

    public record ParticleMaterial(class_1058 sprite) {}
}
