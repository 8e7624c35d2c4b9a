/*
 * Defines a three-by-three upright machine built from nine block states of one block, each holding
 * a facing and a part index, where column is part % 3 counted from the origin toward the facing's
 * counter-clockwise side and row is part / 3 counted upward. Placement checks all nine positions
 * from the clicked bottom-middle part and then fills in the rest. Any placement or neighbour
 * change schedules a one-tick recheck that tears the whole structure down if a loaded part is
 * missing, mismatched or unsupported. Only the centre part owns the block entity and server
 * ticker, and clicks on any part are routed to it. Per-part, per-facing shapes are built once in
 * the static initializer, and breaking is gated by CasinoSettings unless the player is in
 * creative.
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

public final class PlinkoBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * PARTS is a compile-time constant, so using it ahead of its declaration still gives the range
     * 0 to 8.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, PlinkoBlock.PARTS - 1);
    public static final int COLUMNS = 3, ROWS = 3, PARTS = COLUMNS * ROWS;
    /**
     * ANCHOR_PART is 4, the centre (row 1, column 1); PLACED_PART is 1, the bottom-middle block
     * the player actually clicks.
     */
    public static final int ANCHOR_PART = PARTS / 2, PLACED_PART = PARTS / 2 - COLUMNS;
    /**
     * Indexed as [part][Direction 2D data value], so getShape and getCollisionShape can look up a
     * state's shape without building it.
     */
    private static final VoxelShape[][] COLLISION = new VoxelShape[PARTS][4], OUTLINE = new VoxelShape[PARTS][4];
    static {
        // bounds of the whole model, used as the outline of every part
        double x0 = 1E09, y0 = x0, z0 = x0, x1 = -x0, y1 = -x0, z1 = -x0;
        // Each part's box is in its own block's pixel space, so adding 16 per column in x and 16
        // per row in y lays the parts side by side; z gets no offset because all parts share one
        // depth.
        for (int part = 0; part < PARTS; part++) {
            double[] box = PlinkoGeometry.BOXES[part];
            x0 = Math.min(x0, box[0] + 16 * (part % COLUMNS));
            x1 = Math.max(x1, box[3] + 16 * (part % COLUMNS));
            y0 = Math.min(y0, box[1] + 16 * (part / COLUMNS));
            y1 = Math.max(y1, box[4] + 16 * (part / COLUMNS));
            z0 = Math.min(z0, box[2]);
            z1 = Math.max(z1, box[5]);
        }
        // rot runs through the same values as get2DDataValue, which is what the shape lookups
        // index by.
        for (int rot = 0; rot < 4; rot++) {
            Direction dir = Direction.from2DDataValue(rot);
            for (int part = 0; part < PARTS; part++) {
                // The collision shape is only the part's own box, turned, with no shift.
                COLLISION[part][rot] = turned(PlinkoGeometry.BOXES[part], 0, 0, rot);
                Direction ccw = dir.getCounterClockWise();
                int col = part % COLUMNS;
                int row = part / COLUMNS;
                // A part in column c sits c blocks counter-clockwise of the origin, so the middle
                // column is (1 - c) blocks further that way: column 0 shifts +16 pixels along the
                // counter-clockwise step, column 2 shifts -16.
                double colDx = (1 - col) * ccw.getStepX() * 16.0;
                double colDz = (1 - col) * ccw.getStepZ() * 16.0;
                // x0 - 24 + 8 is a net -16, moving the middle column's 16..32 span onto this
                // block's 0..16; up moves the rows the same way, so row 2 lowers the box by 32
                // pixels and every part's outline covers the whole model.
                double out = 8, up = -16 * row;
                OUTLINE[part][rot] = turned(new double[]{x0 - 24 + out, y0 + up, z0, x1 - 24 + out, y1 + up, z1}, colDx, colDz, rot);
            }
        }
    }

    // turns the box a quarter turn per step around the block centre, then shifts it
    private static VoxelShape turned(double[] box, double dx, double dz, int rot) {
        double x0 = box[0], z0 = box[2], x1 = box[3], z1 = box[5];
        for (int i = 0; i < rot; i++) {
            // Each step maps x to 16 - z and z to x. For example, x 0..4 with z 2..6 becomes x
            // 10..14 with z 0..4, and y is left alone.
            double nx0 = 16 - z1, nx1 = 16 - z0;
            z0 = x0; z1 = x1;
            x0 = nx0; x1 = nx1;
        }
        // The shift is added after turning, so dx and dz are world-axis offsets.
        return box(x0 + dx, box[1], z0 + dz, x1 + dx, box[4], z1 + dz);
    }

    public PlinkoBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH).setValue(PART, ANCHOR_PART));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /**
     * With facing south the counter-clockwise direction is east, so part 5 (column 2, row 1) is
     * two blocks east of the origin and one block up.
     */
    public static BlockPos partPos(BlockPos origin, Direction facing, int part) {
        return origin.relative(facing.getCounterClockWise(), part % COLUMNS).above(part / COLUMNS);
    }

    public static BlockPos originOf(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        // This inverts partPos, because clockwise is the opposite of counter-clockwise. For any
        // part, partPos(originOf(pos, state), facing, part) lands back on pos.
        return pos.relative(state.getValue(FACING).getClockWise(), part % COLUMNS).below(part / COLUMNS);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // By operator precedence, upper-row parts always survive. A bottom-row part survives when
        // the block below supports its centre, or, in a full Level, when breaking is disabled and
        // a configured casino machine is found at pos.
        return state.getValue(PART) >= COLUMNS || level instanceof Level lvl
                && !CasinoSettings.breakable(lvl) && CasinoMachine.at(lvl, pos) instanceof CasinoConfiguredMachine
                || canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The machine faces back toward the placing player.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        // The clicked block is treated as the bottom-middle part, so the machine spreads one
        // column to each side and two rows up.
        BlockState state = defaultBlockState().setValue(FACING, facing).setValue(PART, PLACED_PART);
        Level level = ctx.getLevel();
        BlockPos origin = originOf(ctx.getClickedPos(), state);
        for (int part = 0; part < PARTS; part++) {
            BlockPos partPos = partPos(origin, facing, part);
            // A single failing position returns null, which cancels placement so no partial
            // machine is left.
            if (level.isOutsideBuildHeight(partPos) || !level.hasChunkAt(partPos)
                    || !level.getWorldBorder().isWithinBounds(partPos)
                    || !level.getBlockState(partPos).canBeReplaced(ctx)
                    || !state.setValue(PART, part).canSurvive(level, partPos))
                return null;
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only the server fills in the other parts, and the block updates then reach clients.
        if (level.isClientSide())
            return;
        BlockPos origin = originOf(pos, state);
        Direction facing = state.getValue(FACING);
        // The clicked part was already set by the caller, so it is skipped.
        for (int part = 0; part < PARTS; part++)
            if (part != state.getValue(PART))
                level.setBlock(partPos(origin, facing, part), state.setValue(PART, part), Block.UPDATE_ALL);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // The tick is scheduled only when the block first appears, not when one part state
        // replaces another state of this block.
        if (!level.isClientSide() && !oldState.is(this))
            level.scheduleTick(pos, this, 1);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos nPos, BlockState nState, RandomSource rand) {
        // Every neighbour change defers the whole-structure check to tick, which runs on a
        // ServerLevel and can remove blocks. The state itself is returned unchanged.
        ticks.scheduleTick(pos, this, 1);
        return state;
    }

    /**
     * Parts in unloaded chunks are skipped and count as valid, so a machine straddling a chunk
     * edge isn't torn down on load.
     */
    private boolean valid(LevelReader level, BlockPos origin, Direction facing) {
        for (int part = 0; part < PARTS; part++) {
            BlockPos partPos = partPos(origin, facing, part);
            if (!level.hasChunkAt(partPos))
                continue;
            BlockState candidate = level.getBlockState(partPos);
            if (!candidate.is(this) || candidate.getValue(FACING) != facing
                    || candidate.getValue(PART) != part || !canSurvive(candidate, level, partPos))
                return false;
        }
        return true;
    }

    /**
     * A block is removed only if it matches the expected facing and part index, so neighbouring
     * blocks or another machine's parts are left alone. The broken position is skipped because its
     * caller is already removing it.
     */
    private void removeParts(Level level, BlockPos origin, Direction facing,
            BlockPos broken, boolean destroy) {
        for (int part = 0; part < PARTS; part++) {
            BlockPos partPos = partPos(origin, facing, part);
            if (partPos.equals(broken) || !level.hasChunkAt(partPos))
                continue;
            BlockState candidate = level.getBlockState(partPos);
            if (!candidate.is(this) || candidate.getValue(FACING) != facing || candidate.getValue(PART) != part)
                continue;
            // With destroy set, only the anchor drops its items, so a collapsing machine yields
            // one drop; the other parts vanish without drops.
            if (part == ANCHOR_PART && destroy)
                level.destroyBlock(partPos, true);
            else
                level.removeBlock(partPos, false);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        BlockPos origin = originOf(pos, state);
        Direction facing = state.getValue(FACING);
        // On failure the check passes no broken position, so every loaded matching part goes, the
        // anchor with drops. On success only the anchor syncs its block entity.
        if (!valid(level, origin, facing))
            removeParts(level, origin, facing, null, true);
        else if (state.getValue(PART) == ANCHOR_PART && level.getBlockEntity(pos) instanceof PlinkoBlockEntity machine)
            machine.sync(level);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The rest of the machine is removed without drops, and the part the player broke goes
        // through the normal path.
        if (!level.isClientSide())
            removeParts(level, originOf(pos, state), state.getValue(FACING), pos, false);
        // The state handed back carries the anchor part index rather than the broken part's index.
        return super.playerWillDestroy(level, pos, state, player).setValue(PART, ANCHOR_PART);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Each part's outline covers the whole machine, so the highlight looks the same whichever
        // block is aimed at.
        return OUTLINE[state.getValue(PART)][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return COLLISION[state.getValue(PART)][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The click is forwarded to the anchor's block entity, because only the anchor owns one.
        if (!level.isClientSide()
                && level.getBlockEntity(partPos(originOf(pos, state), state.getValue(FACING), ANCHOR_PART)) instanceof PlinkoBlockEntity machine) {
            if (machine.isPlaying()) {
                // While a game is running, the menu stays closed and the player only gets an
                // overlay message.
                if (player instanceof ServerPlayer online)
                    online.sendOverlayMessage(Component.translatable("message.roulettecasino.plinko.busy"));
            } else player.openMenu(machine);
        }
        // SUCCESS is returned on both sides even when nothing opened, so the click is consumed.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Non-anchor parts get no block entity, which is why lookups elsewhere go through the
        // anchor position.
        return state.getValue(PART) == ANCHOR_PART ? new PlinkoBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking happens only on the server, only at the anchor, and only for the plinko
        // block-entity type.
        return !level.isClientSide() && state.getValue(PART) == ANCHOR_PART && type == RouletteMod.PLINKO_ENTITY
                ? (lvl, pos, st, machine) -> PlinkoBlockEntity.tick(lvl, pos, (PlinkoBlockEntity) machine) : null;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The facing is turned by the mirror's rotation for it, and then the column order is
        // reversed.
        BlockState rotated = rotate(state, mirror.getRotation(state.getValue(FACING)));
        int part = state.getValue(PART);
        // The part index is rebuilt as row * 3 + (2 - column). For example, part 3 becomes 5, part
        // 0 becomes 2, and the middle column (1, 4, 7) stays put.
        return mirror == Mirror.NONE ? rotated
                : rotated.setValue(PART, part / COLUMNS * COLUMNS + (COLUMNS - 1) - part % COLUMNS);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding the croupier hand opens the casino settings interaction instead of normal use.
        if (stack.is(CroupierHandItem.ITEM))
            return CasinoSettings.interact(player, level, pos);
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter blocks, BlockPos pos) {
        // A progress of 0 means survival players can never break any part unless the settings
        // allow breaking.
        return player.isCreative() || CasinoSettings.breakable(player.level())
                ? super.getDestroyProgress(state, player, blocks, pos) : 0;
    }

    @Override
    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos,
            Explosion explosion, BiConsumer<ItemStack, BlockPos> drop) {
        // Explosions leave the block untouched unless breaking is enabled for this level.
        if (CasinoSettings.breakable(level))
            super.onExplosionHit(state, level, pos, explosion, drop);
    }
}
