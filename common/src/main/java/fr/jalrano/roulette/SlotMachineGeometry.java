package fr.jalrano.roulette;

/**
 * Raw collision and outline boxes for the slot machine model, in model pixels
 * (minimum corner first, then maximum corner).
 */
final class SlotMachineGeometry {
    /**
     * Holds only box tables, so it is never instantiated. Each row is minX, minY, minZ, maxX,
     * maxY, maxZ, with 16 pixels to a block. Values run from -4 to 22.1 on X, so the shapes reach
     * past the block's own 0..16 range. The lever and side parts are stairs of thin boxes
     * following a slanted arm.
     */
    private SlotMachineGeometry() {
    }

    /** The lower cabinet. */
    static final double[][] COLLISION_LOWER = {
            {-4.0D, 0.0D, 0.5D, 20.0D, 16.0D, 16.0D}
    };

    /** The reel-compartment body. */
    static final double[][] COLLISION_UPPER = {
            {-4.0D, 0.0D, 1.0D, 20.0D, 4.0D, 16.0D},
            {-4.0D, 0.0D, 2.0D, 20.0D, 16.0D, 13.0D}
    };

    /** The top collision volume. */
    static final double[][] COLLISION_TOP = {
            {-4.0D, 0.0D, 2.0D, 20.0D, 8.0D, 13.0D}
    };

    /** The lower body plus the lever. */
    static final double[][] SELECTION_LOWER = {
            {-4.0D, 0.0D, 0.5D, 20.0D, 16.0D, 16.0D},
            {19.0D, 7.5D, 6.0D, 19.5D, 11.5D, 10.0D},
            {19.5D, 8.5D, 7.0D, 20.5D, 10.5D, 9.0D},
            {20.1D, 9.379D, 7.031D, 21.1D, 11.562D, 8.485D},
            {20.1D, 11.32D, 6.547D, 21.1D, 13.502D, 8.001D},
            {20.1D, 13.26D, 6.063D, 21.1D, 15.443D, 7.517D},
            {20.1D, 15.201D, 5.579D, 21.1D, 16.0D, 7.034D}
    };

    /** The main body plus the side parts. */
    static final double[][] SELECTION_UPPER = {
            {-4.0D, 0.0D, 1.0D, 20.0D, 4.0D, 16.0D},
            {-4.0D, 0.0D, 2.0D, 20.0D, 16.0D, 13.0D},
            {7.5D, 4.0D, 13.0D, 8.5D, 4.5D, 14.0D},
            {20.1D, 0.0D, 5.579D, 21.1D, 1.383D, 7.034D},
            {20.1D, 1.141D, 5.096D, 21.1D, 3.324D, 6.55D},
            {20.1D, 3.082D, 4.612D, 21.1D, 5.265D, 6.066D},
            {19.1D, 3.544D, 3.497D, 22.1D, 6.744D, 6.697D}
    };

    /** The top outline. */
    static final double[][] SELECTION_TOP = {
            {-4.0D, 0.0D, 2.0D, 20.0D, 8.0D, 13.0D}
    };
}
