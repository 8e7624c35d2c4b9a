// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Which blocks are tinted (by tint index); none unless a test registers one. */
public class BlockColors {
    private final Map<Block, List<Integer>> tints = new HashMap<>();

    /** The tint indexes of the block; empty for an untinted block. */
    public List<Integer> getTintSources(BlockState state) {
        return tints.getOrDefault(state.getBlock(), List.of());
    }

    /** Host. */
    public void register(Block block, Integer... tintIndexes) {
        tints.put(block, List.of(tintIndexes));
    }
}
