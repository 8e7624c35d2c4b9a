package fr.jalrano.roulette;

/** Model and UV data for the Duck Derby renderer, in model pixels. */
public final class DuckDerbyGeometry {
    /** Corners of the faces +x, +y, +z, -x, -y, -z; bits 4/2/1 pick the max x/y/z. */
    private static final int[] CORNERS = {7, 5, 4, 6, 2, 3, 7, 6, 3, 1, 5, 7, 2, 0, 1, 3, 1, 0, 4, 5, 6, 4, 0, 2};

    /** Model x of lanes 0..3 (yellow, red, white, black). */
    public static final double[] LANE_CENTERS = {9, 19, 29, 39};
    /** Model x of each lane's starting gate. */
    public static final double[] GATE_X = LANE_CENTERS;

    /** A starting gate: x about its lane, y absolute (closed; sunk 3.6 its top is flush with the deck at 14), z absolute. */
    public static final float[] GATE = boxes(
            -4F, 12.5F, 52F, 4F, 17F, 52.5F, 0F, 0.5F, 0.25F, 0.75F,
            -4.25F, 17F, 51.9F, 4.25F, 17.6F, 52.6F, 0F, 0.75F, 0.25F, 0.8125F);

    /** One duck centred on its origin, heading to -z; UVs of lane 0. */
    public static final float[] DUCK = boxes(
            -1.5F, -1F, -2F, 1.5F, 2F, 2.5F, 0F, 0F, 0.125F, 0.25F,
            -1F, 2F, -2.5F, 1F, 4.5F, -0.5F, 0.125F, 0F, 0.25F, 0.25F,
            -0.5F, 2.8F, -3.5F, 0.5F, 3.5F, -2.5F, 0F, 0.25F, 0.0625F, 0.375F,
            -0.75F, 1.5F, 2.5F, 0.75F, 2.5F, 3.2F, 0.0625F, 0.25F, 0.125F, 0.375F);

    /** Per-lane (du, dv) added to {@link #DUCK}'s UVs. */
    public static final float[] LANE_UV = {0F, 0F, 0.25F, 0F, 0.5F, 0F, 0.75F, 0F};

    private DuckDerbyGeometry() {}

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
