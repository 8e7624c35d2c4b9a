// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the camera is and how it is turned. */
public class CameraRenderState {
    /** Host: the camera position in world coordinates. */
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
}
