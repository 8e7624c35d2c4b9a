// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** A resolved item model, filled by {@link ItemModelResolver}; empty until then. */
public class ItemStackRenderState {
    private static final AABB NO_BOX = new AABB(0, 0, 0, 0, 0, 0);

    private final List<LayerRenderState> layers = new ArrayList<>();
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext displayContext;
    TextureAtlasSprite particle;
    AABB bounds = NO_BOX;

    public ItemStackRenderState() {
    }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public void clear() {
        layers.clear();
        stack = ItemStack.EMPTY;
        displayContext = null;
        particle = null;
        bounds = NO_BOX;
    }

    /** Host: true until a non-empty stack was resolved into it. */
    public boolean isEmpty() {
        return layers.isEmpty();
    }

    /** Host: a copy of the stack resolved into it (EMPTY when empty). */
    public ItemStack stack() {
        return stack;
    }

    /** Host: the display context it was resolved for. */
    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    public Material.Baked pickParticleMaterial(RandomSource random) {
        if (particle == null) return null;
        return new Material.Baked(new Material(particle.atlasLocation(), particle.contents().name()), particle);
    }

    public AABB getModelBoundingBox() {
        return bounds;
    }

    /** Records the item draw on the collector (nothing when empty). */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outline) {
        if (!isEmpty()) collector.submitItem(poseStack, this, light, overlay);
    }

    public static class LayerRenderState {
        private final IntList tintLayers = new IntArrayList();

        public IntList tintLayers() {
            return tintLayers;
        }
    }
}
