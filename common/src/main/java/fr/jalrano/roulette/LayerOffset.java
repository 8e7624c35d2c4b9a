package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Grossit légèrement chaque couche superposée d'un modèle, autour d'un pivot en hauteur.
 */
public final class LayerOffset {

    /** Relief de chaque couche ; au-delà de la dernière, la dernière valeur s'applique. */
    private static final float[] PROUD = {0.00F, 0.03F, 0.06F, 0.09F};
    private static final float PIVOT_Y = 10.0F;
    private static final float HALF_WIDTH = 4.0F;
    private static final float HALF_HEIGHT = 10.0F;

    private LayerOffset() {
    }

    /** Facteurs (largeur, hauteur) à appliquer pour le relief de cette couche. */
    static float[] scales(int layer) {
        float p = layer >= 0 && layer < PROUD.length ? PROUD[layer] : PROUD[PROUD.length - 1];
        // Each side grows by p units, so p is divided by the half extent. Layer 2 (p = 0.06):
        // width ×1.015, height ×1.006.
        return new float[]{1.0F + p / HALF_WIDTH, 1.0F + p / HALF_HEIGHT};
    }

    /** Pile transformée pour le rendu de cette couche (grossie autour du pivot PIVOT_Y). */
    public static PoseStack of(PoseStack source, int layer) {
        // Layer 0 and negatives get the caller's own stack back, not a copy.
        if (layer <= 0) {
            return source;
        }
        float[] s = scales(layer);
        PoseStack stack = new PoseStack();
        // Works on a fresh stack, so source is left untouched.
        stack.last().set(source.last());
        // Moving to the pivot and back keeps height PIVOT_Y/16 in blocks fixed while the layer
        // grows.
        stack.translate(0.0F, PIVOT_Y / 16.0F, 0.0F);
        stack.scale(s[0], s[1], s[0]);
        stack.translate(0.0F, -PIVOT_Y / 16.0F, 0.0F);
        return stack;
    }
}
