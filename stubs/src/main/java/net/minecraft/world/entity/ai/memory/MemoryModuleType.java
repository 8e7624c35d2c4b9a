// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<BlockPos> HOME = new MemoryModuleType<>("home");
    public static final MemoryModuleType<BlockPos> JOB_SITE = new MemoryModuleType<>("job_site");
    public static final MemoryModuleType<BlockPos> POTENTIAL_JOB_SITE = new MemoryModuleType<>("potential_job_site");
    public static final MemoryModuleType<BlockPos> MEETING_POINT = new MemoryModuleType<>("meeting_point");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Minecraft takes this from its registry key; here the prefix is fixed.
        return "minecraft:" + name;
    }
}
