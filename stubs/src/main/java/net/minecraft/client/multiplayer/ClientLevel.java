// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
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
