package fr.jalrano.roulette;

/**
 * All nine boxes share z 2.5 to 15.5 and start at y 0, differing only in x extent and top.
 */
final class FortuneWheelGeometry {
    /** Per-frame bounds in model pixels: min x, y, z then max x, y, z. */
    static final double[][] BOXES = {
        {1.0D, 0.0D, 2.5D, 16.0D, 16.0D, 15.5D},
        {0.0D, 0.0D, 2.5D, 16.0D, 16.0D, 15.5D},
        {0.0D, 0.0D, 2.5D, 15.0D, 16.0D, 15.5D},
        {3.0D, 0.0D, 2.5D, 16.0D, 16.0D, 15.5D},
        {0.0D, 0.0D, 2.5D, 16.0D, 16.0D, 15.5D},
        {0.0D, 0.0D, 2.5D, 13.0D, 16.0D, 15.5D},
        {3.5D, 0.0D, 2.5D, 16.0D, 15.0D, 15.5D},
        {0.0D, 0.0D, 2.5D, 16.0D, 16.0D, 15.5D},
        {0.0D, 0.0D, 2.5D, 12.5D, 15.0D, 15.5D}
    };

    private FortuneWheelGeometry() {}
}
