// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Host: F17 for block entities. Each renderer is created once from its registered provider; each block entity
 * keeps one render state; every frame extracts then submits into a recording {@link SubmitNodeCollector}, with
 * the pose stack at the block's min corner in world coordinates.
 */
public class LevelRenderer {
    /** The camera used for culling, extraction ({@code camera.pos}) and submission. */
    public final CameraRenderState camera = new CameraRenderState();
    /** Stands in for the view frustum: null sees everything; else a box must meet it (unless off-screen rendering). */
    public AABB visibleArea;
    private final BlockEntityRendererProvider.Context context;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<BlockEntity, BlockEntityRenderState> states = new WeakHashMap<>();

    /** Uses {@code Minecraft.getInstance().font} and a new {@link ItemModelResolver}. */
    public LevelRenderer() {
        this(new BlockEntityRendererProvider.Context(new ItemModelResolver(), Minecraft.getInstance().font));
    }

    public LevelRenderer(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    /** One frame of every block entity of the level's loaded chunks that has a renderer and is in view distance. */
    public SubmitNodeCollector renderBlockEntities(Level level, float partialTick) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (LevelChunk chunk : level.getLoadedChunks())
            for (BlockEntity be : chunk.getBlockEntities().values()) renderBlockEntity(be, partialTick, collector);
        return collector;
    }

    /** One frame of one block entity; false when it has no renderer, is removed or is culled. */
    public boolean renderBlockEntity(BlockEntity blockEntity, float partialTick, SubmitNodeCollector collector) {
        BlockEntityRenderer<?, ?> renderer = renderer(blockEntity.getType());
        if (renderer == null || blockEntity.isRemoved()) return false;
        return draw(renderer, blockEntity, partialTick, collector);
    }

    /** The renderer of a type (created on first use), or null when none is registered. */
    public BlockEntityRenderer<?, ?> renderer(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?, ?> provider = BlockEntityRenderers.get(type);
        return provider == null ? null : renderers.computeIfAbsent(type, t -> provider.create(context));
    }

    /** The render state last extracted for a block entity, or null. */
    public BlockEntityRenderState state(BlockEntity blockEntity) {
        return states.get(blockEntity);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity, S extends BlockEntityRenderState> boolean draw(BlockEntityRenderer<T, S> renderer,
            BlockEntity blockEntity, float partialTick, SubmitNodeCollector collector) {
        T be = (T) blockEntity;
        BlockPos pos = be.getBlockPos();
        if (Vec3.atCenterOf(pos).distanceTo(camera.pos) >= renderer.getViewDistance()) return false;
        if (visibleArea != null && !renderer.shouldRenderOffScreen()
                && !renderer.getRenderBoundingBox(be).intersects(visibleArea)) return false;
        S state = (S) states.computeIfAbsent(be, b -> renderer.createRenderState());
        renderer.extractRenderState(be, state, partialTick, camera.pos, null);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
        renderer.submit(state, poseStack, collector, camera);
        return true;
    }
}
