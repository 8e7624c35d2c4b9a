package fr.jalrano.roulette.compat.client;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_761;

/**
 * Packed light helpers. {@link #max} takes the maximum of the block and sky lanes separately.
 */
public final class LightCoordsUtil {
    public static int getLightCoords(class_1920 level, class_2338 pos) {
        return class_761.method_23794(level, pos);
    }

    public static int max(int a, int b) {
        // Takes the maximum of each 16-bit half on its own. For example, 0x00F0_0010 and
        // 0x0020_00A0 give 0x00F0_00A0. The unsigned shift keeps a high bit from spreading.
        return Math.max(a & 0xFFFF, b & 0xFFFF) | Math.max(a >>> 16, b >>> 16) << 16;
    }
}
