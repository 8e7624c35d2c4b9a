package fr.jalrano.roulette;

import java.util.List;

/** Collision boxes in model pixels, each as {minX, minY, minZ, maxX, maxY, maxZ}. */
public final class DuckDerbyFootprint {
    private DuckDerbyFootprint() {}

    /**
     * Builds fresh arrays on every call, so callers may modify them without affecting later calls.
     */
    public static List<int[]> collisionBoxes() {
        return List.of(
            new int[] {3, 0, 3, 45, 10, 61},
            new int[] {0, 10, 0, 48, 14, 64},
            new int[] {0, 14, 0, 4, 31, 4},
            new int[] {44, 14, 0, 48, 31, 4},
            new int[] {4, 17, 1, 44, 31, 3}
        );
    }
}
