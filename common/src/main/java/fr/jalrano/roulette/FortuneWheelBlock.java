/*
 * Places, checks and removes a nine-block upright wheel, and sends player actions to the block
 * entity held by its centre part. Placement treats the clicked block as the bottom-middle part and
 * checks every cell. setPlacedBy then fills in the other eight. Each new part and each neighbour
 * change schedules a one-tick check, which tears the wheel down if any loaded part is missing,
 * mismatched or unsupported. partPos and originOf convert between a part's position and part 0
 * through the facing, so every part can find the others and the centre. Outline and collision
 * shapes are precomputed per part and facing in the static block.
 */
package fr.jalrano.roulette;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The fortune wheel: a 3×3 multi-block standing upright. Each block carries its part index
 * ({@code column + 3 * row}) and the facing; part 4 (the centre) carries the block entity.
 * Breaking or invalidating any part removes the whole wheel.
 */
public final class FortuneWheelBlock extends Block implements EntityBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Part index is column + 3 * row. Columns count from part 0 toward the facing's
     * counter-clockwise side, and rows count upward, so parts 0 to 2 form the bottom row.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);

    public static final int COLUMNS = 3;

    public static final int ROWS = 3;

    public static final int PARTS = COLUMNS * ROWS;

    /** The centre part: owns the block entity. */
    public static final int ANCHOR_PART = 1 * COLUMNS + 1;

    /** The part given to the clicked block: bottom row, middle column. */
    public static final int PLACED_PART = 1;

    /**
     * Indexed by part, then by the facing's 2D data value (0 to 3), the same index the static loop
     * builds with from2DDataValue and the shape getters look up.
     */
    private static final VoxelShape[][] COLLISION = new VoxelShape[PARTS][4];

    /**
     * Each outline covers the whole wheel rather than the part's own cell, so every part shows the
     * full wheel's bounding box.
     */
    private static final VoxelShape[][] OUTLINE = new VoxelShape[PARTS][4];

    static {
        // Collision uses each part's own box; the outline of every part shows the bounding box
        // of the whole wheel, shifted into the part's cell and turned with the facing.
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        // Wheel-local bounding box: each part box is moved 16 pixels per column along x and 16 per
        // row along y. Z is not shifted, so all parts share one depth.
        for (int i = 0; i < PARTS; i++) {
            double[] box = FortuneWheelGeometry.BOXES[i];

            minX = Math.min(minX, box[0] + 16 * (i % COLUMNS));
            maxX = Math.max(maxX, box[3] + 16 * (i % COLUMNS));
            minY = Math.min(minY, box[1] + 16 * (i / COLUMNS));
            maxY = Math.max(maxY, box[4] + 16 * (i / COLUMNS));
            minZ = Math.min(minZ, box[2]);
            maxZ = Math.max(maxZ, box[5]);
        }

        // Facing index f turns each box f quarter turns, so f must follow the same 2D data value
        // that getShape and getCollisionShape use.
        for (int facing = 0; facing < 4; facing++) {
            Direction direction = Direction.from2DDataValue(facing);

            for (int i = 0; i < PARTS; i++) {
                COLLISION[i][facing] = turned(FortuneWheelGeometry.BOXES[i], 0, 0, facing);

                Direction leftSide = direction.getCounterClockWise();

                int column = i % COLUMNS;
                int row = i / COLUMNS;
                // World-axis shift from this part's cell to the centre column's cell. The centre
                // lies (1 - column) blocks toward the counter-clockwise side, so column 0 gets +16
                // pixels that way, column 1 gets 0 and column 2 gets -16.
                double cellShiftX = (ANCHOR_PART % COLUMNS - column) * leftSide.getStepX() * 16.0;
                double cellShiftZ = (ANCHOR_PART % COLUMNS - column) * leftSide.getStepZ() * 16.0;
                // The bounding box moves 16 pixels toward negative x, so the middle column lines
                // up with the cell: x 0 to 48 becomes -16 to 32. It also moves down by the part's
                // row, so that row sits at 0 to 16; for example, a row-2 part sees the wheel
                // starting at y -32.
                double[] wheel = new double[] {
                    minX - 24 + 8,
                    minY - 16 * row,
                    minZ,
                    maxX - 24 + 8,
                    maxY - 16 * row,
                    maxZ
                };

                // The cell shift is added after turning, so it stays in world axes, which is why
                // it uses the turned side's steps.
                OUTLINE[i][facing] = turned(wheel, cellShiftX, cellShiftZ, facing);
            }
        }
    }

    /** Turn a box {@code facing} quarter turns and shift it horizontally. */
    private static VoxelShape turned(double[] box, double shiftX, double shiftZ, int facing) {
        double ax = box[0];
        double az = box[2];
        double bx = box[3];
        double bz = box[5];

        // Each pass maps a point (x, z) to (16 - z, x), a quarter turn about the block centre. For
        // example, a slab at x 0..16, z 6..10 becomes x 6..10, z 0..16. naz reads az before az is
        // overwritten, so the order of assignments matters.
        for (int i = 0; i < facing; i++) {
            double nax = 16 - bz;
            double naz = 16 - az;

            az = ax;
            bz = bx;
            ax = nax;
            bx = naz;
        }

        // Block.box takes pixel units, 16 per block. A horizontal turn never changes y, so box[1]
        // and box[4] pass through.
        return box(ax + shiftX, box[1], az + shiftZ, bx + shiftX, box[4], bz + shiftZ);
    }

    public FortuneWheelBlock(BlockBehaviour.Properties properties) {
        super(properties);

        // The default is the centre part facing south; placement overrides both values.
        registerDefaultState(stateDefinition
                .any()
                .setValue(FACING, Direction.SOUTH)
                .setValue(PART, ANCHOR_PART));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** The block of {@code part} in the wheel whose part 0 is at {@code origin}. */
    public static BlockPos partPos(BlockPos origin, Direction facing, int part) {
        // Example: facing north, counter-clockwise is west, so part 5 (column 2, row 1) sits two
        // blocks west of part 0 and one block up.
        return origin.relative(facing.getCounterClockWise(), part % COLUMNS).above(part / COLUMNS);
    }

    /** The position of part 0 from any of its parts: undo the part's column and row. */
    public static BlockPos originOf(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);

        // Inverse of partPos: stepping the column count clockwise and the row count down leads
        // back to part 0 from any part.
        return pos.relative(state.getValue(FACING).getClockWise(), part % COLUMNS).below(part / COLUMNS);
    }

    /**
     * The casino exemption applies only when the reader is a full Level. Other readers fall
     * through to the support test for bottom-row parts.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Upper rows need no support; neither does a configured machine in an unbreakable casino.
        if (state.getValue(PART) >= COLUMNS
                || level instanceof Level casinoLevel
                        && !CasinoSettings.breakable(casinoLevel)
                        && CasinoMachine.at(casinoLevel, pos) instanceof CasinoConfiguredMachine) {
            return true;
        }

        // The bottom row rests on solid ground.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // The clicked block is treated as part 1, so the origin is one block clockwise of it. The
        // wheel then spans one block to each side, with the clicked block at the bottom middle.
        BlockState state = defaultBlockState().setValue(FACING, facing).setValue(PART, PLACED_PART);
        Level level = context.getLevel();
        BlockPos origin = originOf(context.getClickedPos(), state);

        // All nine parts must be placeable, or nothing is.
        for (int part = 0; part < PARTS; part++) {
            BlockPos pos = partPos(origin, facing, part);

            // Each cell is tested with the state it will actually get, since canSurvive depends on
            // the part's row. Loading, build height and world border are checked too, so
            // setPlacedBy later writes only to cells that passed these tests.
            if (level.isOutsideBuildHeight(pos)
                    || !level.hasChunkAt(pos)
                    || !level.getWorldBorder().isWithinBounds(pos)
                    || !level.getBlockState(pos).canBeReplaced(context)
                    || !state.setValue(PART, part).canSurvive(level, pos)) {
                // A null state cancels the placement, so not even the clicked part is placed.
                return null;
            }
        }

        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only the server writes the other parts, and the part already placed is skipped by its
        // index. UPDATE_ALL notifies neighbours and clients.
        if (!level.isClientSide()) {
            BlockPos origin = originOf(pos, state);
            Direction facing = state.getValue(FACING);

            for (int part = 0; part < PARTS; part++) {
                if (part != state.getValue(PART)) {
                    level.setBlock(
                            partPos(origin, facing, part),
                            state.setValue(PART, part),
                            Block.UPDATE_ALL);
                }
            }
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Validate the wheel one tick later.
        if (!level.isClientSide() && !oldState.is(this)) {
            // oldState.is(this) is true when only a property changed, so only newly placed blocks
            // schedule the check. The one-tick delay lets setPlacedBy put down all nine parts
            // before any of them is validated.
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess ticks,
            BlockPos pos,
            Direction direction,
            BlockPos neighborPos,
            BlockState neighborState,
            RandomSource random) {
        // A neighbour changed: revalidate one tick later.
        ticks.scheduleTick(pos, this, 1);

        // The state itself is never changed here; any removal happens in tick.
        return state;
    }

    /** All loaded parts present with matching state and able to survive. */
    private boolean valid(LevelReader level, BlockPos origin, Direction facing) {
        for (int part = 0; part < PARTS; part++) {
            BlockPos pos = partPos(origin, facing, part);

            // Parts in unloaded chunks count as present, so a wheel crossing a chunk border is not
            // removed while only partly loaded.
            if (!level.hasChunkAt(pos)) {
                continue;
            }

            BlockState neighbor = level.getBlockState(pos);

            // A cell passes only if it holds this block with the same facing and the expected
            // index. canSurvive adds the support test for bottom-row parts.
            if (!neighbor.is(this)
                    || neighbor.getValue(FACING) != facing
                    || neighbor.getValue(PART) != part
                    || !canSurvive(neighbor, level, pos)) {
                return false;
            }
        }

        return true;
    }

    /** Remove the parts except {@code skip}; the centre part drops its item if {@code dropAnchor}. */
    private void removeParts(Level level, BlockPos origin, Direction facing, BlockPos skip, boolean dropAnchor) {
        for (int part = 0; part < PARTS; part++) {
            BlockPos pos = partPos(origin, facing, part);

            // skip is the block the player is breaking. tick passes null, which removes every
            // matching part.
            if (pos.equals(skip) || !level.hasChunkAt(pos)) {
                continue;
            }

            BlockState neighbor = level.getBlockState(pos);

            // Cells now holding another block, or a part of another wheel, are left alone.
            if (!neighbor.is(this) || neighbor.getValue(FACING) != facing || neighbor.getValue(PART) != part) {
                continue;
            }

            if (part == ANCHOR_PART && dropAnchor) {
                // Only the centre part goes through destroyBlock with drops, so a removed wheel
                // yields a single drop; the other parts are removed with no drop.
                level.destroyBlock(pos, true);
            } else {
                level.removeBlock(pos, false);
            }
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos origin = originOf(pos, state);
        Direction facing = state.getValue(FACING);

        // Any part's tick validates the whole wheel from its origin, so one failing cell removes
        // all nine parts.
        if (!valid(level, origin, facing)) {
            // A part is missing or broken: remove the wheel, the centre part drops.
            removeParts(level, origin, facing, null, true);
        } else if (state.getValue(PART) == ANCHOR_PART
                && level.getBlockEntity(pos) instanceof FortuneWheelBlockEntity wheel) {
            // Only the centre part holds the block entity, so sync runs only when that part's tick
            // finds the wheel valid.
            wheel.sync(level);
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking any part removes the other parts without drops.
        if (!level.isClientSide()) {
            // The broken block itself is skipped because the normal break handles it; the other
            // parts are removed without drops.
            removeParts(level, originOf(pos, state), state.getValue(FACING), pos, false);
        }

        // The returned state has PART set to the centre part, whichever part was broken.
        return super.playerWillDestroy(level, pos, state, player).setValue(PART, ANCHOR_PART);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every part returns the whole-wheel outline precomputed for its cell, while collision
        // keeps each part's own box.
        return OUTLINE[state.getValue(PART)][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION[state.getValue(PART)][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Any part opens the wheel; only the centre part has the block entity.
        if (!level.isClientSide()
                && level.getBlockEntity(
                partPos(originOf(pos, state), state.getValue(FACING), ANCHOR_PART))
                instanceof FortuneWheelBlockEntity wheel) {
            // A spinning wheel refuses to open, and server players get the reason as an overlay
            // message.
            if (wheel.isSpinning()) {
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.sendOverlayMessage(
                            Component.translatable("message.roulettecasino.fortune_wheel.busy"));
                }
            } else {
                player.openMenu(wheel);
            }
        }

        // SUCCESS is returned on both sides, whether or not the centre block entity was found.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the centre part gets a block entity; the other eight parts get null.
        return state.getValue(PART) == ANCHOR_PART ? new FortuneWheelBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker runs only on the server, for the centre part and the wheel's block entity
        // type, which is what makes the cast hold.
        return !level.isClientSide()
                        && state.getValue(PART) == ANCHOR_PART
                        && type == RouletteMod.WHEEL_ENTITY
                ? (tickLevel, pos, s, entity) -> FortuneWheelBlockEntity.tick(
                        tickLevel, pos, (FortuneWheelBlockEntity) entity)
                : null;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Part indices are relative to the facing, so turning the facing alone turns the whole
        // wheel.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring first turns the facing. The column must then be reflected, because a mirror
        // reverses the counter-clockwise order of the columns.
        BlockState rotated = rotate(state, mirror.getRotation(state.getValue(FACING)));

        int part = state.getValue(PART);
        // Example: part 3 (row 1, column 0) becomes 3 + 2 - 0 = 5, while parts in the middle
        // column keep their index.
        int column = part % COLUMNS;

        // The row stays, the column is reflected.
        return mirror == Mirror.NONE
                ? rotated
                : rotated.setValue(PART, part / COLUMNS * COLUMNS + (COLUMNS - 1) - column);
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Croupier hand: open the casino's settings.
        if (stack.is(CroupierHandItem.ITEM)) {
            // The croupier hand takes precedence over the normal use on every part of the wheel.
            return CasinoSettings.interact(player, level, pos);
        }

        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /**
     * Zero progress means a player who is not in creative can never break the block unless the
     * casino is flagged breakable.
     */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Casino blocks break only in creative unless the casino is flagged breakable.
        return !player.isCreative() && !CasinoSettings.breakable(player.level())
                ? 0
                : super.getDestroyProgress(state, player, level, pos);
    }

    @Override
    protected void onExplosionHit(
            BlockState state, ServerLevel level, BlockPos pos, Explosion explosion,
            BiConsumer<ItemStack, BlockPos> dropConsumer) {
        // Casino blocks resist explosions unless the casino is flagged breakable.
        if (CasinoSettings.breakable(level)) {
            // Without the super call, the blast neither removes the block nor drops anything from
            // it.
            super.onExplosionHit(state, level, pos, explosion, dropConsumer);
        }
    }
}
