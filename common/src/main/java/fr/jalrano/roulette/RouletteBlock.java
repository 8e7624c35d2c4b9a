/*
 * Implements a roulette table that fills a 2x2 square of blocks, one per PART value, where PART
 * holds the cell's x offset in its low bit and z offset in its high bit relative to a corner. Only
 * the corner (part 0) gets the RouletteBlockEntity and its server ticker, and interaction from any
 * cell is routed to that corner through origin(). Placement first checks all four cells, then
 * setPlacedBy fills parts 1 to 3. Breaking any cell notifies the table and removes the rest, with
 * the shared removing flag stopping the callbacks those removals trigger. CasinoSettings decides
 * whether players and explosions can break it.
 */
package fr.jalrano.roulette;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RouletteBlock extends BaseEntityBlock {
    /**
     * Values 0 to 3, each naming one cell of the 2x2 grid.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 3);
    /**
     * Values 0 to 36; this class only sets it to 0 by default, and setPlacedBy copies whatever
     * value the placed state holds to the other three cells.
     */
    public static final IntegerProperty FRAME = IntegerProperty.create("frame", 0, 36);

    // Forme de collision du tapis seul (14/16 de haut).
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 14, 16);

    // Garde-fou : retirer le tapis depuis nos callbacks (playerWillDestroy,
    // affectNeighborsAfterRemoval) declenche leur reentrance, car les blocks
    // retires appellent eux-memes affectNeighborsAfterRemoval. Ce flag les
    // sort de la recursion.
    private boolean removing;

    public RouletteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(PART, 0).setValue(FRAME, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here or the setValue calls on them throw.
        builder.add(new Property[]{PART, FRAME});
    }

    /** Position du coin (part 0) du tapis a partir d'un segment quelconque. */
    public static BlockPos origin(BlockPos pos, BlockState state) {
        // Strips the cell's own offset, e.g. part 3 at (10, 64, 5) gives offset (-1, 0, -1) and
        // the corner (9, 64, 4).
        int part = state.getValue(PART);
        return pos.offset(-(part & 1), 0, -(part >> 1));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos base = context.getClickedPos(); // coin (part 0)
        // The clicked position becomes the corner, so the table spreads toward +x and +z;
        // returning null cancels placement when any of the four cells is occupied or outside the
        // world border.
        for (int i = 0; i < 4; i++) {
            BlockPos segment = base.offset(i & 1, 0, i >> 1);
            if (!context.getLevel().getBlockState(segment).canBeReplaced(context)) return null;
            if (!context.getLevel().getWorldBorder().isWithinBounds(segment)) return null;
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only the server writes the extra cells; UPDATE_ALL sends them to clients.
        if (level.isClientSide()) return;
        // Starts at 1 because pos already holds part 0; each copy keeps the placed state's other
        // properties.
        for (int i = 1; i < 4; i++) {
            level.setBlock(pos.offset(i & 1, 0, i >> 1), state.setValue(PART, i), Block.UPDATE_ALL);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Clicking any cell opens the corner's table, but not while it spins; SUCCESS is returned
        // in every case, so the click is consumed even when nothing opens.
        if (!level.isClientSide() && level.getBlockEntity(origin(pos, state)) instanceof RouletteBlockEntity table) {
            if (!table.isSpinning()) {
                player.openMenu(table);
            }
        }
        return InteractionResult.SUCCESS;
    }

    private boolean isPart(BlockState state, int part) {
        // Checking the block first avoids reading PART from another block, and matching the part
        // removes only the cell expected at that offset.
        return state.is(this) && state.getValue(PART) == part;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide()) {
            BlockPos origin = origin(pos, state);
            if (level.getBlockEntity(origin) instanceof RouletteBlockEntity table) {
                table.onTableBroken();
            }

            // Retire les 3 autres segments sans drop ; le garde-fou couvre
            // les callbacks que removeBlock declenche.
            removing = true;
            try {
                for (int i = 0; i < 4; i++) {
                    BlockPos segment = origin.offset(i & 1, 0, i >> 1);
                    // The broken cell itself is skipped and left to the normal break that follows.
                    if (!segment.equals(pos) && isPart(level.getBlockState(segment), i)) {
                        level.removeBlock(segment, false);
                    }
                }
            } finally {
                removing = false;
            }
        }
        // L'etat renvoye est ramene a la part 0.
        return super.playerWillDestroy(level, pos, state, player).setValue(PART, 0);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Nested calls caused by the removals below return at once, skipping even the super call.
        if (removing) return;
        removing = true;
        try {
            // Un segment vient d'etre retire : on resout le coin et on retire
            // les cases restantes du tapis.
            BlockPos origin = origin(pos, state);
            // Runs for any removal of a cell, not only player breaks, so the table is told before
            // its corner disappears.
            if (level.getBlockEntity(origin) instanceof RouletteBlockEntity table) {
                table.onTableBroken();
            }

            // Cells already gone or replaced fail isPart and are left alone.
            for (int i = 0; i < 4; i++) {
                BlockPos segment = origin.offset(i & 1, 0, i >> 1);
                BlockState current = level.getBlockState(segment);
                if (isPart(current, i)) {
                    if (i == 0) {
                        // Le coin est detruit avec son drop.
                        level.destroyBlock(segment, true);
                    } else {
                        level.removeBlock(segment, false);
                    }
                }
            }
        } finally {
            removing = false;
        }
        // Notifie les voisins de la case retiree.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every cell uses the same box, 14 pixels high, for its outline.
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Always true, so no cell ever needs a supporting block.
        return true;
    }

    @Override
    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        // Rotation de la grille 2x2 (part = z*2 + x).
        int part = state.getValue(PART);
        // Turns the grid around its centre, e.g. clockwise part 2 (x 0, z 1) moves to part 0 (x 0,
        // z 0).
        int rotated = switch (rotation) {
            case NONE -> part;
            case CLOCKWISE_90 -> new int[]{1, 3, 0, 2}[part];
            // Flipping both bits mirrors both axes, e.g. 1 becomes 2.
            case CLOCKWISE_180 -> 3 - part;
            case COUNTERCLOCKWISE_90 -> new int[]{2, 0, 3, 1}[part];
        };
        return state.setValue(PART, rotated);
    }

    @Override
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        // FRONT_BACK inverse l'axe x (bit bas), LEFT_RIGHT l'axe z (bit haut).
        int part = state.getValue(PART);
        int mirrored = switch (mirror) {
            case NONE -> part;
            // XOR with one bit flips only that axis, e.g. LEFT_RIGHT turns 1 into 3.
            case LEFT_RIGHT -> part ^ 2;
            case FRONT_BACK -> part ^ 1;
        };
        return state.setValue(PART, mirrored);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Non-corner cells get no entity, matching origin() always resolving to part 0.
        return state.getValue(PART) == 0 ? new RouletteBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check guards the cast in the lambda; clients and non-corner cells get no
        // ticker.
        if (state.getValue(PART) != 0 || level.isClientSide() || type != RouletteMod.TABLE_ENTITY) return null;
        return (lvl, pos, st, blockEntity) -> RouletteBlockEntity.tick(lvl, pos, (RouletteBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding the croupier hand sends the click to CasinoSettings instead of the normal item
        // handling.
        if (stack.is(CroupierHandItem.ITEM)) {
            return CasinoSettings.interact(player, level, pos);
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A progress of 0 means mining never advances, so survival players cannot break it while
        // the settings forbid.
        if (player.isCreative() || CasinoSettings.breakable(player.level())) {
            return super.getDestroyProgress(state, player, level, pos);
        }
        // Incassable hors creatif tant que les reglages l'interdisent.
        return 0.0F;
    }

    @Override
    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos,
                                  Explosion explosion, BiConsumer<ItemStack, BlockPos> dropConsumer) {
        // When breaking is off, the explosion leaves the cell untouched and drops nothing.
        if (CasinoSettings.breakable(level)) {
            super.onExplosionHit(state, level, pos, explosion, dropConsumer);
        }
    }
}
