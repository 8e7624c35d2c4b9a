package fr.jalrano.casinodeco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Collision boxes of the sofa, built for every state the block can be in. */
final class SofaGeometry {
    private static final double SEAT_TOP = 10.0D;
    private static final double BACK_TOP = 19.0D;
    private static final double BACK_DEPTH = 4.0D;
    private static final double ARM_TOP = 14.0D;
    private static final double ARM_WIDTH = 3.0D;

    /**
     * Boxes per shape key {@code joins << 8 | arms << 4 | backs}, in px: min x, y, z then max x, y, z.
     * A backless seat stays within its 10 px outline, so it has no arms either.
     */
    static final Map<Integer, double[][]> BOXES;

    static {
        Map<Integer, double[][]> boxes = new HashMap<>();
        for (int facing = 0; facing < 4; facing++) {
            for (int joins = 0; joins < 16; joins++) {
                int arms = SofaLayout.arms(joins, facing);
                for (SofaBack back : SofaBack.values()) {
                    boxes.computeIfAbsent(joins << 8 | arms << 4 | back.mask(), key -> shape(arms, back.mask()));
                }
            }
        }
        BOXES = Map.copyOf(boxes);
    }

    private SofaGeometry() {
    }

    private static double[][] shape(int arms, int backs) {
        List<double[]> boxes = new ArrayList<>();
        boxes.add(new double[] {0.0D, 0.0D, 0.0D, 16.0D, SEAT_TOP, 16.0D});
        for (int side = 0; side < 4; side++) {
            if ((backs & SofaLayout.bit(side)) != 0) {
                boxes.add(slab(side, BACK_DEPTH, BACK_TOP));
            } else if (backs != 0 && (arms & SofaLayout.bit(side)) != 0) {
                boxes.add(slab(side, ARM_WIDTH, ARM_TOP));
            }
        }
        return boxes.toArray(new double[0][]);
    }

    /** A full-width slab along one side, {@code depth} px thick and {@code top} px high. */
    private static double[] slab(int side, double depth, double top) {
        return switch (side & 3) {
            case 0 -> new double[] {0.0D, 0.0D, 0.0D, 16.0D, top, depth};
            case 1 -> new double[] {16.0D - depth, 0.0D, 0.0D, 16.0D, top, 16.0D};
            case 2 -> new double[] {0.0D, 0.0D, 16.0D - depth, 16.0D, top, 16.0D};
            default -> new double[] {0.0D, 0.0D, 0.0D, depth, top, 16.0D};
        };
    }
}
