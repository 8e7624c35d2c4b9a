// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.HostHooks;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

/** The player's game mode and its block actions: use on a block (F2), use in the air (F14), mining (F3). */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;
    private BlockPos destroyPos;
    private float destroyProgress;

    /** Host. */
    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType type) {
        boolean changed = type != gameType;
        gameType = type;
        return changed;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /** F2 for one hand: the block with the item, then without (main hand), then the item on the block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (gameType == GameType.SPECTATOR)
            return InteractionResult.PASS;
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bothEmpty = player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty();
        if (!player.isSecondaryUseActive() || bothEmpty) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction())
                return result;
            if (result == InteractionResult.PASS_TO_DEFAULT_BLOCK_ACTION && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction())
                    return result;
            }
        }
        if (stack.isEmpty())
            return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    /** F14 server part: the loader's hook, then the item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameType == GameType.SPECTATOR)
            return InteractionResult.PASS;
        InteractionResult hooked = HostHooks.get().useItem(player, level, hand);
        if (hooked != InteractionResult.PASS)
            return hooked;
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(level, player, hand);
    }

    /** Host: starts mining; creative (or a first tick reaching 1) breaks at once. */
    public void startDestroyBlock(BlockPos pos) {
        destroyPos = null;
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir())
            return;
        destroyProgress = isCreative() ? 1 : state.getDestroyProgress(player, player.level(), pos);
        if (destroyProgress >= 1)
            destroyBlock(pos);
        else
            destroyPos = pos.immutable();
    }

    /** Host: the player lets go. */
    public void abortDestroyBlock() {
        destroyPos = null;
    }

    /** Host: the block being mined, or null. */
    public BlockPos getDestroyPos() {
        return destroyPos;
    }

    /** Adds one tick of mining progress. */
    public void tick() {
        if (destroyPos == null)
            return;
        BlockState state = player.level().getBlockState(destroyPos);
        if (state.isAir()) {
            destroyPos = null;
            return;
        }
        destroyProgress += state.getDestroyProgress(player, player.level(), destroyPos);
        if (destroyProgress >= 1) {
            BlockPos pos = destroyPos;
            destroyPos = null;
            destroyBlock(pos);
        }
    }

    /** F3 steps 2-5: the held item may refuse; playerWillDestroy; removal; the drop unless creative. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        ItemStack held = player.getMainHandItem();
        if (state.isAir() || !held.getItem().canDestroyBlock(held, state, level, pos, player))
            return false;
        BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean changed = level.removeBlock(pos, false);
        if (changed && !isCreative())
            LootTable.drops(removed).forEach(stack -> Block.popResource(level, pos, stack));
        return changed;
    }
}
