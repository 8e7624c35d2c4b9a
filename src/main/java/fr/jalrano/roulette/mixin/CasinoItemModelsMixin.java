package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.compat.client.CasinoItemModels;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Swaps in our baked model when a casino item is rendered, in every display
 * context except on the ground.
 *
 * @see fr.jalrano.roulette.compat.client.CasinoItemModels
 */
@Mixin(class_918.class)
public abstract class CasinoItemModelsMixin {

    /**
     * Returns the baked model from {@link CasinoItemModels} when there is one,
     * otherwise the model the renderer was given.
     */
    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true)
    private class_1087 minevegas$displayModel(class_1087 model, class_1799 stack, class_811 displaySpace,
            boolean leftHand, class_4587 poseStack, class_4597 buffers, int combinedLight,
            int combinedOverlay, class_1087 defaultBlockModel) {
        if (displaySpace == class_811.field_4318) return model;   // ground items keep their model
        // A null result means there is no baked model for this stack, so the renderer's own model
        // is kept. The model manager comes from the client instance each call.
        class_1087 baked = CasinoItemModels.baked(class_310.method_1551().method_1554(), stack);
        return baked == null ? model : baked;
    }
}
