// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

/**
 * Holds no sounds, unlike Minecraft's.
 */
public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType LANTERN = new SoundType();

    private SoundType() {
    }
}
