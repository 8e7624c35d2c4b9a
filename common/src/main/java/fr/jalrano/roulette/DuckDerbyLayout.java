package fr.jalrano.roulette;

/**
 * Pure placement math for the Duck Derby, kept free of Minecraft types. Model
 * pixels span x 0..48 and z 0..64; the block entity sits in the cell at
 * x 16..32, z 48..64.
 */
public final class DuckDerbyLayout {

    private DuckDerbyLayout() {
    }

    /**
     * Rotate a model-space point about the block entity's cell centre (24, 56)
     * {@code turns} quarter turns, returning the position relative to that cell.
     */
    public static double[] toBlock(double px, double py, double pz, int turns) {
        double x = px - 24.0D;
        double z = pz - 56.0D;
        for (int i = 0, n = Math.floorMod(turns, 4); i < n; i++) {
            double t = x;
            x = -z;
            z = t;
        }
        return new double[]{0.5D + x / 16.0D, py / 16.0D, 0.5D + z / 16.0D};
    }

    /** Unit X/Z step ({@code {dx, dz}}) for a facing index, wrapped to 0..3. */
    public static int[] facingStep(int turns) {
        return SlotMachineLayout.facingStep(turns);
    }
}
