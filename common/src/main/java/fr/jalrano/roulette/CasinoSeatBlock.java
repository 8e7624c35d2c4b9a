/*
 * A chair or stool block that seats a player by spawning a CasinoSeatEntity at seat height and
 * mounting the player on it. The constructor builds four collision shapes, one per facing, from
 * part boxes, while the selection outline is a single bounding box. Placement needs a block below
 * that supports its centre and a space above with no collision; losing that support below turns
 * the block into air. Using the block cleans up leftover anchors at its position, and removing the
 * block ejects riders and discards the anchors.
 */
package fr.jalrano.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CasinoSeatBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * stool chooses the part set, the outline box and the seat height.
     */
    private final boolean stool;
    /**
     * Both arrays are indexed by the facing's get2DDataValue, and entry r holds the shape turned r
     * quarter turns.
     */
    private final VoxelShape[] shapes = new VoxelShape[4], outlines = new VoxelShape[4];

    public CasinoSeatBlock(Properties properties, boolean stool) {
        super(properties);
        this.stool = stool;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
        // Each part is {x0, y0, z0, x1, y1, z1} in pixels. Chair parts reach y 23 and the chair
        // outline reaches 23.6, into the block above.
        double[][] parts = stool ? new double[][] {
            {3.5, 9.85, 3.5, 12.5, 12, 12.5}, {6, .8, 6, 10, 9.85, 10}, {3.5, 0, 3.5, 12.5, .8, 12.5}
        } : new double[][] {
            {2, 7.5, 3, 14, 10, 14}, {2, 10, 2, 14, 23, 4}, {1.5, 10, 4, 3, 13, 13}, {13, 10, 4, 14.5, 13, 13},
            {2, 0, 3, 4, 7.5, 5}, {12, 0, 3, 14, 7.5, 5}, {2, 0, 11, 4, 7.5, 13}, {12, 0, 11, 14, 7.5, 13}
        };
        for (int rotation = 0; rotation < 4; rotation++) {
            VoxelShape shape = Shapes.empty();
            for (double[] part : parts) {
                double x0 = part[0], z0 = part[2], x1 = part[3], z1 = part[5];
                // Each step maps (x, z) to (16 - z, x), a quarter turn about the block centre: a
                // leg at x 2..4, z 3..5 becomes x 11..13, z 2..4.
                for (int i = 0; i < rotation; i++) {
                    double oldX0 = x0, oldX1 = x1;
                    x0 = 16 - z1; x1 = 16 - z0; z0 = oldX0; z1 = oldX1;
                }
                shape = Shapes.or(shape, box(x0, part[1], z0, x1, part[4], z1));
            }
            shapes[rotation] = shape;
            // The outline is a single box around the whole seat, rotated the same way.
            double x0 = stool ? 2.94 : 1.5, z0 = stool ? 2.94 : 1.5, x1 = stool ? 13.06 : 14.5, z1 = stool ? 13.06 : 14;
            for (int i = 0; i < rotation; i++) {
                double oldX0 = x0, oldX1 = x1;
                x0 = 16 - z1; x1 = 16 - z0; z0 = oldX0; z1 = oldX1;
            }
            outlines[rotation] = box(x0, 0, z0, x1, stool ? 12 : 23.6, z1);
        }
    }

    /**
     * The stool gives 12 / 16 = 0.75 and the chair 10 / 16 = 0.625 of a block above the block
     * base.
     */
    public double seatHeight() { return (stool ? 12 : 10) / 16.0; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement is refused when the space above is outside the build height or holds anything
        // with collision.
        if (context.getLevel().isOutsideBuildHeight(context.getClickedPos().above())
                || !context.getLevel().getBlockState(context.getClickedPos().above())
                        .getCollisionShape(context.getLevel(), context.getClickedPos().above()).isEmpty()) {
            return null;
        }
        // Facing is set opposite to the placer's horizontal direction, so the seat faces the
        // player who placed it.
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
        return canSurvive(state, context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbor, BlockState neighborState,
                                     RandomSource random) {
        // Only updates from the block below are checked; other neighbour changes keep the state.
        return direction == Direction.DOWN && !canSurvive(state, level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The selection outline is the single bounding box, while collision below uses the
        // detailed parts.
        return outlines[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shapes[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that the mirror applies to the current facing.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Sneaking players, players already riding and spectators are passed on to other handling.
        if (player.isSecondaryUseActive() || player.isPassenger() || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the server spawns the entity and mounts the player.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // An occupied seat stays taken; empty leftover anchors at this position are removed.
        for (CasinoSeatEntity old : level.getEntitiesOfClass(CasinoSeatEntity.class, new AABB(pos).inflate(.1))) {
            // The block-position check skips anchors from neighbouring seats that the enlarged box
            // also catches.
            if (old.blockPosition().equals(pos)) {
                if (old.isVehicle()) return InteractionResult.CONSUME;
                old.discard();
            }
        }
        // This is checked after the cleanup, so leftover anchors are removed even when sitting is
        // then refused.
        if (!level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
            return InteractionResult.CONSUME;
        }
        CasinoSeatEntity seat = new CasinoSeatEntity(RouletteMod.SEAT_ENTITY, level);
        seat.setPos(pos.getX() + .5, pos.getY() + seatHeight(), pos.getZ() + .5);
        seat.setYRot(state.getValue(FACING).toYRot());
        // If spawning or mounting fails, the anchor is discarded and the click is consumed, so no
        // empty anchor is left.
        if (!level.addFreshEntity(seat)) return InteractionResult.CONSUME;
        if (!player.startRiding(seat)) {
            seat.discard();
            return InteractionResult.CONSUME;
        }
        // The player is turned to the seat's yaw, which comes from the block's facing.
        player.setYRot(seat.getYRot());
        level.playSound(null, pos, SoundEvents.CUSHION_SIT, SoundSource.BLOCKS, .7F, 1);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        for (CasinoSeatEntity seat : level.getEntitiesOfClass(CasinoSeatEntity.class, new AABB(pos).inflate(.1))) {
            if (seat.blockPosition().equals(pos)) {
                // Riders are ejected before the anchor is discarded, so none stays attached to a
                // removed entity.
                seat.ejectPassengers();
                seat.discard();
            }
        }
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
    }
}
