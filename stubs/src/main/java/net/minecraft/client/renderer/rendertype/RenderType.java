// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** How geometry is drawn: a kind ("entity_cutout", "entity_translucent", "text") and its texture. */
public record RenderType(String name, Identifier texture) {
}
