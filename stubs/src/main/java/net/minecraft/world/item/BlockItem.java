// Stand-in for Minecraft's net.minecraft.world.item.BlockItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** F1: place the block the context points at. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        if (!place.canPlace())
            return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(place);
        // Unlike the real item, this ignores entities overlapping the placed block.
        if (state == null || !state.canSurvive(place.getLevel(), place.getClickedPos()) || !placeBlock(place, state))
            return InteractionResult.FAIL;
        Level level = place.getLevel();
        BlockPos pos = place.getClickedPos();
        Player player = place.getPlayer();
        ItemStack stack = place.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock()))
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        if (player == null || !player.hasInfiniteMaterials())
            stack.shrink(1);
        // No sound or game event here, unlike the real item.
        return InteractionResult.SUCCESS;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE);
    }
}
