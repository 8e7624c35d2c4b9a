// Stand-in for Minecraft's net.minecraft.core.SectionPos.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
