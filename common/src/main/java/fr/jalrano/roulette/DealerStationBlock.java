/*
 * Defines a horizontally facing stand block with no block entity whose outline is a base plate, a
 * post and a stepped desk. The constructor builds one shape per horizontal facing up front.
 * getShape looks that shape up by the facing's 2D index, and rotate and mirror only change FACING,
 * so the shape follows.
 */
package fr.jalrano.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The croupier's job site: a lectern-like stand facing whoever placed it. No block entity. */
public final class DealerStationBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Indexed by Direction.get2DDataValue: south 0, west 1, north 2, east 3, matching the number
     * of quarter turns applied below.
     */
    private final VoxelShape[] shapes = new VoxelShape[4];

    public DealerStationBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
        // Base plate, post, and a desk that steps down towards the front.
        double[][] parts = {
            {0, 0, 0, 16, 2, 16}, {4, 2, 4, 12, 12, 12}, {0, 12, 2, 16, 14, 15}, {0, 14, 2, 16, 16, 8}
        };
        // Rotation 0 keeps the boxes as written, which is the south-facing default with the tall
        // desk step at the back (low z).
        for (int rotation = 0; rotation < 4; rotation++) {
            VoxelShape shape = Shapes.empty();
            for (double[] part : parts) {
                double x0 = part[0], z0 = part[2], x1 = part[3], z1 = part[5];
                for (int i = 0; i < rotation; i++) {
                    double oldX0 = x0, oldX1 = x1;
                    // Each quarter turn maps (x, z) to (16 - z, x); e.g. the desk box x 0..16, z
                    // 2..15 becomes x 1..14, z 0..16, putting the tall step on the east side for a
                    // west-facing stand.
                    x0 = 16 - z1; x1 = 16 - z0; z0 = oldX0; z1 = oldX1;
                }
                shape = Shapes.or(shape, box(x0, part[1], z0, x1, part[4], z1));
            }
            shapes[rotation] = shape;
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal look direction, so the front faces the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shapes[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that reflects this facing.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }
}
