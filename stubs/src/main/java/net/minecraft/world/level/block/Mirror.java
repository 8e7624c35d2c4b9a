// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    /** Flips z: north and south swap. */
    LEFT_RIGHT,
    /** Flips x: east and west swap. */
    FRONT_BACK;

    public Direction mirror(Direction direction) {
        if (this == FRONT_BACK && direction.getAxis() == Direction.Axis.X
                || this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z)
            return direction.getOpposite();
        return direction;
    }

    /** The rotation that mirrors a block facing {@code direction}. */
    public Rotation getRotation(Direction direction) {
        return mirror(direction) != direction ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
