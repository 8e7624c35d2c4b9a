/*
 * Colours and rectangle helpers for world-space panels, all submitted as text-background quads at
 * full brightness. background draws the two frame colours as four border strips lifted toward the
 * viewer and draws every other colour as one solid fill. accent draws a vertical bar 2 units wide.
 */
package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;

/** Shared colours and fills for world-space panels. */
public final class CasinoPanelStyle {
    public static final int FRAME = 0xf8a77a37;
    public static final int INSIDE = 0xf0224938;
    public static final int HEADER_EDGE = 0xf8e9c66b;
    public static final int HEADER = 0xf415503e;
    public static final int ROW = 0xb024302b;
    public static final int TITLE = 0xfff9ecc1;
    public static final float SCALE = 0.011F;
    // Frame borders are drawn as separate strips, lifted slightly and overlapping by a small margin.
    private static final float OUTLINE_LIFT = 1.02F, OUTLINE_LAP = 0.06F;

    public static void background(SubmitNodeCollector collector, PoseStack pose, float x0, float y0, float x1, float y1, int colour) {
        // Frame colours are drawn only as four border strips on slightly nearer quads.
        if ((colour == FRAME || colour == HEADER_EDGE) && x1 - x0 > 2 && y1 - y0 > 2) {
            pose.pushPose();
            pose.translate(0, 0, OUTLINE_LIFT);
            // try/finally pops the pose even if a submission throws, so callers always get back
            // the pose they passed in.
            try {
                // The top and bottom strips span the full width. The side strips run between them,
                // each 1.06 units thick.
                fill(collector, pose, x0, y0, x1, y0 + 1 + OUTLINE_LAP, colour);
                fill(collector, pose, x0, y1 - 1 - OUTLINE_LAP, x1, y1, colour);
                fill(collector, pose, x0, y0 + 1 + OUTLINE_LAP, x0 + 1 + OUTLINE_LAP, y1 - 1 - OUTLINE_LAP, colour);
                fill(collector, pose, x1 - 1 - OUTLINE_LAP, y0 + 1 + OUTLINE_LAP, x1, y1 - 1 - OUTLINE_LAP, colour);
            } finally {
                pose.popPose();
            }
        } else {
            fill(collector, pose, x0, y0, x1, y1, colour);
        }
    }

    public static void accent(SubmitNodeCollector collector, PoseStack pose, float x, float y0, float height, int colour) {
        fill(collector, pose, x, y0, x + 2, y0 + height, colour);
    }

    private static void fill(SubmitNodeCollector collector, PoseStack pose, float x0, float y0, float x1, float y1, int colour) {
        collector.submitTextBackground(pose, x0, y0, x1, y1, colour, Font.DisplayMode.NORMAL, 15728880);
    }

    private CasinoPanelStyle() {}
}
