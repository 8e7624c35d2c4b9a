// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.DismountHelper.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class DismountHelper {
    private DismountHelper() {
    }

    /** Standing spot on the floor of {@code pos} where the entity's box hits no block, or null. */
    public static Vec3 findSafeDismountLocation(EntityType<?> type, Level level, BlockPos pos, boolean checkDangerous) {
        double floor = floorHeight(level, pos);
        if (Double.isInfinite(floor) || floor >= 1)
            return null;
        Vec3 spot = new Vec3(pos.getX() + 0.5, pos.getY() + floor, pos.getZ() + 0.5);
        AABB box = type.getDimensions().makeBoundingBox(spot).inflate(-1.0E-6);
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos at = new BlockPos(x, y, z);
                    for (AABB part : level.getBlockState(at).getCollisionShape(level, at).toAabbs())
                        if (part.move(at).intersects(box))
                            return null;
                }
        return spot;
    }

    /** Top of the collision shape at pos, or of the block below minus one; -infinity without a floor. */
    private static double floorHeight(Level level, BlockPos pos) {
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
        if (!shape.isEmpty())
            return shape.bounds().maxY;
        BlockPos below = pos.below();
        VoxelShape under = level.getBlockState(below).getCollisionShape(level, below);
        return under.isEmpty() ? Double.NEGATIVE_INFINITY : under.bounds().maxY - 1;
    }
}
