// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** A texture in an atlas. */
public record Material(Identifier atlasLocation, Identifier texture) {
    /** A material resolved to its sprite. */
    public record Baked(Material material, TextureAtlasSprite sprite) {
    }
}
