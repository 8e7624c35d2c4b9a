// Stand-in for Minecraft's net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.border.WorldBorder;

public interface LevelReader extends BlockGetter {
    boolean hasChunkAt(BlockPos pos);

    boolean isOutsideBuildHeight(BlockPos pos);

    WorldBorder getWorldBorder();
}
