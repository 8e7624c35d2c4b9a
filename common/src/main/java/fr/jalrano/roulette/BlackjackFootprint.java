package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table's collision boxes, built from pixel masks of its footprint: a
 * half-disc {@code PX_X} pixels wide and {@code PX_Z} deep, eroded inwards
 * for the pedestal and plinth, merged into axis-aligned boxes.
 */
public final class BlackjackFootprint {
    /**
     * The frame is twice as wide as deep, so disc(PX_X) touches both side edges and the far edge.
     * A radius of 64 half-pixels is 32 pixels.
     */
    static final int PX_X = 64;
    static final int PX_Z = 32;
    static final int CENTER_X = PX_X / 2;
    /** Erosion depth of the pedestal band. */
    static final int PEDESTAL_INSET = 6;
    /** Erosion depth of the plinth band. */
    static final int PLINTH_INSET = 5;
    /** Pedestal band top and table surface height. */
    static final int PEDESTAL_TOP = 10;
    static final int TABLE_TOP = 15;

    private BlackjackFootprint() {
    }

    /**
     * A filled half-disc sampled at every pixel centre, centred on the middle of
     * the {@code z = 0} edge; {@code xRadius} is in half-pixels.
     */
    static boolean[][] disc(int xRadius) {
        boolean[][] m = new boolean[PX_Z][PX_X];
        for (int iz = 0; iz < PX_Z; iz++) {
            for (int ix = 0; ix < PX_X; ix++) {
                // Pixel centres are in half-pixel units from the middle of the z = 0 edge, which
                // keeps the test in integers. ix = 0 gives x = -63, ix = 63 gives 63, and iz = 0
                // gives z = 1.
                int x = 2 * ix + 1 - PX_X;
                int z = 2 * iz + 1;
                // Squares are compared without a root. With xRadius 64 the corner pixel ix = 0, iz
                // = 0 is inside: 63² + 1² = 3970 ≤ 4096.
                m[iz][ix] = x * x + z * z <= xRadius * xRadius;
            }
        }
        return m;
    }

    /** Every row from {@code startIz} on, frame wide. */
    static boolean[][] rowsFrom(int startIz) {
        boolean[][] m = new boolean[PX_Z][PX_X];
        for (int iz = startIz; iz < PX_Z; iz++) {
            for (int ix = 0; ix < PX_X; ix++) {
                m[iz][ix] = true;
            }
        }
        return m;
    }

    /** One pixel of erosion; the {@code z = 0} edge counts as filled beyond. */
    static boolean[][] erode(boolean[][] m) {
        boolean[][] out = new boolean[PX_Z][PX_X];
        for (int iz = 0; iz < PX_Z; iz++) {
            for (int ix = 0; ix < PX_X; ix++) {
                // Neighbours past the side and far edges count as empty, so the mask shrinks there
                // while the straight z = 0 edge stays put.
                boolean up = iz == 0 || m[iz - 1][ix];
                boolean dn = iz < PX_Z - 1 && m[iz + 1][ix];
                boolean lf = ix > 0 && m[iz][ix - 1];
                boolean rt = ix < PX_X - 1 && m[iz][ix + 1];
                // A pixel survives only if it and all four edge neighbours are set; diagonals are
                // not checked.
                out[iz][ix] = m[iz][ix] && up && dn && lf && rt;
            }
        }
        return out;
    }

    /**
     * The full footprint shrunk by layers pixels; 0 returns the half-disc unchanged.
     */
    static boolean[][] onion(int layers) {
        boolean[][] m = disc(PX_X);
        for (int i = 0; i < layers; i++) {
            m = erode(m);
        }
        return m;
    }

    static boolean[][] or(boolean[][] a, boolean[][] b) {
        boolean[][] out = new boolean[PX_Z][PX_X];
        for (int iz = 0; iz < PX_Z; iz++) {
            for (int ix = 0; ix < PX_X; ix++) {
                out[iz][ix] = a[iz][ix] || b[iz][ix];
            }
        }
        return out;
    }

    static boolean[][] and(boolean[][] a, boolean[][] b) {
        boolean[][] out = new boolean[PX_Z][PX_X];
        for (int iz = 0; iz < PX_Z; iz++) {
            for (int ix = 0; ix < PX_X; ix++) {
                out[iz][ix] = a[iz][ix] && b[iz][ix];
            }
        }
        return out;
    }

    /** Runs per row, merged with identical runs of the following rows: {@code [x0, x1, z0, z1]} in PX units. */
    static List<int[]> maskBoxes(boolean[][] m) {
        List<int[]> out = new ArrayList<>();
        Map<Long, Integer> live = new LinkedHashMap<>();
        // One pass runs past the last row, where there are no runs, so every box still open is
        // closed with z1 = PX_Z.
        for (int iz = 0; iz <= PX_Z; iz++) {
            List<long[]> runs = new ArrayList<>();
            if (iz < PX_Z) {
                int ix = 0;
                while (ix < PX_X) {
                    if (!m[iz][ix]) {
                        ix++;
                        continue;
                    }
                    int start = ix;
                    while (ix < PX_X && m[iz][ix]) {
                        ix++;
                    }
                    runs.add(new long[]{start, ix});
                }
            }
            List<Long> runKeys = new ArrayList<>();
            for (long[] run : runs) {
                // Start goes in the high 32 bits and end in the low ones; both lie in 0..64, so
                // keys never collide.
                runKeys.add(run[0] << 32 | run[1]);
            }
            List<Long> closing = new ArrayList<>();
            for (Long key : live.keySet()) {
                // A box continues only while the next row has a run with exactly the same start
                // and end. Any change closes it, and the new run opens a fresh box.
                if (!runKeys.contains(key)) {
                    closing.add(key);
                }
            }
            for (Long key : closing) {
                int z0 = live.remove(key);
                // x1 and z1 are exclusive: a box covering rows 3 to 7 closes here with z1 = 8.
                out.add(new int[]{(int) (key >> 32), (int) (key & 0xFFFFFFFFL), z0, iz});
            }
            for (Long key : runKeys) {
                // putIfAbsent keeps the first row of a continuing run as its z0.
                live.putIfAbsent(key, iz);
            }
        }
        return out;
    }

    /**
     * Collision boxes as {@code [x0, y0, z0, x1, y1, z1]}: the pedestal and
     * plinth band up to {@link #PEDESTAL_TOP}, the full footprint from there
     * up to {@link #TABLE_TOP}.
     */
    public static List<int[]> collisionBoxes() {
        List<int[]> out = new ArrayList<>();
        // Rows before 2 are cut off, so the pedestal part is set back from the straight edge.
        boolean[][] band = and(onion(PEDESTAL_INSET), rowsFrom(2));
        // The plinth band is one pixel wider and reaches one row further.
        band = or(band, and(onion(PLINTH_INSET), rowsFrom(1)));
        for (int[] b : maskBoxes(band)) {                 // pedestal + plinth 0-10
            out.add(new int[]{b[0], 0, b[2], b[1], PEDESTAL_TOP, b[3]});
        }
        for (int[] b : maskBoxes(onion(0))) {             // full footprint 10-15
            out.add(new int[]{b[0], PEDESTAL_TOP, b[2], b[1], TABLE_TOP, b[3]});
        }
        return out;
    }
}
