// Stand-in for Minecraft's net.minecraft.util.LightCoordsUtil.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Packed light: block light in the low 16 bits, sky light in the high 16 bits. */
public final class LightCoordsUtil {
    /** Host: block and sky light both at 15. */
    public static final int FULL_BRIGHT = 0x00F000F0;

    private LightCoordsUtil() {
    }

    /** The stand-in has no light engine: every position is full bright. */
    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }

    /** The brighter of the two values, block and sky lanes taken separately. */
    public static int max(int a, int b) {
        return Math.max(a & 0xFFFF, b & 0xFFFF) | Math.max(a >>> 16, b >>> 16) << 16;
    }
}
