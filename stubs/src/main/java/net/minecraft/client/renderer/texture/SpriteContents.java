// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** The image behind a sprite; only its name is kept. */
public record SpriteContents(Identifier name) {
}
