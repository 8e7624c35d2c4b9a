package fr.jalrano.casinodeco;

import java.util.ArrayList;
import java.util.List;

/** Model bounds of the decoration blocks, in px. */
final class DecorGeometry {
    /** Table heights: collision bottom, collision top (the table top), outline top. */
    static final double[] TABLE_WOOD_LOW = {6.0D, 8.0D, 8.0D};
    /**
     * Glass tops are 1 px thick, against 2 px for wood.
     */
    static final double[] TABLE_GLASS_LOW = {7.0D, 8.0D, 8.0D};
    static final double[] TABLE_WOOD_TALL = {14.0D, 16.0D, 16.0D};
    static final double[] TABLE_GLASS_TALL = {15.0D, 16.0D, 16.0D};

    /** Chandelier boxes per part: body 0..8 ({@code z * 3 + x}), lower link 9, upper link 10. */
    static final double[][][] CHANDELIER_BOXES = new double[11][][];

    /** Candle flame points per part, in px of that part's block; the chain links have none. */
    static final double[][][] CHANDELIER_FLAMES = new double[11][][];

    // The body in frame px: 48 x 48 over the nine blocks, centred on (24, 24) under the chain
    private static final double[][] FRAME = {
        {22.5D, 0.0D, 22.5D, 25.5D, 3.0D, 25.5D},   // finial
        {20.0D, 3.0D, 20.0D, 28.0D, 8.0D, 28.0D},   // bowl
        {23.0D, 8.0D, 23.0D, 25.0D, 16.0D, 25.0D},  // stem up to the chain
        {8.0D, 5.0D, 23.0D, 40.0D, 6.5D, 25.0D},    // west-east arm
        {23.0D, 5.0D, 8.0D, 25.0D, 6.5D, 40.0D},    // north-south arm
        {6.0D, 5.0D, 6.0D, 40.0D, 7.0D, 8.0D},      // ring, one bar a side, turning clockwise
        {40.0D, 5.0D, 6.0D, 42.0D, 7.0D, 40.0D},
        {8.0D, 5.0D, 40.0D, 42.0D, 7.0D, 42.0D},
        {6.0D, 5.0D, 8.0D, 8.0D, 7.0D, 42.0D}
    };

    // Candles in frame px: x, z, and the height they stand on (the ring or the bowl); a 1 px cup,
    // a 4 px candle, and the flame 1 px above it
    private static final double[][] CANDLES = {
        {7.0D, 7.0D, 7.0D}, {24.0D, 7.0D, 7.0D}, {41.0D, 7.0D, 7.0D},
        {7.0D, 24.0D, 7.0D}, {41.0D, 24.0D, 7.0D},
        {7.0D, 41.0D, 7.0D}, {24.0D, 41.0D, 7.0D}, {41.0D, 41.0D, 7.0D},
        {21.5D, 21.5D, 8.0D}, {26.5D, 21.5D, 8.0D}, {21.5D, 26.5D, 8.0D}, {26.5D, 26.5D, 8.0D}
    };

    /**
     * A 3 x 3 px chain column running the full block height.
     */
    private static final double[] LINK = {6.5D, 0.0D, 6.5D, 9.5D, 16.0D, 9.5D};
    /**
     * The upper link alone carries the 1 px plate at its top face.
     */
    private static final double[] CEILING_PLATE = {5.0D, 15.0D, 5.0D, 11.0D, 16.0D, 11.0D};

    static {
        // This copy is needed because List.of is immutable and the candle boxes are appended to
        // it.
        List<double[]> frame = new ArrayList<>(List.of(FRAME));
        for (double[] c : CANDLES) {
            // Each candle has a 3 x 3 px cup 1 px high on its stand height, then a 2 x 2 px candle
            // from +1 to +5. The flame at +6 is 1 px above it.
            frame.add(new double[] {c[0] - 1.5D, c[2], c[1] - 1.5D, c[0] + 1.5D, c[2] + 1.0D, c[1] + 1.5D});
            frame.add(new double[] {c[0] - 1.0D, c[2] + 1.0D, c[1] - 1.0D, c[0] + 1.0D, c[2] + 5.0D, c[1] + 1.0D});
        }
        for (int part = 0; part < CasinoChandelierBlock.BODY_PARTS; part++) {
            // Part index is z * 3 + x. Part 5 is x 2, z 1, so the offset is (32, 16) px.
            double ox = 16.0D * (part % 3), oz = 16.0D * (part / 3);
            List<double[]> boxes = new ArrayList<>(), flames = new ArrayList<>();
            for (double[] b : frame) {
                // Each frame box is clipped to this block in X and Z only, since the body is one
                // block high; boxes with no area left are dropped.
                double x1 = Math.max(b[0] - ox, 0.0D), x2 = Math.min(b[3] - ox, 16.0D);
                double z1 = Math.max(b[2] - oz, 0.0D), z2 = Math.min(b[5] - oz, 16.0D);
                if (x1 < x2 && z1 < z2) boxes.add(new double[] {x1, b[1], z1, x2, b[4], z2});
            }
            for (double[] c : CANDLES) {
                double x = c[0] - ox, z = c[1] - oz;
                // Half-open bounds put a flame on a block edge into exactly one part. The candle
                // at (24, 7) lands in part 1 at x 8.
                if (x >= 0.0D && x < 16.0D && z >= 0.0D && z < 16.0D) flames.add(new double[] {x, c[2] + 6.0D, z});
            }
            CHANDELIER_BOXES[part] = boxes.toArray(new double[0][]);
            CHANDELIER_FLAMES[part] = flames.toArray(new double[0][]);
        }
        CHANDELIER_BOXES[CasinoChandelierBlock.CHAIN_LOWER] = new double[][] {LINK};
        CHANDELIER_BOXES[CasinoChandelierBlock.CHAIN_UPPER] = new double[][] {LINK, CEILING_PLATE};
        CHANDELIER_FLAMES[CasinoChandelierBlock.CHAIN_LOWER] = new double[0][];
        CHANDELIER_FLAMES[CasinoChandelierBlock.CHAIN_UPPER] = new double[0][];
    }

    private DecorGeometry() {
    }
}
