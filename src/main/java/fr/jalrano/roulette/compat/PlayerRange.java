/*
 * Tests block reach by clamping the eye position into the block's unit cube, which gives the
 * cube's nearest point, then comparing squared distances.
 */
package fr.jalrano.roulette.compat;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/** Distance from the player's eyes to the nearest point of a target bounding box. */
public final class PlayerRange {
    public static boolean canReach(class_1657 player, class_2338 pos, double extra) {
        class_243 eye = player.method_33571();
        double x = Math.max(pos.method_10263(), Math.min(pos.method_10263() + 1, eye.field_1352));
        double y = Math.max(pos.method_10264(), Math.min(pos.method_10264() + 1, eye.field_1351));
        double z = Math.max(pos.method_10260(), Math.min(pos.method_10260() + 1, eye.field_1350));
        // Squared to avoid a square root: extra 0.5 gives a limit of 25, and an eye inside the
        // cube measures 0.
        double reach = 4.5 + extra;
        return eye.method_1028(x, y, z) <= reach * reach;
    }
}
