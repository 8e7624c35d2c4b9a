package fr.jalrano.roulette;

/** Model and UV data for the Wheel of Fortune renderer, in pixels of the centre cell (part 4). */
public final class FortuneWheelRenderGeometry {
    /** Corners of the faces +x, +y, +z, -x, -y, -z; bits 4/2/1 pick the max x/y/z. */
    private static final int[] CORNERS = {7, 5, 4, 6, 2, 3, 7, 6, 3, 1, 5, 7, 2, 0, 1, 3, 1, 0, 4, 5, 6, 4, 0, 2};

    /** Centre of the disc (x, y). */
    public static final double[] AXLE = {8, 8};
    /** Pivot of the flapper (x, y), just above the pointer. */
    public static final double[] HINGE = {8, 29.5};

    /** Disc sprite frames (u0, v0, u1, v1): 0 sharp, 1 soft blur, 2 full blur. */
    public static final float[] PLATE_UV = {0F, 0F, 0.25F, 1F, 0.25F, 0F, 0.5F, 1F, 0.5F, 0F, 0.75F, 1F};
    public static final float[] BULB_UV = {0.75F, 0F, 0.78125F, 0.125F};

    /** The sixteen bulbs (x, y, z), on a ring of radius 21 about {@link #AXLE}, clockwise from the top. */
    public static final double[] BULBS = ring(16, 21, 13.75);

    private static final float[] PENNANT = boxes(
            -1.25F, -2.2F, 11.5F, 1.25F, 1F, 12.5F, 0.8125F, 0F, 0.875F, 0.25F,
            -0.5F, -2.9F, 11.7F, 0.5F, -2.2F, 12.3F, 0.875F, 0F, 0.90625F, 0.125F);

    private FortuneWheelRenderGeometry() {}

    /** The flapper, relative to {@link #HINGE} with z absolute; its tip reaches the pointer at y 26.6. */
    public static float[] pennant() { return PENNANT; }

    private static double[] ring(int count, double radius, double z) {
        double[] out = new double[count * 3];
        for (int i = 0; i < count; i++) {
            double a = Math.PI / 2 - (i + 0.5) * 2 * Math.PI / count;
            out[3 * i] = AXLE[0] + radius * Math.cos(a);
            out[3 * i + 1] = AXLE[1] + radius * Math.sin(a);
            out[3 * i + 2] = z;
        }
        return out;
    }

    /** Packs boxes of ten floats (x0, y0, z0, x1, y1, z1, u0, v0, u1, v1) into quads; every face takes the box's UVs. */
    private static float[] boxes(float... b) {
        float[] out = new float[b.length / 10 * 6 * 23];
        int at = 0;
        for (int box = 0; box < b.length; box += 10) {
            for (int face = 0; face < 6; face++, at += 23) {
                for (int i = 0; i < 4; i++) {
                    int c = CORNERS[face * 4 + i], o = at + 5 * i;
                    out[o] = b[box + ((c & 4) != 0 ? 3 : 0)];
                    out[o + 1] = b[box + ((c & 2) != 0 ? 4 : 1)];
                    out[o + 2] = b[box + ((c & 1) != 0 ? 5 : 2)];
                    out[o + 3] = b[box + (i < 2 ? 6 : 8)];
                    out[o + 4] = b[box + (i == 0 || i == 3 ? 7 : 9)];
                }
                out[at + 20 + face % 3] = face < 3 ? 1F : -1F;
            }
        }
        return out;
    }
}
