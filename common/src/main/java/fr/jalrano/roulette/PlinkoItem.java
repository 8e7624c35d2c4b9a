/*
 * Before the normal block placement runs, resets every other cell of the multi-cell structure. The
 * origin is derived from the clicked position and the placed state, then each part position is
 * written as water or air. Only after that does the inherited placement put the block at the
 * clicked cell.
 */
package fr.jalrano.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Clears the block's other eight cells, leaving water where there was water, before placing it. */
public final class PlinkoItem extends BlockItem {
	public PlinkoItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	protected boolean placeBlock(BlockPlaceContext context, BlockState placed) {
		Level level = context.getLevel();
		BlockPos hit = context.getClickedPos(), origin = PlinkoBlock.originOf(hit, placed);
		Direction facing = placed.getValue(PlinkoBlock.FACING);
		for (int index = 0; index < PlinkoBlock.PARTS; index++) {
			BlockPos place = PlinkoBlock.partPos(origin, facing, index);
			// The clicked cell is left alone because the inherited placement writes the block
			// there.
			if (place.equals(hit)) continue;
			// Cells holding water get a default water block rather than air.
			level.setBlock(place, level.isWaterAt(place) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(),
					Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE);
		}
		return super.placeBlock(context, placed);
	}
}
