package fr.jalrano.roulette;

/**
 * Model and UV data for the roulette wheel, in pixels about the rotor's axis with
 * y from the floor. Pocket n spans rotor angles {@code n·ANGLE - π/2} to
 * {@code (n+1)·ANGLE - π/2}, from +x toward +z, coloured by {@link RouletteSpin#color}.
 */
public final class RouletteRenderGeometry {
    /** Corners of the faces +x, +y, +z, -x, -y, -z; bits 4/2/1 pick the max x/y/z. */
    private static final int[] CORNERS = {7, 5, 4, 6, 2, 3, 7, 6, 3, 1, 5, 7, 2, 0, 1, 3, 1, 0, 4, 5, 6, 4, 0, 2};
    /** Swatches (u0, v0, u1, v1) by {@link RouletteSpin#color}: red, black, green. */
    private static final float[][] POCKET_UV = {{0F, 0F, 0.25F, 0.25F}, {0.25F, 0F, 0.5F, 0.25F}, {0.5F, 0F, 0.75F, 0.25F}};
    private static final float[] WOOD_UV = {0.75F, 0F, 1F, 0.25F};
    private static final float[] BRASS_UV = {0F, 0.25F, 0.25F, 0.5F};
    private static final float[] BALL_UV = {0.25F, 0.25F, 0.5F, 0.5F};
    /** Pocket floor, fret top and cone top heights; the pocket ring's radii and the cone's top radius. */
    private static final float FLOOR = 12.3F, FRET = 12.9F, HUB = 13.6F, OUTER = 9.8F, INNER = 6.8F, CONE = 2.5F;

    private static final float[] ROTOR = rotor(RouletteSpin.POCKETS);
    private static final float[] BALL = boxes(new float[3 * 6 * 23], 0, BALL_UV,
            -0.5F, -0.3F, -0.3F, 0.5F, 0.3F, 0.3F,
            -0.3F, -0.5F, -0.3F, 0.3F, 0.5F, 0.3F,
            -0.3F, -0.3F, -0.5F, 0.3F, 0.3F, 0.5F);

    private RouletteRenderGeometry() {}

    /** The rotor: 37 pockets with frets and outer wall, the cone, its cap and the brass turret. */
    public static float[] rotor() { return ROTOR; }
    /** The ball, about 1 px across and centred on its origin. */
    public static float[] ball() { return BALL; }

    private static float[] rotor(int pockets) {
        float[] out = new float[(pockets * 6 + 3 * 6) * 23];
        int at = 0;
        for (int n = 0; n < pockets; n++) {
            double a0 = n * RouletteSpin.ANGLE - Math.PI / 2, a1 = a0 + RouletteSpin.ANGLE;
            at = ring(out, at, POCKET_UV[RouletteSpin.color(n)], a0, a1, OUTER, FLOOR, INNER, FLOOR);
            at = ring(out, at, WOOD_UV, a0, a1, OUTER, FRET, OUTER, FLOOR);
            at = ring(out, at, WOOD_UV, a0, a1, INNER, FLOOR, CONE, HUB);
            at = ring(out, at, BRASS_UV, a0, a1, CONE, HUB, 0F, HUB);
            float c = (float) Math.cos(a0), s = (float) Math.sin(a0);
            at = quad(out, at, BRASS_UV, OUTER * c, FRET, OUTER * s, OUTER * c, FLOOR, OUTER * s,
                    INNER * c, FLOOR, INNER * s, INNER * c, FRET, INNER * s);
            at = quad(out, at, BRASS_UV, INNER * c, FRET, INNER * s, INNER * c, FLOOR, INNER * s,
                    OUTER * c, FLOOR, OUTER * s, OUTER * c, FRET, OUTER * s);
        }
        boxes(out, at, BRASS_UV,
                -0.8F, HUB, -0.8F, 0.8F, 15.2F, 0.8F,
                -2.5F, 14.8F, -0.35F, 2.5F, 15.3F, 0.35F,
                -0.35F, 14.8F, -2.5F, 0.35F, 15.3F, 2.5F);
        return out;
    }

    /** A band between angles a0 and a1, from (r0, y0) to (r1, y1); it faces up for r0 > r1 at equal y. */
    private static int ring(float[] out, int at, float[] uv, double a0, double a1, float r0, float y0, float r1, float y1) {
        float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0), c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
        return quad(out, at, uv, r0 * c0, y0, r0 * s0, r1 * c0, y1, r1 * s0, r1 * c1, y1, r1 * s1, r0 * c1, y0, r0 * s1);
    }

    /** Boxes of six floats (x0, y0, z0, x1, y1, z1), all faces on one UV rectangle. */
    private static float[] boxes(float[] out, int at, float[] uv, float... b) {
        float[] c = new float[12];
        for (int box = 0; box < b.length; box += 6) {
            for (int face = 0; face < 6; face++) {
                for (int i = 0; i < 4; i++) {
                    int k = CORNERS[face * 4 + i];
                    c[3 * i] = b[box + ((k & 4) != 0 ? 3 : 0)];
                    c[3 * i + 1] = b[box + ((k & 2) != 0 ? 4 : 1)];
                    c[3 * i + 2] = b[box + ((k & 1) != 0 ? 5 : 2)];
                }
                at = quad(out, at, uv, c);
            }
        }
        return out;
    }

    /** Writes one quad of four corners (x, y, z) with its UV rectangle; the normal follows the winding. */
    private static int quad(float[] out, int at, float[] uv, float... c) {
        for (int i = 0; i < 4; i++) {
            System.arraycopy(c, 3 * i, out, at + 5 * i, 3);
            out[at + 5 * i + 3] = uv[i < 2 ? 0 : 2];
            out[at + 5 * i + 4] = uv[i == 0 || i == 3 ? 1 : 3];
        }
        float ax = c[6] - c[0], ay = c[7] - c[1], az = c[8] - c[2];
        float bx = c[9] - c[3], by = c[10] - c[4], bz = c[11] - c[5];
        float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        out[at + 20] = nx / length;
        out[at + 21] = ny / length;
        out[at + 22] = nz / length;
        return at + 23;
    }
}
