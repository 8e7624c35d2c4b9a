/*
 * The override does its clearing before super.placeBlock, so both cells are already reset when the
 * machine is set. Because the context is a BlockPlaceContext, the clicked position is the cell the
 * machine goes into.
 */
package fr.jalrano.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Clears the two cells above the machine, leaving water where there was water, before placing it. */
public final class SlotMachineItem extends BlockItem {
    public SlotMachineItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState placed) {
        Level level = context.getLevel();
        BlockPos hit = context.getClickedPos();
        for (int offset = 1; offset <= 2; offset++) {
            BlockPos place = hit.above(offset);
            // Any cell holding water, including a waterlogged block, becomes a plain water source.
            // Any other block there is overwritten with air, and setBlock gives no drops.
            level.setBlock(place, level.isWaterAt(place) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE);
        }
        return super.placeBlock(context, placed);
    }
}
