// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the stand-in never draws entities. */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
