package fr.jalrano.roulette.compat.client;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_765;
import net.minecraft.class_777;

/** Bakes element light emission into the packed light of the casino mods' model quads. */
public final class CasinoLightEmission {
    /**
     * Loop bound: steps 0, 2, 4, 6 times 4 give strides of 8 ints, writing ints 6, 14, 22 and 30,
     * the light slot of each of the four vertices.
     */
    private static final int VERTEX_SIZE = 8;
    private static final int LIGHT = 6;

    private CasinoLightEmission() {}

    /** Whether the id belongs to one of the casino namespaces. */
    public static boolean ours(class_2960 model) {
        String namespace = model.method_12836();
        return namespace.equals("roulettecasino")
                || namespace.equals("casinodeco")
                || namespace.equals("casinosound");
    }

    /**
     * Decided by the namespace of the sprite's id.
     */
    public static boolean ours(class_1058 sprite) {
        return ours(sprite.method_45851().method_45816());
    }

    /**
     * Overwrites the packed light of all four vertices of {@code quad} with {@code level} as both
     * block and sky light.
     */
    public static void bake(class_777 quad, int level) {
        int[] vertices = quad.method_3357();
        int light = class_765.method_23687(level, level);
        for (int vertex = 0; vertex < VERTEX_SIZE; vertex += 2) {
            vertices[vertex * 4 + LIGHT] = light;
        }
    }

    /** Whether any quad of the model carries non-zero packed light in its first vertex. */
    public static boolean glows(class_1087 model) {
        // Fixed seed so the quads picked are the same on every call.
        class_5819 random = class_5819.method_43049(42L);
        for (class_2350 side : class_2350.values()) {
            if (glows(model.method_4707(null, side, random))) {
                return true;
            }
        }
        return glows(model.method_4707(null, null, random));
    }

    private static boolean glows(Iterable<class_777> quads) {
        for (class_777 quad : quads) {
            // Only the first vertex is checked. Quads written by bake carry the same light on all
            // four vertices, so any non-zero value counts.
            if (quad.method_3357()[LIGHT] != 0) {
                return true;
            }
        }
        return false;
    }

    /** Carries a model element's light emission through to baking. */
    public interface Element {
        /**
         * Getter and setter pair that carries the emission value on a model element.
         */
        int minevegas$lightEmission();

        void minevegas$lightEmission(int value);
    }
}
