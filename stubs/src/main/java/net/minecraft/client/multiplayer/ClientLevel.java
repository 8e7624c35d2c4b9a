// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The client's copy of a dimension: setBlock only stores states and adds or removes block entities (clearRemoved /
 * setRemoved); the game time mirrors the server's. Particles are recorded.
 */
public class ClientLevel extends Level {
    private static final int MAX_PARTICLES = 256;
    private final List<Particle> particles = new ArrayList<>();

    /** Host. */
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        if (particles.size() == MAX_PARTICLES)
            particles.removeFirst();
        particles.add(new Particle(particle, new Vec3(x, y, z)));
    }

    /** Each client tick: the blocks at 667 random spots within 16 and within 32 blocks of the player show their effects. */
    public void animateTick(int x, int y, int z) {
        for (int i = 0; i < 667; i++)
            for (int radius : new int[] {16, 32}) {
                BlockPos pos = new BlockPos(x + getRandom().nextInt(radius) - getRandom().nextInt(radius),
                        y + getRandom().nextInt(radius) - getRandom().nextInt(radius), z + getRandom().nextInt(radius) - getRandom().nextInt(radius));
                if (hasChunkAt(pos)) {
                    BlockState state = getBlockState(pos);
                    state.getBlock().animateTick(state, this, pos, getRandom());
                }
            }
    }

    /** Host: the last particles added (at most 256), oldest first. */
    public List<Particle> getParticles() {
        return particles;
    }

    /** Host: drops every chunk (their block entities are marked removed). */
    public void clear() {
        for (var chunk : getLoadedChunks())
            removeChunk(chunk.getPos().x(), chunk.getPos().z());
    }

    /** Host. */
    public record Particle(ParticleOptions options, Vec3 position) {
    }
}
