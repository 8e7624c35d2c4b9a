// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** A shape as a list of boxes, in block units (0..1 for one full block). */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB box : boxes)
            consumer.consume(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    /** The same volume with boxes inside others dropped and aligned neighbours merged. */
    public VoxelShape optimize() {
        List<AABB> result = new ArrayList<>(boxes);
        boolean changed = true;
        while (changed) {
            changed = false;
            search:
            for (int i = 0; i < result.size(); i++)
                for (int j = 0; j < result.size(); j++) {
                    if (i == j)
                        continue;
                    AABB merged = merge(result.get(i), result.get(j));
                    if (merged != null) {
                        result.set(i, merged);
                        result.remove(j);
                        changed = true;
                        break search;
                    }
                }
        }
        return new VoxelShape(result);
    }

    /** The union of a and b when it is itself a box, else null. */
    private static AABB merge(AABB a, AABB b) {
        if (a.minX <= b.minX && a.minY <= b.minY && a.minZ <= b.minZ && a.maxX >= b.maxX && a.maxY >= b.maxY && a.maxZ >= b.maxZ)
            return a;
        boolean sameX = a.minX == b.minX && a.maxX == b.maxX;
        boolean sameY = a.minY == b.minY && a.maxY == b.maxY;
        boolean sameZ = a.minZ == b.minZ && a.maxZ == b.maxZ;
        boolean touchX = a.maxX >= b.minX && b.maxX >= a.minX;
        boolean touchY = a.maxY >= b.minY && b.maxY >= a.minY;
        boolean touchZ = a.maxZ >= b.minZ && b.maxZ >= a.minZ;
        if (sameY && sameZ && touchX || sameX && sameZ && touchY || sameX && sameY && touchZ)
            return new AABB(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY), Math.min(a.minZ, b.minZ),
                    Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY), Math.max(a.maxZ, b.maxZ));
        return null;
    }

    /** Host: the boxes. */
    public List<AABB> toAabbs() {
        // The list is returned as built, so boxes joined by Shapes.or can overlap or repeat in
        // this stub, while Minecraft derives non-overlapping boxes from its voxel grid.
        return boxes;
    }

    /** Host: the smallest box around the shape; the shape must not be empty. */
    public AABB bounds() {
        if (boxes.isEmpty())
            throw new UnsupportedOperationException("No bounds for empty shape.");
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (AABB box : boxes) {
            x0 = Math.min(x0, box.minX);
            y0 = Math.min(y0, box.minY);
            z0 = Math.min(z0, box.minZ);
            x1 = Math.max(x1, box.maxX);
            y1 = Math.max(y1, box.maxY);
            z1 = Math.max(z1, box.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
