/*
 * Gives casino block entity renderers a bounding-box method and a default render-state extraction.
 * Extraction first runs the standard BlockEntityRenderer extraction, then hands the block entity,
 * state and camera position to CasinoMachineNames.extract.
 */
package fr.jalrano.roulette;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Common culling contract for casino block entity renderers, which also extract machine names. */
public interface CasinoBlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> extends BlockEntityRenderer<T, S> {
    AABB getRenderBoundingBox(T blockEntity);

    @Override
    default void extractRenderState(T blockEntity, S state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPos, crumblingOverlay);
        // Only states that implement CasinoNamedRenderState receive machine names; others get the
        // standard extraction alone.
        if (state instanceof CasinoNamedRenderState named) {
            CasinoMachineNames.extract(blockEntity, named, cameraPos);
        }
    }
}
