package fr.jalrano.roulette;

/** Model and UV data for the slot machine renderer, in machine pixels; the sheet is 512×1056. */
public final class SlotMachineRenderGeometry {
    private static final int SHEET_W = 512, SHEET_H = 1056;
    /** Corners of the faces +x, +y, +z, -x, -y, -z; bits 4/2/1 pick the max x/y/z. */
    private static final int[] CORNERS = {7, 5, 4, 6, 2, 3, 7, 6, 3, 1, 5, 7, 2, 0, 1, 3, 1, 0, 4, 5, 6, 4, 0, 2};

    /** Left x of each 5-px drum. */
    public static final double[] DRUM_X0 = {-0.5, 5.5, 11.5};
    /** The lever turns about X from here. */
    public static final double[] LEVER_PIVOT = {20.6, 9.5, 8.0};
    /** Left sheet x of each 40-px symbol strip, at {@code reel * 3 + blur}. */
    public static final int[] STRIP_X = {0, 40, 80, 120, 160, 200, 240, 280, 320};

    public static final float[] CAP_UV = uv(368, 0, 376, 8);
    public static final float[] BULB_UV = uv(376, 0, 384, 8);
    /** Result icons (u0, v0, u1, v1) in {@link SlotMachineGame} order: seven, diamond, bar, bell, lemon, cherry. */
    public static final float[] ICON_UV = icons(6);

    /** The fifteen bulbs (x, y, z) around the reel window: up the left side, across the top, down the right. */
    public static final double[] BULBS = {
        -3, 20, 13.1, -3, 23.5, 13.1, -3, 27, 13.1, -3, 30.5, 13.1,
        -2.5, 34, 13.1, 1, 34, 13.1, 4.5, 34, 13.1, 8, 34, 13.1, 11.5, 34, 13.1, 15, 34, 13.1, 18.5, 34, 13.1,
        19, 30.5, 13.1, 19, 27, 13.1, 19, 23.5, 13.1, 19, 20, 13.1};

    private static final float[] ARM = boxes(-0.5F, 0F, -0.5F, 0.5F, 11F, 0.5F, 384, 0, 392, 8);
    private static final float[] BALL = boxes(
            -1.5F, 11F, -1F, 1.5F, 13F, 1F, 392, 0, 400, 8,
            -1F, 10.5F, -1F, 1F, 13.5F, 1F, 392, 0, 400, 8,
            -1F, 11F, -1.5F, 1F, 13F, 1.5F, 392, 0, 400, 8);
    private static final float[] LAMP = boxes(
            5.5F, 40F, 5F, 10.5F, 41F, 10F, 400, 0, 408, 8,
            6.5F, 41F, 6F, 9.5F, 44F, 9F, 408, 0, 416, 8);

    private SlotMachineRenderGeometry() {}

    /** The lever arm, straight up +y from the pivot. */
    public static float[] arm() { return ARM; }
    /** The lever knob, 3 px across and 12 px up. */
    public static float[] ball() { return BALL; }
    /** The beacon on top of the cabinet. */
    public static float[] lamp() { return LAMP; }

    private static float[] uv(int x0, int y0, int x1, int y1) {
        return new float[]{(float) x0 / SHEET_W, (float) y0 / SHEET_H, (float) x1 / SHEET_W, (float) y1 / SHEET_H};
    }

    private static float[] icons(int count) {
        float[] out = new float[count * 4];
        for (int i = 0; i < count; i++) {
            System.arraycopy(uv(448, 32 * i, 480, 32 * i + 32), 0, out, 4 * i, 4);
        }
        return out;
    }

    /** Packs boxes of ten floats (x0, y0, z0, x1, y1, z1, then u0, v0, u1, v1 in sheet pixels) into quads; every face takes the box's UVs. */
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
                    out[o + 3] = b[box + (i < 2 ? 6 : 8)] / SHEET_W;
                    out[o + 4] = b[box + (i == 0 || i == 3 ? 7 : 9)] / SHEET_H;
                }
                out[at + 20 + face % 3] = face < 3 ? 1F : -1F;
            }
        }
        return out;
    }
}
