/*
 * Sofa block whose pieces join with horizontally adjacent sofas at the same height, and which lets
 * a player sit on it. Each piece stores in its block state which sides are joined and where its
 * backrest sits. Placement, neighbor changes and removal never fix the state directly; they
 * schedule a tick one game tick later, and that tick runs rebuild. Rebuild walks the whole
 * connected group, hands the group's facings and joins to SofaLayout.calculate and writes back the
 * new states. A per-level batch lets the first tick in a game tick rebuild the group while the
 * others skip it. Shapes are built once per geometry key and looked up from the state, and sitting
 * spawns a SofaSeatEntity that is placed and turned from the back mask.
 */
package fr.jalrano.casinodeco;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CasinoSofaBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Four-bit mask of joined sides, one bit per cardinal index as produced by SofaLayout.bit; 0
     * means the piece is joined to nothing.
     */
    public static final IntegerProperty JOINS = IntegerProperty.create("joins", 0, 15);
    public static final EnumProperty<SofaBack> BACK = EnumProperty.create("back", SofaBack.class);
    private static final Direction[] CARDINAL = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    /**
     * Both maps are filled in the constructor from SofaGeometry.BOXES and only read afterwards,
     * keyed by the value geometry returns.
     */
    private final Map<Integer, VoxelShape> collisions = new HashMap<>();
    private final Map<Integer, VoxelShape> outlines = new HashMap<>();

    // Positions already rebuilt during the current game tick, so one connected sofa is only rebuilt once per tick
    private static final class Batch { long tick = Long.MIN_VALUE; final Set<BlockPos> done = new HashSet<>(); }
    /**
     * There is one batch per server level, so ticks in different dimensions never share positions,
     * and weak keys let a level that is no longer referenced drop its batch.
     */
    private final Map<ServerLevel, Batch> batches = new WeakHashMap<>();

    public CasinoSofaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH).setValue(JOINS, 0).setValue(BACK, SofaBack.NORTH));
        for (Map.Entry<Integer, double[][]> geometry : SofaGeometry.BOXES.entrySet()) {
            VoxelShape shape = Shapes.empty();
            // Each row holds min x, y, z then max x, y, z in sixteenths of a block, and all rows
            // of a key are unioned into one shape.
            for (double[] box : geometry.getValue()) shape = Shapes.or(shape, box(box[0], box[1], box[2], box[3], box[4], box[5]));
            collisions.put(geometry.getKey(), shape.optimize());
            // A key whose back bits are all clear gets a 10-pixel outline, while any back raises
            // it to 19 pixels, above the top of the block.
            outlines.put(geometry.getKey(), box(0, 0, 0, 16, (geometry.getKey() & 15) == 0 ? 10 : 19, 16));
        }
    }

    /**
     * Gives the index used for every bit position in this class: NORTH 0, EAST 1, SOUTH 2, WEST 3;
     * vertical directions throw.
     */
    public static int cardinal(Direction direction) {
        for (int index = 0; index < 4; index++) {
            if (CARDINAL[index] == direction) return index;
        }
        throw new IllegalArgumentException("Not horizontal: " + direction);
    }

    // Shape key: joins in bits 8-11, arms in bits 4-7, backs in bits 0-3
    public int geometry(BlockState state) {
        int facing = cardinal(state.getValue(FACING));
        // Example: joins 0b0101 with back mask 0b0001 gives 0x501, plus the arm bits from
        // SofaLayout.arms shifted into bits 4-7.
        return state.getValue(JOINS) << 8 | state.getValue(BACK).mask() | SofaLayout.arms(state.getValue(JOINS), facing) << 4;
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, JOINS, BACK);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos above = context.getClickedPos().above();
        // Returning null refuses placement. The cell above must lie inside build height and have
        // no collision shape, since a backed outline reaches above the block, and the block below
        // must give center support.
        if (context.getLevel().isOutsideBuildHeight(above) || !context.getLevel().getBlockState(above).getCollisionShape(context.getLevel(), above).isEmpty()) return null;
        if (!Block.canSupportCenter(context.getLevel(), context.getClickedPos().below(), Direction.UP)) return null;
        Direction facing = context.getHorizontalDirection().getOpposite();
        // The front faces the placing player, and the index two steps on in the cardinal order is
        // the opposite side, so the new piece's back sits behind the seat.
        return defaultBlockState().setValue(FACING, facing).setValue(BACK, SofaBack.fromMask(SofaLayout.bit(cardinal(facing) + 2)));
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return outlines.get(geometry(state));
    }
    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return collisions.get(geometry(state));
    }

    @Override protected BlockState rotate(BlockState state, Rotation rotation) {
        // Counts clockwise quarter turns; NONE gives 0, and the joins and back masks are turned by
        // the same count as FACING.
        int turns = switch (rotation) { case CLOCKWISE_90 -> 1; case CLOCKWISE_180 -> 2; case COUNTERCLOCKWISE_90 -> 3; default -> 0; };
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)))
            .setValue(JOINS, SofaLayout.turnMask(state.getValue(JOINS), turns))
            .setValue(BACK, SofaBack.fromMask(SofaLayout.turnMask(state.getValue(BACK).mask(), turns)));
    }

    /**
     * Each join and back bit is moved to the index of its mirrored direction; for example, a
     * mirror that swaps north and south moves the north bit onto the south bit.
     */
    @Override protected BlockState mirror(BlockState state, Mirror mirror) {
        int joins = 0, backs = 0;
        for (int index = 0; index < 4; index++) {
            int destination = cardinal(mirror.mirror(CARDINAL[index]));
            if ((state.getValue(JOINS) & SofaLayout.bit(index)) != 0) joins |= SofaLayout.bit(destination);
            if ((state.getValue(BACK).mask() & SofaLayout.bit(index)) != 0) backs |= SofaLayout.bit(destination);
        }
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING))).setValue(JOINS, joins).setValue(BACK, SofaBack.fromMask(backs));
    }

    @Override protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // A piece that loses center support from below turns to air.
        if (direction == Direction.DOWN && !Block.canSupportCenter(level, pos.below(), Direction.UP)) return Blocks.AIR.defaultBlockState();
        // updateShape only gets a LevelReader and cannot write other blocks, so a horizontal
        // change just queues a tick in which rebuild can fix the whole group.
        if (direction.getAxis().isHorizontal()) ticks.scheduleTick(pos, this, 1);
        return state;
    }
    @Override protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        // Skipping the case where the old state is already this block stops rebuild's own setBlock
        // calls from scheduling yet another rebuild.
        if (!level.isClientSide() && !oldState.is(this)) level.scheduleTick(pos, this, 1);
    }
    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean moved) {
        if (!level.isClientSide()) level.scheduleTick(pos, this, 1);
    }
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Batch batch = batches.computeIfAbsent(level, ignored -> new Batch());
        // The first tick seen at a new game time clears the set, so done holds only positions
        // rebuilt during the current game tick.
        if (batch.tick != level.getGameTime()) { batch.tick = level.getGameTime(); batch.done.clear(); }
        // A position in done was already covered by an earlier rebuild of its group in this game
        // tick.
        if (!batch.done.contains(pos)) rebuild(level, pos);
    }

    // Collects the connected sofa group; joins into unloaded chunks are kept from the stored state
    public void rebuild(ServerLevel level, BlockPos origin) {
        // A scheduled tick can fire after the block was replaced, so an origin that is no longer a
        // sofa is ignored.
        if (!level.getBlockState(origin).is(this)) return;
        // The maps are keyed by x and z only. The walk steps only in the four horizontal
        // directions, so it never leaves origin's Y, and the write-back uses origin.getY().
        Map<SofaLayout.Cell, Integer> facings = new HashMap<>(), joins = new HashMap<>(), backs = new HashMap<>();
        Map<SofaLayout.Cell, BlockState> states = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(); Set<BlockPos> seen = new HashSet<>();
        // The start is stored as an immutable copy, so a mutable position passed in cannot change
        // the set key later.
        queue.add(origin.immutable()); seen.add(origin.immutable());
        while (!queue.isEmpty()) {
            BlockPos current = queue.remove();
            BlockState state = level.getBlockState(current);
            SofaLayout.Cell cell = new SofaLayout.Cell(current.getX(), current.getZ());
            facings.put(cell, cardinal(state.getValue(FACING))); states.put(cell, state);
            for (int index = 0; index < 4; index++) {
                BlockPos neighbor = current.relative(CARDINAL[index]);
                // Neighbors in unloaded chunks are never read. If the stored joins say this side
                // was joined, the join is kept in both directions, and a cell with an assumed
                // facing is added for the unloaded neighbor.
                if (!level.hasChunkAt(neighbor)) {
                    if ((state.getValue(JOINS) & SofaLayout.bit(index)) != 0) {
                        SofaLayout.Cell unloaded = new SofaLayout.Cell(neighbor.getX(), neighbor.getZ());
                        int mask = state.getValue(BACK).mask();
                        // A single back faces away from it: a lone north back (trailing zeros 0)
                        // gives (0 + 2) & 3 = 2, which is SOUTH. With zero or several backs, this
                        // piece's own facing is used.
                        facings.putIfAbsent(unloaded, (Integer.bitCount(mask) == 1 ? Integer.numberOfTrailingZeros(mask) + 2 & 3 : cardinal(state.getValue(FACING))));
                        joins.merge(cell, SofaLayout.bit(index), (a, b) -> a | b);
                        joins.merge(unloaded, SofaLayout.bit(index + 2), (a, b) -> a | b);
                        // The stored back mask is passed on only for cells that border an unloaded
                        // joined side.
                        backs.put(cell, mask);
                    }
                } else if (level.getBlockState(neighbor).is(this)) {
                    // A loaded sofa neighbor is always recorded as joined, and seen stops it from
                    // being queued twice.
                    joins.merge(cell, SofaLayout.bit(index), (a, b) -> a | b);
                    if (seen.add(neighbor)) queue.add(neighbor);
                }
            }
        }
        Batch batch = batches.get(level);
        // Marking the whole group lets the other ticks queued for its members in this game tick
        // skip the rebuild.
        if (batch != null && batch.tick == level.getGameTime()) batch.done.addAll(seen);
        // Pieces with no joined neighbor still need an entry, set to 0.
        for (SofaLayout.Cell cell : facings.keySet()) joins.putIfAbsent(cell, 0);
        for (Map.Entry<SofaLayout.Cell, SofaLayout.Layout> entry : SofaLayout.calculate(facings, joins, backs).entrySet()) {
            BlockState old = states.get(entry.getKey());
            // Cells with no stored state, such as those in unloaded chunks, are not written.
            if (old == null) continue;
            BlockState updated = old.setValue(JOINS, entry.getValue().joins()).setValue(BACK, SofaBack.fromMask(entry.getValue().backs()));
            // Only changed states are written, and UPDATE_CLIENTS sends them to clients without a
            // neighbor notification. A rebuild that finds the group already correct therefore
            // writes nothing.
            if (old != updated) level.setBlock(new BlockPos(entry.getKey().x(), origin.getY(), entry.getKey().z()), updated, Block.UPDATE_CLIENTS);
        }
    }

    public static float seatYaw(BlockState state) {
        int backs = state.getValue(BACK).mask();
        int sx = 0, sz = 0;
        for (int index = 0; index < 4; index++) if ((backs & SofaLayout.bit(index)) != 0) { sx -= CARDINAL[index].getStepX(); sz -= CARDINAL[index].getStepZ(); }
        // The summed vector points away from every back. A north back (step z -1) gives sz 1 and
        // yaw 0, which faces south; north plus east backs give sx -1, sz 1 and a yaw of 45
        // degrees. With no back, FACING's yaw is used.
        return backs == 0 ? state.getValue(FACING).toYRot() : (float) Math.toDegrees(Math.atan2(-sx, sz));
    }
    public static final double SEAT_HEIGHT = 0.625;
    public static final double SEAT_BACK_SHIFT = 0.1375;
    public static final double SEAT_CORNER_SHIFT = 0.1;
    public static Vec3 seatShift(BlockState state) {
        // The seat moves toward its backs: 0.1375 blocks for a single back, otherwise 0.1 per
        // back, so north plus east backs give (0.1, 0, -0.1), and no back gives zero.
        int backs = state.getValue(BACK).mask(); double distance = Integer.bitCount(backs) == 1 ? SEAT_BACK_SHIFT : SEAT_CORNER_SHIFT; double x = 0, z = 0;
        for (int index = 0; index < 4; index++) if ((backs & SofaLayout.bit(index)) != 0) { x += CARDINAL[index].getStepX() * distance; z += CARDINAL[index].getStepZ() * distance; }
        return new Vec3(x, 0, z);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Sneaking, spectating or already riding leaves the click to normal handling.
        if (player.isSecondaryUseActive() || player.isSpectator() || player.isPassenger()) return InteractionResult.PASS;
        // The client only reports success; the seat is created on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The inflated box can catch seats of neighboring pieces, so only a seat whose block
        // position is this one counts. An occupied seat blocks sitting, and an empty one is
        // removed before a new one is made.
        for (SofaSeatEntity existing : level.getEntitiesOfClass(SofaSeatEntity.class, new AABB(pos).inflate(0.1))) {
            if (!existing.blockPosition().equals(pos)) continue;
            if (existing.isVehicle()) return InteractionResult.CONSUME;
            existing.discard();
        }
        // A seated player needs free space above the sofa.
        if (!level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) return InteractionResult.CONSUME;
        SofaSeatEntity seat = new SofaSeatEntity(CasinoDecoMod.SEAT, level); Vec3 shift = seatShift(state);
        seat.setPos(pos.getX() + 0.5 + shift.x, pos.getY() + SEAT_HEIGHT, pos.getZ() + 0.5 + shift.z); seat.setYRot(seatYaw(state));
        if (!level.addFreshEntity(seat)) return InteractionResult.CONSUME;
        // If the seat cannot be added or mounted, nothing is left behind: a seat the player could
        // not mount is discarded.
        if (!player.startRiding(seat)) { seat.discard(); return InteractionResult.CONSUME; }
        // The player is turned to match the seat's yaw.
        player.setYRot(seat.getYRot());
        level.playSound(null, pos, SoundEvents.CUSHION_SIT, SoundSource.BLOCKS, 0.7f, 1f);
        return InteractionResult.SUCCESS_SERVER;
    }
    @Override protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // Riders are ejected before their seat at this position is discarded.
        for (SofaSeatEntity seat : level.getEntitiesOfClass(SofaSeatEntity.class, new AABB(pos).inflate(0.1))) if (seat.blockPosition().equals(pos)) { seat.ejectPassengers(); seat.discard(); }
        for (Direction direction : CARDINAL) {
            BlockPos neighbor = pos.relative(direction);
            // Loaded sofa neighbors are queued to rebuild so they drop the join to the removed
            // piece; neighbors in unloaded chunks are left alone.
            if (level.hasChunkAt(neighbor) && level.getBlockState(neighbor).is(this)) level.scheduleTick(neighbor, this, 1);
        }
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
    }
}
