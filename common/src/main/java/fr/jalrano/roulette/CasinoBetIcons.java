package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix3fc;

/**
 * How bettable items are drawn as icons: as their flat sprite where the model allows it
 * ({@link #flatIcon}), otherwise through the item's own render.
 */
public final class CasinoBetIcons {
    /** Scale applied along z to keep the render in front of the panel. */
    private static final float DEPTH = 0.125F;

    /** Models whose depth is at most this share of their widest footprint count as flat. */
    private static final double FLAT_SHARE = 0.1;

    private CasinoBetIcons() {}

    /** A render state that remembers its layers, so {@link #plain()} can inspect their tints. */
    public static final class Stake extends ItemStackRenderState {
        private final List<LayerRenderState> layers = new ArrayList<>();

        @Override
        public LayerRenderState newLayer() {
            LayerRenderState layer = super.newLayer();
            layers.add(layer);
            return layer;
        }

        @Override
        public void clear() {
            super.clear();
            // Without this, a reused state would keep layers from the previous stack and fail
            // plain().
            layers.clear();
        }

        /** True for a single layer without any tint. */
        boolean plain() {
            if (layers.size() != 1) {
                return false;
            }
            IntList tints = layers.get(0).tintLayers();
            for (int i = 0; i < tints.size(); i++) {
                // Here -1 counts as untinted; an empty tint list is plain.
                if (tints.getInt(i) != -1) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The item's particle sprite to draw flat, or null when the stack keeps its render: a missing
     * texture, a tinted or layered stake, or a model deeper than {@link #FLAT_SHARE} of its
     * footprint. Blocks {@linkplain #drawnByFace drawn by face} always draw flat.
     */
    public static TextureAtlasSprite flatIcon(ItemStack stack, ItemStackRenderState render,
            RandomSource random) {
        Material.Baked material = render.pickParticleMaterial(random);
        if (material == null) {
            return null;
        }
        TextureAtlasSprite texture = material.sprite();
        if (MissingTextureAtlasSprite.getLocation().equals(texture.contents().name())) {
            return null;
        }
        // Only a Stake records its layers; any other render state skips this check.
        if (render instanceof Stake stake && !stake.plain()) {
            return null;
        }
        // Full blocks are as deep as they are wide, so they would always fail the depth test
        // below.
        if (drawnByFace(stack)) {
            return texture;
        }
        AABB bounds = render.getModelBoundingBox();
        // Compares depth to the wider of x and y: a 1×1×0.0625 box draws flat (0.0625 ≤ 0.1), a
        // 1×1×0.5 box keeps its render.
        return bounds.getZsize() <= FLAT_SHARE * Math.max(bounds.getXsize(), bounds.getYsize())
                ? texture
                : null;
    }

    /**
     * Whether {@code stack} is a block item of a full, untinted block without a block entity.
     * A lookup that throws counts as no.
     */
    public static boolean drawnByFace(ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem blockItem)
                || blockItem.getBlock() instanceof EntityBlock) {
            return false;
        }
        BlockState state = blockItem.getBlock().defaultBlockState();
        try {
            // The shape is taken without a world, so a block whose shape reads its surroundings
            // may throw.
            return Block.isShapeFullBlock(state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO))
                    && Minecraft.getInstance().getBlockColors().getTintSources(state).isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Replaces the pose's normal matrix with a fixed one, lighting the render fully. */
    public static void fullLight(PoseStack poseStack) {
        // Overwrites rather than multiplies, so any rotation already applied to normals is dropped
        // for what is drawn next.
        poseStack.last().normal().set(FULL_LIGHT);
    }

    /** Flattens the pose along z by {@link #DEPTH}. */
    public static void inFrontOfPanel(PoseStack poseStack) {
        poseStack.last().pose().scale(1.0F, 1.0F, DEPTH);
    }

    /**
     * JOML's constructor takes columns, so the last three values form the third column; this
     * constant is shared and must not be modified.
     */
    private static final Matrix3fc FULL_LIGHT = new Matrix3f(
            1, 0, 0,
            0, 1, 0,
            20, 100, -70);
}
