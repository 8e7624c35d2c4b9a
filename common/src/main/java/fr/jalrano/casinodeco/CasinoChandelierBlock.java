/*
 * Builds a hanging chandelier from eleven blocks of one type, told apart by PART: a 3 x 3 body
 * plus one or two chain links above its centre. The block the player places becomes the top link.
 * getStateForPlacement checks the ceiling and every target position, then setPlacedBy fills in the
 * body and any lower link around the centre that chainFor locates. Every placement or neighbour
 * change schedules a one-tick check, in which tick walks back to the centre with anchorOf; if
 * intactLength reports a broken or unsupported chandelier, removeParts clears it. Outline shapes
 * are built once into a static table, collision is empty, and flame effects go through the
 * FlameSink interface.
 */
package fr.jalrano.casinodeco;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Lustre de 3 x 3 blocs suspendu au plafond par une chaine d'un ou deux maillons.
 *
 * <p>{@link #PART} decoupe le modele en onze elements dont chacun a son boitier propre.
 */
public final class CasinoChandelierBlock extends Block {

    /** Position du bloc dans le lustre : de 0 a 8 pour le corps 3 x 3, puis les deux maillons. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 10);

    /** Le bloc central du corps. */
    public static final int ANCHOR = 4;

    /** Le corps entier tient en un 3 x 3. */
    public static final int BODY_PARTS = 9;

    /** Maillon de chaine intermediaire. */
    public static final int CHAIN_LOWER = 9;

    /** Maillon du haut, accroche au plafond. */
    public static final int CHAIN_UPPER = 10;

    /** Longueur maximale de la chaine. */
    public static final int MAX_CHAIN = 2;

    /**
     * A partir de cet espace libre sous le point de pose, la chaine a deux maillons.
     * En dessous elle n'en a qu'un.
     */
    public static final int ROOM_FOR_LONG_CHAIN = 6;

    /**
     * Outline shape per PART value, indexed 0 to 10 and filled once by the static block below;
     * getShape reads it directly, so the array length must cover the whole range of PART.
     */
    private static final VoxelShape[] SELECTION = new VoxelShape[11];

    /** Probabilite de fumee pour chaque flamme. */
    public static final float SMOKE_CHANCE = 0.30F;

    /** Probabilite de crepitement, comprise dans celle de la fumee. */
    public static final float CRACKLE_CHANCE = 0.06F;

    static {
        // Each part's shape is the union of its boxes, in the sixteenths-of-a-block units that box
        // takes; a part with no boxes keeps an empty outline.
        for (int part = 0; part < 11; part++) {
            VoxelShape shape = Shapes.empty();
            for (double[] b : DecorGeometry.CHANDELIER_BOXES[part]) {
                shape = Shapes.or(shape, box(b[0], b[1], b[2], b[3], b[4], b[5]));
            }
            SELECTION[part] = shape;
        }
    }

    public CasinoChandelierBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is the centre piece, but getStateForPlacement hands out the top link
        // instead, because the clicked position becomes the highest block.
        registerDefaultState(stateDefinition.any().setValue(PART, ANCHOR));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    // Geometrie ---------------------------------------------------------------

    /** Position du bloc {@code part} du corps, autour du centre. */
    public static BlockPos bodyPos(BlockPos anchor, int part) {
        // Column is part % 3 and row is part / 3, each shifted by one so the centre sits on the
        // anchor: part 0 lands at (-1, 0, -1), part 4 on the anchor, part 8 at (+1, 0, +1).
        return anchor.offset(part % 3 - 1, 0, part / 3 - 1);
    }

    /** Position du maillon {@code index} au-dessus du centre. */
    public static BlockPos chainPos(BlockPos anchor, int index) {
        // Index 1 is the block directly above the centre; with a two-link chain, index 2 holds the
        // top link.
        return anchor.above(index);
    }

    /** Partie du maillon a la position {@code index} pour une chaine de {@code length}. */
    public static int chainPart(int index, int length) {
        // Only the link at the top of the chain is the upper part: for length 2, index 1 gives
        // CHAIN_LOWER and index 2 gives CHAIN_UPPER; for length 1, index 1 is already CHAIN_UPPER.
        return index == length ? CHAIN_UPPER : CHAIN_LOWER;
    }

    /**
     * Longueur de chaine selon l'espace libre sous la position : deux maillons s'il y a au
     * moins {@link #ROOM_FOR_LONG_CHAIN} blocs sans collision, sinon un.
     */
    public static int chainFor(LevelReader level, BlockPos anchor) {
        // Counting starts at the anchor itself and moves down, stopping at six, at the build limit
        // or at the first loaded block with a collision shape; unloaded positions count as open.
        // Six open blocks give 2, so the centre sits two below; five or fewer give 1.
        int open = 0;
        BlockPos cursor = anchor;
        while (open < ROOM_FOR_LONG_CHAIN && !level.isOutsideBuildHeight(cursor)
                && (!level.hasChunkAt(cursor)
                    || level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty())) {
            open++;
            cursor = cursor.below();
        }
        return open >= ROOM_FOR_LONG_CHAIN ? MAX_CHAIN : 1;
    }

    /** Retrouve le bloc central depuis n'importe quelle partie, ou null si la chaine est detachee. */
    public static BlockPos anchorOf(LevelReader level, BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        if (part < BODY_PARTS) {
            // Inverse of bodyPos: part 2 sits at the centre plus (1, 0, -1), so this offset of
            // (-1, 0, 1) leads back to the centre.
            return pos.offset(1 - part % 3, 0, 1 - part / 3);
        }
        // Chain parts walk down at most two blocks, passing only through lower links. An unloaded
        // chunk, another block or any other part means the link no longer hangs from a body, and
        // null makes tick remove just this block and playerWillDestroy remove nothing else.
        BlockPos cursor = pos;
        for (int steps = 0; steps < MAX_CHAIN; steps++) {
            cursor = cursor.below();
            if (!level.hasChunkAt(cursor)) {
                return null;
            }
            BlockState below = level.getBlockState(cursor);
            if (!below.is(state.getBlock())) {
                return null;
            }
            if (below.getValue(PART) == ANCHOR) {
                return cursor;
            }
            if (below.getValue(PART) != CHAIN_LOWER) {
                return null;
            }
        }
        return null;
    }

    // Placement ---------------------------------------------------------------

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos anchor = context.getClickedPos();
        Level level = context.getLevel();
        // The block above the clicked position must hold up a hanging block from its centre, so
        // the top link starts against a ceiling.
        if (!Block.canSupportCenter(level, anchor.above(), Direction.DOWN)) {
            return null;
        }
        // The chandelier grows downward from the clicked position: that block is the top link, and
        // the centre hangs chain blocks below it.
        int chain = chainFor(level, anchor);
        BlockPos centre = anchor.below(chain);
        // Tous les blocs du lustre doivent etre remplacables.
        for (int part = 0; part < BODY_PARTS; part++) {
            if (!free(level, bodyPos(centre, part), context)) {
                return null;
            }
        }
        // Chain positions 1 to chain run from just above the centre up to the clicked position
        // itself.
        for (int index = 1; index <= chain; index++) {
            if (!free(level, chainPos(centre, index), context)) {
                return null;
            }
        }
        return defaultBlockState().setValue(PART, CHAIN_UPPER);
    }

    /** Vrai si la position est chargee, dans la bordure du monde et remplacable. */
    private boolean free(LevelReader level, BlockPos pos, BlockPlaceContext context) {
        // Unloaded positions are refused here, unlike in chainFor, where they count as open.
        return !level.isOutsideBuildHeight(pos)
                && level.hasChunkAt(pos)
                && level.getWorldBorder().isWithinBounds(pos)
                && level.getBlockState(pos).canBeReplaced(context);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity player, ItemStack stack) {
        // Only the server writes the other parts; clients receive them as ordinary block updates.
        if (level.isClientSide()) {
            return;
        }
        // The length is recomputed rather than passed along. The top link just placed at pos has
        // an empty collision shape, so it still counts as open, and with the world unchanged the
        // same centre is found as in getStateForPlacement.
        int chain = chainFor(level, pos);
        BlockPos centre = pos.below(chain);
        for (int part = 0; part < BODY_PARTS; part++) {
            level.setBlock(bodyPos(centre, part), state.setValue(PART, part), Block.UPDATE_ALL);
        }
        // Indexes stop below chain because the highest link is pos itself, already CHAIN_UPPER.
        for (int index = 1; index < chain; index++) {
            level.setBlock(chainPos(centre, index), state.setValue(PART, CHAIN_LOWER), Block.UPDATE_ALL);
        }
        // Le maillon du haut est le bloc pose lui-meme.
    }

    // Cassure -----------------------------------------------------------------

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
                           BlockState previous, boolean moving) {
        // A fresh block of this type schedules a check one tick later, after setPlacedBy has
        // written every part, so a half-built chandelier is not torn down. A state change within
        // this same block does not schedule one.
        if (!level.isClientSide() && !previous.is(this)) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level,
                                     ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbour,
                                     BlockState neighbourState, RandomSource random) {
        // Any neighbour change only schedules the integrity check and returns the state as is;
        // removing the other parts happens in tick, which has the server level.
        ticks.scheduleTick(pos, this, 1);
        return state;
    }

    /** Longueur de la chaine si le lustre est complet et accroche, sinon 0. */
    private int intactLength(LevelReader level, BlockPos anchor) {
        // Body parts in unloaded chunks are skipped and taken as present, but every loaded one
        // must be this block with the PART value its position expects.
        for (int part = 0; part < BODY_PARTS; part++) {
            BlockPos child = bodyPos(anchor, part);
            if (!level.hasChunkAt(child)) {
                continue;
            }
            BlockState state = level.getBlockState(child);
            if (!state.is(this) || state.getValue(PART) != part) {
                return 0;
            }
        }
        // Links are read upward from the centre: lower links may precede the upper one, which ends
        // the scan and fixes the length. Two lower links, a foreign block or an unloaded link give
        // 0.
        int length = 0;
        for (int index = 1; index <= MAX_CHAIN; index++) {
            BlockPos child = chainPos(anchor, index);
            if (!level.hasChunkAt(child)) {
                return 0;
            }
            BlockState state = level.getBlockState(child);
            if (!state.is(this)) {
                return 0;
            }
            if (state.getValue(PART) == CHAIN_UPPER) {
                length = index;
                break;
            }
            if (state.getValue(PART) != CHAIN_LOWER) {
                return 0;
            }
        }
        if (length == 0) {
            return 0;
        }
        // Le bloc au-dessus du maillon du haut doit le soutenir.
        BlockPos floor = chainPos(anchor, length + 1);
        // For a two-link chain this is the block three above the centre; a ceiling in an unloaded
        // chunk counts as supporting.
        return level.hasChunkAt(floor) && !Block.canSupportCenter(level, floor, Direction.DOWN) ? 0 : length;
    }

    /**
     * Removes every matching part around anchor except keep. Body positions that are unloaded or
     * hold something else are left alone, and with drop set only the centre is destroyed with
     * drops, so a whole chandelier yields loot once. Links are removed upward until the upper
     * link, an unloaded chunk or a foreign block.
     */
    private void removeParts(Level level, BlockPos anchor, BlockPos keep, boolean drop) {
        for (int part = 0; part < BODY_PARTS; part++) {
            BlockPos child = bodyPos(anchor, part);
            if (child.equals(keep) || !level.hasChunkAt(child)) {
                continue;
            }
            BlockState state = level.getBlockState(child);
            if (state.is(this) && state.getValue(PART) == part) {
                if (part == ANCHOR && drop) {
                    level.destroyBlock(child, true);
                } else {
                    level.removeBlock(child, false);
                }
            }
        }
        for (int index = 1; index <= MAX_CHAIN; index++) {
            BlockPos child = chainPos(anchor, index);
            if (!level.hasChunkAt(child)) {
                return;
            }
            BlockState state = level.getBlockState(child);
            // A value below CHAIN_LOWER is a body part, so this column no longer belongs to the
            // chain.
            if (!state.is(this) || state.getValue(PART) < CHAIN_LOWER) {
                return;
            }
            boolean upper = state.getValue(PART) == CHAIN_UPPER;
            // keep is the block the player is breaking; the game removes that one itself.
            if (!child.equals(keep)) {
                level.removeBlock(child, false);
            }
            if (upper) {
                return;
            }
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Any part may run this: body parts always get a centre position from their own offsets,
        // while a link with no body below gets null and removes only itself.
        BlockPos anchor = anchorOf(level, pos, state);
        if (anchor == null) {
            level.removeBlock(pos, false);
            return;
        }
        // Lustre incomplet ou decroche : tout tombe.
        if (intactLength(level, anchor) == 0) {
            removeParts(level, anchor, null, true);
        }
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState playerWillDestroy(
            Level level, BlockPos pos, BlockState state, Player player) {
        // The other parts vanish without drops, so breaking any part gives only the loot of the
        // broken block.
        if (!level.isClientSide()) {
            BlockPos anchor = anchorOf(level, pos, state);
            if (anchor != null) {
                removeParts(level, anchor, pos, false);
            }
        }
        // Le butin est calcule comme pour le bloc central.
        return super.playerWillDestroy(level, pos, state, player).setValue(PART, ANCHOR);
    }

    // Forme -------------------------------------------------------------------

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SELECTION[state.getValue(PART)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With no collision, entities pass through every part, and chainFor treats existing
        // chandelier blocks as open space.
        return Shapes.empty();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        int part = state.getValue(PART);
        // Chain links sit on the centre's column, so only body parts change index.
        if (part >= BODY_PARTS) {
            return state;
        }
        // x and z are the column and row, from 0 to 2. A quarter turn clockwise sends (x, z) to (2
        // - z, x): part 0 in the north-west corner becomes part 2, and part 1 becomes part 5.
        int x = part % 3;
        int z = part / 3;
        return switch (rotation) {
            case NONE -> state;
            case CLOCKWISE_90 -> state.setValue(PART, 2 - z + 3 * x);
            // A half turn reverses both axes: part 0 becomes part 8.
            case CLOCKWISE_180 -> state.setValue(PART, (2 - z) * 3 + (2 - x));
            // Sends (x, z) to (z, 2 - x): part 0 becomes part 6.
            case COUNTERCLOCKWISE_90 -> state.setValue(PART, (2 - x) * 3 + z);
        };
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        int part = state.getValue(PART);
        if (part >= BODY_PARTS) {
            return state;
        }
        // LEFT_RIGHT reverses the row, so part 1 becomes part 7; FRONT_BACK reverses the column,
        // so part 3 becomes part 5.
        int x = part % 3;
        int z = part / 3;
        return switch (mirror) {
            case NONE -> state;
            case LEFT_RIGHT -> state.setValue(PART, (2 - z) * 3 + x);
            case FRONT_BACK -> state.setValue(PART, z * 3 + (2 - x));
        };
    }

    // Feu ---------------------------------------------------------------------

    /**
     * Ce que le feu demande a l'ecran. Le lustre garde la decision, l'interface
     * fabrique l'effet.
     */
    public interface FlameSink {
        void smoke(double x, double y, double z);

        void flame(double x, double y, double z);

        /**
         * Volume and pitch are already chosen by animate; the sink only plays them.
         */
        void crackle(double x, double y, double z, float volume, float pitch);
    }

    /** Une flamme par point du bloc {@code part}, avec parfois fumee et crepitement. */
    public static void animate(int part, BlockPos pos, RandomSource random, FlameSink sink) {
        // Flame points are in sixteenths of a block, so a point at 8 on each axis lands in the
        // middle of pos.
        for (double[] point : DecorGeometry.CHANDELIER_FLAMES[part]) {
            double x = pos.getX() + point[0] / 16.0;
            double y = pos.getY() + point[1] / 16.0;
            double z = pos.getZ() + point[2] / 16.0;
            // One draw decides both extras: below 0.06 gives smoke and a crackle, below 0.30 smoke
            // only, so the crackle never comes without smoke. Volume then ranges from 1 to 2 and
            // pitch from 0.3 to 1.0.
            float jitter = random.nextFloat();
            if (jitter < SMOKE_CHANCE) {
                sink.smoke(x, y, z);
                if (jitter < CRACKLE_CHANCE) {
                    sink.crackle(x, y, z, 1.0F + random.nextFloat(), random.nextFloat() * 0.7F + 0.3F);
                }
            }
            // The flame itself is emitted for every point, whatever the draw.
            sink.flame(x, y, z);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // On the client, the sink turns each request into a particle or a local sound at the
        // point, with zero velocity for particles.
        animate(state.getValue(PART), pos, random, new FlameSink() {
            @Override
            public void smoke(double x, double y, double z) {
                level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, 0.0, 0.0);
            }

            @Override
            public void flame(double x, double y, double z) {
                level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0.0, 0.0, 0.0);
            }

            @Override
            public void crackle(double x, double y, double z, float volume, float pitch) {
                // The final false plays the sound without a distance delay.
                level.playLocalSound(x, y, z, SoundEvents.CANDLE_AMBIENT, SoundSource.BLOCKS, volume, pitch, false);
            }
        });
    }
}
