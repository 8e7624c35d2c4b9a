// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One canonical state of a block: equal values are the same instance. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Host: built by the block's StateDefinition only. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /** Host. */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Host: the property values, in the block's order. */
    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null)
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null)
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        if (old.equals(value))
            return this;
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.getStateDefinition().byValues(changed);
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return block.canBeReplaced(this, context);
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    /** Whether the collision shape covers the whole face on that side of the block. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Only a single box that spans the whole face counts here, so a face covered by several
        // boxes together is not sturdy in this stub, whereas Minecraft tests the block's support
        // shape as a whole.
        return covers(getCollisionShape(level, pos), face, 0, 1);
    }

    /** Host: whether the shape touches the face plane of {@code face} over the square [from,to] of that face. */
    public static boolean covers(VoxelShape shape, Direction face, double from, double to) {
        for (AABB box : shape.toAabbs()) {
            boolean touches = switch (face) {
                case DOWN -> box.minY <= 0;
                case UP -> box.maxY >= 1;
                case NORTH -> box.minZ <= 0;
                case SOUTH -> box.maxZ >= 1;
                case WEST -> box.minX <= 0;
                case EAST -> box.maxX >= 1;
            };
            boolean spans = switch (face.getAxis()) {
                case X -> box.minY <= from && box.maxY >= to && box.minZ <= from && box.maxZ >= to;
                case Y -> box.minX <= from && box.maxX >= to && box.minZ <= from && box.maxZ >= to;
                case Z -> box.minX <= from && box.maxX >= to && box.minY <= from && box.maxY >= to;
            };
            if (touches && spans)
                return true;
        }
        return false;
    }

    public int getLightEmission() {
        return block.properties().lightEmission(this);
    }

    public BlockState rotate(Rotation rotation) {
        return block.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return block.mirror(this, mirror);
    }

    // Host: the flows' entry points into the block.

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) {
        block.onPlace(this, level, pos, old, moved);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean moved) {
        block.affectNeighborsAfterRemoval(this, level, pos, moved);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, boolean moved) {
        block.neighborChanged(this, level, pos, neighbor, null, moved);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return block.updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.tick(this, level, pos, random);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        return block.getDestroyProgress(this, player, level, pos);
    }

    public void onExplosionHit(ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> drops) {
        block.onExplosionHit(this, level, pos, explosion, drops);
    }

    /** Host: "ns:path[name=value,...]", properties sorted by name. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
        if (!values.isEmpty()) {
            Map<String, String> sorted = new TreeMap<>();
            values.forEach((property, value) -> sorted.put(property.getName(), name(property, value)));
            text.append(sorted.toString().replace('{', '[').replace('}', ']').replace(", ", ","));
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /** Host: the state written by {@link #toString}; unknown blocks read as air, unknown values keep the default. */
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        Identifier id = Identifier.parse(bracket < 0 ? text : text.substring(0, bracket));
        BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        if (bracket >= 0)
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=", 2);
                Property<?> property = state.block.getStateDefinition().getProperty(parts[0]);
                if (property != null && parts.length == 2)
                    state = with(state, property, parts[1]);
            }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }
}
