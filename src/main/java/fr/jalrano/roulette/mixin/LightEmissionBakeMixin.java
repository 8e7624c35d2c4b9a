/*
 * After each face is baked, reads the level that LightEmissionElementMixin stored on the element.
 * When that level is positive and the sprite is one of ours, the baked quad and the level are
 * handed to CasinoLightEmission.bake.
 */
package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.compat.client.CasinoLightEmission;

import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_3665;
import net.minecraft.class_777;
import net.minecraft.class_783;
import net.minecraft.class_785;
import net.minecraft.class_793;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies an element's light emission level to each quad baked from one of our sprites,
 * read through the {@link CasinoLightEmission.Element} interface.
 */
@Mixin(class_793.class)
public abstract class LightEmissionBakeMixin {

    /**
     * At RETURN the baked quad is already in the callback, so it is changed in place rather than
     * replaced.
     */
    @Inject(method = "bakeFace", at = @At("RETURN"))
    private static void minevegas$lightEmission(class_785 element, class_783 face,
            class_1058 sprite, class_2350 direction, class_3665 rotation,
            CallbackInfoReturnable<class_777> reply) {
        // The cast through Object compiles because the element mixin adds the Element interface at
        // runtime. An unset level stays 0, so such elements are skipped.
        int level = ((CasinoLightEmission.Element) (Object) element).minevegas$lightEmission();
        if (level > 0 && CasinoLightEmission.ours(sprite)) CasinoLightEmission.bake(reply.getReturnValue(), level);
    }
}
