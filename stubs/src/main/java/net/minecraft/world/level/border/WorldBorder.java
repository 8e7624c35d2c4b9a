// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square around a centre; tests may move or shrink it. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half
                && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
