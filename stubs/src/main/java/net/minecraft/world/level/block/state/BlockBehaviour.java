// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block; BlockState calls into it. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Host. */
    public Properties properties() {
        return properties;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation,
            boolean movedByPiston) {
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(state.getBlock().asItem()));
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.PASS_TO_DEFAULT_BLOCK_ACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** Hand mining: 1 / (30 * destroy time) per tick; instant at destroy time 0, never below 0. */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The player's dig speed and whether the block needs a tool are ignored; Minecraft divides
        // the player's destroy speed by the destroy time and by 30, or by 100 when the held tool
        // cannot harvest it. With strength 2 this gives 1 / 2 / 30 = 1/60 per tick, so the block
        // breaks after 60 ticks.
        float time = properties.destroyTime;
        return time < 0 ? 0 : time == 0 ? 1 : 1 / time / 30;
    }

    /** Feeds the block's loot to {@code drops} and removes the block. */
    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion,
            BiConsumer<ItemStack, BlockPos> drops) {
        if (state.isAir())
            return;
        // The explosion's settings are not consulted here and the block's wasExploded is not
        // called afterwards, as they are in Minecraft.
        LootTable.drops(state).forEach(drop -> drops.accept(drop, pos));
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.shape;
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    public static class Properties {
        private ResourceKey<Block> id;
        private float destroyTime;
        private boolean replaceable;
        private boolean hasCollision = true;
        private boolean canOcclude = true;
        private VoxelShape shape = Shapes.block();
        private ToIntFunction<BlockState> lightEmission = state -> 0;
        private PushReaction pushReaction = PushReaction.NORMAL;

        /** Host: fresh default properties. */
        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's properties (its id is not copied). */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties, copy = new Properties();
            copy.destroyTime = from.destroyTime;
            copy.replaceable = from.replaceable;
            copy.hasCollision = from.hasCollision;
            copy.canOcclude = from.canOcclude;
            copy.shape = from.shape;
            copy.lightEmission = from.lightEmission;
            copy.pushReaction = from.pushReaction;
            return copy;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float strength) {
            destroyTime = strength;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            pushReaction = reaction;
            return this;
        }

        public Properties sound(SoundType sound) {
            // The sound type is discarded here; Minecraft stores it for the block's break, step
            // and place sounds.
            return this;
        }

        public Properties forceSolidOn() {
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            lightEmission = emission;
            return this;
        }

        /** Host: other blocks may be placed over it (air, water). */
        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        /** Host: no collision and no outline (air, water). */
        public Properties noCollision() {
            // Here the outline shape also becomes empty and occlusion stays on; Minecraft's
            // noCollision only clears collision and turns occlusion off, leaving the full-block
            // outline.
            hasCollision = false;
            shape = Shapes.empty();
            return this;
        }

        /** Host. */
        public ResourceKey<Block> id() {
            return id;
        }

        /** Host. */
        public boolean isReplaceable() {
            return replaceable;
        }

        /** Host. */
        public int lightEmission(BlockState state) {
            return lightEmission.applyAsInt(state);
        }

        /** Host. */
        public PushReaction getPushReaction() {
            return pushReaction;
        }
    }
}
