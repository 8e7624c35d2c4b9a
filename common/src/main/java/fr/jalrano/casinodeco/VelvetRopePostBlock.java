/*
 * A floor post that strings a rope to each of its four horizontal neighbours that is another post
 * of this same block. Each side's link is a boolean state property. Placement reads all four
 * neighbours through Connections.around, and later neighbour updates keep each side in step. The
 * block below decides whether the post may stay. Outline and collision both pick from sixteen
 * shapes, built once and indexed by the connection mask.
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class VelvetRopePostBlock extends Block {
    // Post: base, pole and knob; one rope from the pole to the block edge per connected side, in Connections order (N, E, S, W)
    private static final VoxelShape POST = Shapes.or(Shapes.or(box(4, 0, 4, 12, 1, 12), box(7, 1, 7, 9, 13, 9)), box(6.5, 13, 6.5, 9.5, 15, 9.5));
    private static final VoxelShape[] ROPES = {
        box(7, 10, 0, 9, 12, 7), box(9, 10, 7, 16, 12, 9), box(7, 10, 9, 9, 12, 16), box(0, 10, 7, 7, 12, 9)
    };
    // Shapes by connection mask
    private static final VoxelShape[] SHAPES = new VoxelShape[16];
    static {
        for (int mask = 0; mask < 16; mask++) {
            VoxelShape shape = POST;
            // Each set bit of the mask adds the rope box at the same index, so mask 5 (bits 0 and
            // 2) gives the post plus the north and south ropes.
            for (int index = 0; index < 4; index++) if ((mask & 1 << index) != 0) shape = Shapes.or(shape, ROPES[index]);
            // Every combination is merged and optimized once here, so shape lookups at run time
            // only read the array.
            SHAPES[mask] = shape.optimize();
        }
    }

    public VelvetRopePostBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh post starts with no ropes; placement then sets the real sides from the
        // neighbours.
        registerDefaultState(stateDefinition.any().setValue(Connections.NORTH, false).setValue(Connections.EAST, false).setValue(Connections.SOUTH, false).setValue(Connections.WEST, false));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(Connections.NORTH, Connections.EAST, Connections.SOUTH, Connections.WEST);
    }
    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The block below must be able to hold something at the centre of its top face.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = Connections.around(this, defaultBlockState(), context.getLevel(), context.getClickedPos());
        // Returning null cancels the placement when nothing below can hold the post.
        return canSurvive(state, context.getLevel(), context.getClickedPos()) ? state : null;
    }
    @Override protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only a change below can take the post's support away, and the post then turns into air.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) return Blocks.AIR.defaultBlockState();
        // A horizontal update sets that side's rope to whether the neighbour is another post of
        // this block; an update from above leaves the state unchanged.
        return direction.getAxis().isHorizontal() ? state.setValue(Connections.of(direction), neighborState.is(this)) : state;
    }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPES[Connections.mask(state)]; }
    /**
     * Collision uses the outline shape, so the ropes block movement as well as the post.
     */
    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPES[Connections.mask(state)]; }
    /**
     * Rotation and mirroring go through Connections, so the four side flags turn with the block.
     */
    @Override protected BlockState rotate(BlockState state, Rotation rotation) { return Connections.rotate(state, rotation); }
    @Override protected BlockState mirror(BlockState state, Mirror mirror) { return Connections.mirror(state, mirror); }
}
