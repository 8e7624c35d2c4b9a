/*
 * Shared helpers for blocks that keep one boolean property per horizontal side. They map a
 * direction to its property, pack the four values into a bit mask, fill them from the block's
 * neighbors, and carry them through rotation and mirroring. Every method uses the same north,
 * east, south, west order.
 */
package fr.jalrano.casinodeco;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

final class Connections {
    static final BooleanProperty NORTH = BlockStateProperties.NORTH, EAST = BlockStateProperties.EAST,
        SOUTH = BlockStateProperties.SOUTH, WEST = BlockStateProperties.WEST;
    static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    /**
     * Follows SIDES, so an array index is both a direction and its bit position in mask.
     */
    private static final BooleanProperty[] PROPERTIES = {NORTH, EAST, SOUTH, WEST};
    private Connections() {}
    /**
     * Vertical directions have no property and throw.
     */
    static BooleanProperty of(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("Not horizontal: " + direction);
        };
    }
    static int mask(BlockState state) {
        int mask = 0;
        // Example: north and west set give 1 | 8 = 9.
        for (int index = 0; index < 4; index++) if (state.getValue(PROPERTIES[index])) mask |= 1 << index;
        return mask;
    }
    static BlockState around(Block block, BlockState state, BlockGetter level, BlockPos pos) {
        // A side is set only when the neighbor there is the given block; any other block clears
        // it.
        for (int index = 0; index < 4; index++) state = state.setValue(PROPERTIES[index], level.getBlockState(pos.relative(SIDES[index])).is(block));
        return state;
    }
    static BlockState rotate(BlockState state, Rotation rotation) {
        BlockState result = state;
        // Each value is read from the original state, so a value already moved to its new side
        // cannot be read again and moved twice; a clockwise turn puts the north value on east.
        for (Direction direction : SIDES) result = result.setValue(of(rotation.rotate(direction)), state.getValue(of(direction)));
        return result;
    }
    static BlockState mirror(BlockState state, Mirror mirror) {
        BlockState result = state;
        // Each value is copied to the side its direction mirrors to, reading from the original
        // state for the same reason as rotate.
        for (Direction direction : SIDES) result = result.setValue(of(mirror.mirror(direction)), state.getValue(of(direction)));
        return result;
    }
}
