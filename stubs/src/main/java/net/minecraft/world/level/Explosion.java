// Stand-in for Minecraft's net.minecraft.world.level.Explosion.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Host: an explosion's centre, radius and source (may be null). */
public record Explosion(Level level, Entity source, Vec3 center, float radius) {
}
