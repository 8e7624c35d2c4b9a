/*
 * Implements a wall sign with a single horizontal FACING property that points away from its
 * support block. Placement takes FACING from the clicked side face and rejects floor or ceiling
 * clicks. canSurvive checks the block directly behind, and updateShape replaces the sign with air
 * when an update from that side leaves it unsupported. localShape builds the thin board against
 * the back of the block; getShape supplies its heights.
 */
package fr.jalrano.casinodeco;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wall-mounted casino sign: a thin board against the sturdy face of the block it hangs on.
 * It drops when that support goes away.
 */
public class CasinoSignBlock extends Block {
    /**
     * The support block always sits at pos.relative(FACING.getOpposite()).
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CasinoSignBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction clicked = ctx.getClickedFace();
        // A clicked top or bottom face returns null, which cancels placement.
        if (!clicked.getAxis().isHorizontal()) return null;
        BlockState state = defaultBlockState().setValue(FACING, clicked);
        // Example: clicking the east face of a wall block gives FACING EAST. The support is then
        // the block to the west, the clicked one, and its east face must be sturdy.
        return canSurvive(state, ctx.getLevel(), ctx.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos support = pos.relative(facing.getOpposite());
        // If the support's chunk is not loaded, the sign counts as supported, so it is not removed
        // while its neighbour is unavailable.
        return !level.hasChunkAt(support)
                || level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction dir, BlockPos neighbor, BlockState neighborState, RandomSource random) {
        // Only updates coming from the support side are checked; changes to any other neighbour
        // return the state unchanged.
        return dir == state.getValue(FACING).getOpposite() && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Coordinates are in sixteenths of a block. The board is 1.65 deep, flush with the support
     * side and inset 0.5 at both ends. For SOUTH it spans z 0 to 1.65, the north edge next to the
     * support. Up and down throw, but FACING only takes horizontal values.
     */
    protected VoxelShape localShape(Direction f, double yMin, double yMax) {
        return switch (f) {
            case SOUTH -> box(0.5, yMin, 0.0, 15.5, yMax, 1.65);
            case NORTH -> box(0.5, yMin, 14.35, 15.5, yMax, 16.0);
            case EAST -> box(0.0, yMin, 0.5, 1.65, yMax, 15.5);
            case WEST -> box(14.35, yMin, 0.5, 16.0, yMax, 15.5);
            default -> throw new IllegalArgumentException();
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The board runs from about 2.83 to 13.17, the same distance from the bottom and the top.
        return localShape(state.getValue(FACING), 2.8333333333333335, 13.166666666666666);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Collision uses the same board box as the outline.
        return getShape(state, level, pos, ctx);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Turning FACING keeps the board against the rotated support side.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
