// Stand-in for Minecraft's net.minecraft.core.Direction.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The six directions. EAST is x+1, SOUTH z+1, UP y+1; 2D values SOUTH=0, WEST=1, NORTH=2, EAST=3. */
public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    /** SOUTH=0, WEST=1, NORTH=2, EAST=3; -1 for UP and DOWN. */
    public int get2DDataValue() {
        return data2d;
    }

    public static Direction from2DDataValue(int value) {
        // A negative value wraps with floorMod here, so -1 gives EAST; the game takes the absolute
        // remainder, so -1 gives WEST there.
        return BY_2D[Math.floorMod(value, 4)];
    }

    public float toYRot() {
        // UP and DOWN have data2d -1 and give -90 here, while the game masks data2d with 3 first,
        // so they give 270 there.
        return data2d * 90.0F;
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5));
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** N, E, S, W in turn; horizontal directions only. */
    public Direction getClockWise() {
        if (data2d < 0)
            throw new IllegalStateException("Unable to get clockwise facing of " + this);
        return from2DDataValue(data2d + 1);
    }

    public Direction getCounterClockWise() {
        if (data2d < 0)
            throw new IllegalStateException("Unable to get counter-clockwise facing of " + this);
        return from2DDataValue(data2d + 3);
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }

        public boolean isVertical() {
            return this == Y;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
