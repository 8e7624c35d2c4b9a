package fr.jalrano.roulette;

/**
 * Pure placement/orientation math for the Fruit Slot Machine, kept free of
 * Minecraft types.
 */
public final class SlotMachineLayout {

    private SlotMachineLayout() {
    }

    /**
     * Rotate a model-space point about the (8,8) centre {@code turns} quarter turns,
     * returning the block-local (0..1) position.
     */
    public static double[] toBlock(double x, double y, double z, int turns) {
        double bx = x, bz = z;
        // floorMod makes -1 turns equal to 3 turns.
        for (int i = 0, n = Math.floorMod(turns, 4); i < n; i++) {
            // Each quarter turn maps (x, z) to (16 - z, x), so (0, 0) goes to (16, 0). Y is never
            // rotated.
            double nx = 16.0 - bz;    // offset' = (−offsetZ, offsetX)
            double nz = bx;
            bx = nx;
            bz = nz;
        }
        return new double[]{bx / 16.0, y / 16.0, bz / 16.0};
    }

    /**
     * Unit X/Z step ({@code {dx, dz}}) for a facing index, wrapped to 0..3.
     */
    public static int[] facingStep(int facingIndex) {
        // Each index is one toBlock quarter turn from the previous one: (0, 1) turns into (-1, 0).
        return switch (Math.floorMod(facingIndex, 4)) {
            case 0 -> new int[]{0, 1};     // +Z
            case 1 -> new int[]{-1, 0};    // -X
            case 2 -> new int[]{0, -1};    // -Z
            default -> new int[]{1, 0};    // +X
        };
    }
}
