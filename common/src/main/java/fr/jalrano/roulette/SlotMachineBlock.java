/*
 * Defines a slot machine that stands three blocks tall, stored as LOWER, UPPER and TOP states of
 * one block; only the lower one holds the block entity. Placement checks the two cells above and
 * the spacing rule, then setPlacedBy fills in the two upper parts with the same facing.
 * updateShape turns a part into air when its vertical neighbor is not the expected part, so
 * breaking any piece takes the stack apart. Interaction, breaking and ticking reach the entity by
 * going down part.ordinal() blocks, which relies on the ordinal being the height above the lower
 * block. Shapes are precomputed per part and facing.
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
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Machine à sous haute de trois blocs ; le bloc du bas porte l'entité. */
public final class SlotMachineBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<SlotMachinePart> HALF = EnumProperty.create("half", SlotMachinePart.class);

    /**
     * Indexed by [part ordinal][facing 2D data value]; each facing is the base boxes turned that
     * many quarter turns.
     */
    private static final VoxelShape[][] SELECTION = new VoxelShape[3][4];
    private static final VoxelShape[][] COLLISION = new VoxelShape[3][4];

    static {
        for (int direction = 0; direction < 4; direction++) {
            SELECTION[0][direction] = shape(SlotMachineGeometry.SELECTION_LOWER, direction);
            SELECTION[1][direction] = shape(SlotMachineGeometry.SELECTION_UPPER, direction);
            SELECTION[2][direction] = shape(SlotMachineGeometry.SELECTION_TOP, direction);
            COLLISION[0][direction] = shape(SlotMachineGeometry.COLLISION_LOWER, direction);
            COLLISION[1][direction] = shape(SlotMachineGeometry.COLLISION_UPPER, direction);
            COLLISION[2][direction] = shape(SlotMachineGeometry.COLLISION_TOP, direction);
        }
    }

    /**
     * Each box is {minX, minY, minZ, maxX, maxY, maxZ} in pixels. A turn maps x to 16-z and z to
     * x: x 2..6, z 0..4 becomes x 12..16, z 2..6.
     */
    private static VoxelShape shape(double[][] boxes, int turns) {
        VoxelShape shape = Shapes.empty();
        for (double[] box : boxes) {
            double minX = box[0];
            double maxX = box[3];
            double minZ = box[2];
            double maxZ = box[5];
            for (int turn = 0; turn < turns; turn++) {
                // Both rotated X bounds are computed before minZ and maxZ are overwritten; Y is
                // never touched.
                double rotatedMinX = 16 - maxZ;
                double rotatedMaxX = 16 - minZ;
                minZ = minX;
                maxZ = maxX;
                minX = rotatedMinX;
                maxX = rotatedMaxX;
            }
            shape = Shapes.or(shape, box(minX, box[1], minZ, maxX, box[4], maxZ));
        }
        return shape;
    }

    public SlotMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.SOUTH)
                .setValue(HALF, SlotMachinePart.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
        SlotMachinePart part = state.getValue(HALF);
        if (part == SlotMachinePart.LOWER) {
            // && binds tighter than ||: the lower part survives when it is a protected configured
            // machine, or otherwise when the block below supports its center.
            return level instanceof Level realLevel && !CasinoSettings.breakable(realLevel)
                    && CasinoMachine.at(realLevel, position) instanceof CasinoConfiguredMachine
                    || Block.canSupportCenter(level, position.below(), Direction.UP);
        }
        BlockState supporting = level.getBlockState(position.below());
        // Upper parts stand only on this block with the part just below their own.
        return supporting.is(this) && supporting.getValue(HALF) == part.below();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos position = context.getClickedPos();
        Level level = context.getLevel();
        // Both cells above must be inside build height and replaceable, or placement is refused.
        for (int offset = 1; offset <= 2; offset++) {
            BlockPos above = position.above(offset);
            if (level.isOutsideBuildHeight(above) || !level.getBlockState(above).canBeReplaced(context)) {
                return null;
            }
        }
        // The machine faces the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockState state = defaultBlockState().setValue(FACING, facing).setValue(HALF, SlotMachinePart.LOWER);
        if (!state.canSurvive(level, position)) {
            return null;
        }
        // The message is sent on the server only, but null cancels placement on both sides.
        if (crowded(level, position, facing)) {
            if (!level.isClientSide() && context.getPlayer() instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.translatable("message.roulettecasino.slot_machine.spacing"));
            }
            return null;
        }
        return state;
    }

    /** Une machine voisine n'est tolérée que devant ou derrière, orientée sur le même axe. */
    static boolean crowded(LevelReader level, BlockPos position, Direction facing) {
        // Scans the four horizontal sides, five blocks from -2 to +2, so machines at any vertical
        // offset that overlaps are found.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int height = -2; height <= 2; height++) {
                BlockState neighbor = level.getBlockState(position.relative(direction).above(height));
                // For a machine facing north: a machine to the east is refused (X axis, not Z);
                // one to the south facing north or south is allowed; one to the south facing east
                // is refused.
                if (neighbor.getBlock() instanceof SlotMachineBlock
                        && (direction.getAxis() != facing.getAxis()
                        || direction.getAxis() != neighbor.getValue(FACING).getAxis())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos position, BlockState state, LivingEntity placer, ItemStack stack) {
        // Both parts copy the lower state, so they share its facing.
        level.setBlock(position.above(), state.setValue(HALF, SlotMachinePart.UPPER), Block.UPDATE_ALL);
        level.setBlock(position.above(2), state.setValue(HALF, SlotMachinePart.TOP), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos position,
                                     Direction direction, BlockPos neighborPosition, BlockState neighborState, RandomSource random) {
        SlotMachinePart part = state.getValue(HALF);
        if (direction.getAxis() == Direction.Axis.Y) {
            // expected is null when no part exists in that direction, that is above TOP or below
            // LOWER.
            SlotMachinePart expected = direction == Direction.UP ? part.above() : part.below();
            if (expected != null) {
                // A matching neighbor passes its facing on, which keeps the stack aligned; a
                // mismatch turns this part into air, and that spreads through the stack.
                return neighborState.is(this) && neighborState.getValue(HALF) == expected
                        ? state.setValue(FACING, neighborState.getValue(FACING))
                        : Blocks.AIR.defaultBlockState();
            }
        }
        // Below the lower part, survival is rechecked, so losing the support drops the machine.
        return part == SlotMachinePart.LOWER && direction == Direction.DOWN && !state.canSurvive(level, position)
                ? Blocks.AIR.defaultBlockState()
                : state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        if (state.getValue(HALF) == SlotMachinePart.LOWER) {
            if (level.getBlockEntity(position) instanceof SlotMachineBlockEntity machine) {
                // On the lower part the tick only syncs the entity.
                machine.sync(level);
            }
            return;
        }
        if (state.getValue(HALF) != SlotMachinePart.UPPER) {
            return;
        }
        BlockPos above = position.above();
        BlockState neighbor = level.getBlockState(above);
        if (neighbor.is(this)) {
            return;
        }
        // A missing top is rebuilt if there is room; otherwise the lower block is destroyed with
        // drops, and updateShape removes the rest.
        if (!level.isOutsideBuildHeight(above) && neighbor.canBeReplaced()) {
            level.setBlock(above, state.setValue(HALF, SlotMachinePart.TOP), Block.UPDATE_ALL);
        } else {
            level.destroyBlock(position.below(), true);
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos position, BlockState state, Player player) {
        SlotMachinePart part = state.getValue(HALF);
        // The entity is told before removal, whichever part was broken.
        if (!level.isClientSide() && level.getBlockEntity(position.below(part.ordinal())) instanceof SlotMachineBlockEntity machine) {
            machine.onBroken();
        }
        if (!level.isClientSide() && player.isCreative() && part != SlotMachinePart.LOWER) {
            BlockPos lower = position.below(part.ordinal());
            BlockState lowerState = level.getBlockState(lower);
            if (lowerState.is(this) && lowerState.getValue(HALF) == SlotMachinePart.LOWER) {
                // In creative, the lower block is cleared here, with a level event for its state,
                // instead of being left to the chained updates.
                level.setBlock(lower, Blocks.AIR.defaultBlockState(), 35);
                level.levelEvent(player, 2001, lower, Block.getId(lowerState));
            }
        }
        return super.playerWillDestroy(level, position, state, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return SELECTION[state.getValue(HALF).ordinal()][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return COLLISION[state.getValue(HALF).ordinal()][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position, Player player, BlockHitResult hit) {
        // The entity is found from any part; while a spin runs the player gets a busy message
        // instead of the menu.
        if (!level.isClientSide()
                && level.getBlockEntity(position.below(state.getValue(HALF).ordinal())) instanceof SlotMachineBlockEntity machine) {
            if (machine.isSpinning()) {
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.sendOverlayMessage(Component.translatable("message.roulettecasino.slot_machine.busy"));
                }
            } else {
                player.openMenu(machine);
            }
        }
        // SUCCESS is returned on both sides, even when nothing opens.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return state.getValue(HALF) == SlotMachinePart.LOWER ? new SlotMachineBlockEntity(position, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type is checked before the cast, and only the server-side lower part ticks.
        return state.getValue(HALF) == SlotMachinePart.LOWER && !level.isClientSide() && type == RouletteMod.SLOT_ENTITY
                ? (ticking, position, blockState, entity) -> SlotMachineBlockEntity.tick(ticking, position,
                (SlotMachineBlockEntity) entity)
                : null;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it gives for the current facing.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.is(CroupierHandItem.ITEM)) {
            return CasinoSettings.interact(player, level, position);
        }
        return super.useItemOn(stack, state, level, position, player, hand, hit);
    }

    /** Incassable hors créatif quand les machines sont protégées. */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos position) {
        // Zero progress means survival players can never finish breaking it while protection is
        // on.
        return player.isCreative() || CasinoSettings.breakable(player.level())
                ? super.getDestroyProgress(state, player, level, position) : 0f;
    }

    /** Même règle pour les explosions. */
    @Override
    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos position, Explosion explosion,
                                  BiConsumer<ItemStack, BlockPos> dropConsumer) {
        // When protected, the hit is ignored and the block stays with no drops.
        if (CasinoSettings.breakable(level)) {
            super.onExplosionHit(state, level, position, explosion, dropConsumer);
        }
    }
}
