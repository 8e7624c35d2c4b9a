// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A named region of a texture atlas. */
public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    /** Host: a sprite covering {@code u0..u1} x {@code v0..v1} of its atlas. */
    public TextureAtlasSprite(Identifier atlasLocation, Identifier name, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.contents = new SpriteContents(name);
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + contents.name() + " in " + atlasLocation + "]";
    }
}
