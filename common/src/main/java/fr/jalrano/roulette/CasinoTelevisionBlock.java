/*
 * A wall-mounted television that is a single block or, when large, a 2x2 set of four blocks whose
 * PART values 0 to 3 are measured from an anchor at part 0. Placement checks every part position,
 * and setPlacedBy then writes parts 1 to 3 on the server. Any shape update schedules a tick that
 * removes the whole set if a part is missing or unsupported, and breaking one part removes the
 * others. Using any part advances the channel through CasinoTelevisionChannels and writes the same
 * ON and SCREEN values to every matching part.
 */
package fr.jalrano.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CasinoTelevisionBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty ON = BooleanProperty.create("on");
    public static final IntegerProperty SCREEN = IntegerProperty.create("screen", 0, 7);
    /**
     * Bit 0 of PART is the sideways column and bit 1 the row, so part 3 is the upper block of the
     * second column.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 3);
    private final boolean large;

    public CasinoTelevisionBlock(BlockBehaviour.Properties properties, boolean large) {
        super(properties);
        this.large = large;
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.SOUTH)
                .setValue(ON, false)
                .setValue(SCREEN, 0)
                .setValue(PART, 0));
    }

    public int parts() {
        return large ? 4 : 1;
    }

    /**
     * Column steps go toward facing's counterclockwise side and rows go up; for a SOUTH-facing
     * set, part 3 is one block east and one above the anchor.
     */
    public static BlockPos partPos(BlockPos anchor, Direction facing, int part) {
        return anchor
                .relative(facing.getCounterClockWise(), part % 2)
                .above(part / 2);
    }

    /**
     * Inverse of partPos: steps back along the clockwise side and down, so a SOUTH-facing part 3
     * at (5, 65, 0) gives the anchor (4, 64, 0).
     */
    public static BlockPos anchorOf(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        return pos
                .relative(state.getValue(FACING).getClockWise(), part % 2)
                .below(part / 2);
    }

    /**
     * Requires the same block, facing and part, so a neighbouring television or a shifted set is
     * never treated as one of this set's parts.
     */
    private boolean matches(BlockState state, Direction facing, int part) {
        return state.is(this)
                && state.getValue(FACING) == facing
                && state.getValue(PART) == part;
    }

    /**
     * The block behind the screen, on the side opposite facing, must present a sturdy face toward
     * it.
     */
    private boolean hasSupport(LevelReader level, BlockPos pos, Direction facing) {
        BlockPos support = pos.relative(facing.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ON, SCREEN, PART);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes the facing; clicks on a top or bottom face return null, which
        // refuses placement.
        Direction facing = context.getClickedFace();
        if (facing.getAxis().isVertical())
            return null;
        Level level = context.getLevel();
        BlockPos anchor = context.getClickedPos();
        // Every part position must be inside build height and the world border, replaceable and
        // backed by a sturdy block, or nothing is placed.
        for (int part = 0; part < parts(); part++) {
            BlockPos target = partPos(anchor, facing, part);
            if (level.isOutsideBuildHeight(target)
                    || !level.getWorldBorder().isWithinBounds(target)
                    || !level.getBlockState(target).canBeReplaced(context)
                    || !hasSupport(level, target, facing))
                return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity entity, ItemStack stack) {
        if (level.isClientSide())
            return;
        // Starts at part 1 because the block just placed is the anchor; only the server writes the
        // other parts.
        for (int part = 1; part < parts(); part++)
            level.setBlock(
                    partPos(pos, state.getValue(FACING), part),
                    state.setValue(PART, part),
                    Block.UPDATE_ALL);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Checks only this block's own support; whether the set is complete is checked in tick.
        return hasSupport(level, pos, state.getValue(FACING));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos other, BlockState otherState, RandomSource random) {
        // The state is left unchanged here; the scheduled tick on the server decides whether the
        // whole set must go.
        ticks.scheduleTick(pos, this, 1);
        return state;
    }

    /**
     * Skips the position being mined, unloaded chunks and blocks that do not match; with drop set,
     * only the anchor drops, so a broken set yields a single item.
     */
    private void removeParts(Level level, BlockPos anchor, Direction facing, BlockPos mined, boolean drop) {
        for (int part = 0; part < parts(); part++) {
            BlockPos target = partPos(anchor, facing, part);
            if (target.equals(mined) || !level.hasChunkAt(target) || !matches(level.getBlockState(target), facing, part))
                continue;
            if (part == 0 && drop)
                level.destroyBlock(target, true);
            else
                level.removeBlock(target, false);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos anchor = anchorOf(pos, state);
        Direction facing = state.getValue(FACING);
        for (int part = 0; part < parts(); part++) {
            BlockPos target = partPos(anchor, facing, part);
            // If any part's chunk is unloaded, the check stops without removing anything.
            if (!level.hasChunkAt(target))
                return;
            if (!matches(level.getBlockState(target), facing, part) || !hasSupport(level, target, facing)) {
                // Passing null skips no position, and drop makes the anchor break with its drop.
                removeParts(level, anchor, facing, null, true);
                return;
            }
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The other parts are removed without drops; the block being mined is left to the normal
        // breaking path.
        if (!level.isClientSide())
            removeParts(level, anchorOf(pos, state), state.getValue(FACING), pos, false);
        return super.playerWillDestroy(level, pos, state, player).setValue(PART, 0);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // Sneaking players get PASS so the use can fall through to other handling.
        if (player.isSecondaryUseActive())
            return InteractionResult.PASS;
        if (!level.isClientSide()) {
            Direction facing = state.getValue(FACING);
            BlockPos anchor = anchorOf(pos, state);
            int screen = state.getValue(SCREEN);
            // An ON state still showing screen 0 is treated as screen 1 before advancing; a next
            // screen of 0 turns the set off.
            if (screen == 0 && state.getValue(ON))
                screen = 1;
            int next = CasinoTelevisionChannels.next(screen);
            boolean on = next != 0;
            for (int part = 0; part < parts(); part++) {
                BlockPos target = partPos(anchor, facing, part);
                BlockState neighbor = level.getBlockState(target);
                // Only matching parts are changed, and UPDATE_CLIENTS sends the change without
                // notifying neighbours.
                if (matches(neighbor, facing, part))
                    level.setBlock(target, neighbor.setValue(ON, on).setValue(SCREEN, next), Block.UPDATE_CLIENTS);
            }
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS,
                    0.25F, on ? 0.8F : 0.65F);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int part = state.getValue(PART);
        // Boxes are in pixels for a SOUTH-facing block: a 2-pixel panel against z 0, with each
        // large part trimmed 0.5 on its outer edge and the two rows meeting as one screen.
        double minX = large ? part % 2 == 0 ? 0.5 : 0.0 : 0.5;
        double maxX = large ? part % 2 == 0 ? 16.0 : 15.5 : 15.5;
        double minY = large ? part / 2 == 0 ? 7 : 0.0 : 3.5;
        double maxY = large ? part / 2 == 0 ? 16.0 : 9.0 : 12.5;
        double minZ = 0.0;
        double maxZ = 2.0;
        // Each quarter turn rotates the box 90 degrees around the block centre; WEST (one turn)
        // maps x 0.5 to 15.5 and z 0 to 2 onto x 14 to 16 and z 0.5 to 15.5.
        for (int quarter = 0; quarter < state.getValue(FACING).get2DDataValue(); quarter++) {
            double oldMinX = minX;
            double oldMaxX = maxX;
            minX = 16.0 - maxZ;
            maxX = 16.0 - minZ;
            minZ = oldMinX;
            maxZ = oldMaxX;
        }
        return box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE)
            return state;
        BlockState result = rotate(state, mirror.getRotation(state.getValue(FACING)));
        // Mirroring swaps the two columns of a large set by flipping bit 0 of PART.
        return large ? result.setValue(PART, state.getValue(PART) ^ 1) : result;
    }
}
