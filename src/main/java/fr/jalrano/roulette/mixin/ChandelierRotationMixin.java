/*
 * Replaces the element rotation parser for model elements whose JSON sets the boolean
 * "minevegas_chandelier" to true. For those, the angle is checked only to be finite and within
 * -180 to 180 degrees, and the result is built from the shadowed origin and axis readers. Elements
 * without the flag fall through to the normal method.
 */
package fr.jalrano.roulette.mixin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.class_2350;
import net.minecraft.class_3518;
import net.minecraft.class_789;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Parses the rotation of model elements flagged {@code minevegas_chandelier}, which may
 * take any finite angle between -180 and 180 degrees.
 */
@Mixin(targets = "net.minecraft.client.renderer.block.model.BlockElement$Deserializer")
public abstract class ChandelierRotationMixin {

    /**
     * The body never runs, because Mixin binds this call to the deserializer's own vector reader.
     */
    @Shadow
    private Vector3f method_3409(JsonObject json, String key) { throw new AssertionError(); }

    @Shadow
    private class_2350.class_2351 method_3411(JsonObject json) { throw new AssertionError(); }

    /**
     * The handler is injected at the head and is cancellable, so setting a return value skips the
     * original getRotation body.
     */
    @Inject(method = "getRotation", at = @At("HEAD"), cancellable = true)
    private void minevegas$rotation(JsonObject element, CallbackInfoReturnable<class_789> reply) {
        // Elements without the flag go through the normal parser.
        if (!class_3518.method_15258(element, "minevegas_chandelier", false)) return;

        JsonObject rotation = class_3518.method_15296(element, "rotation");
        float angle = class_3518.method_15259(rotation, "angle");
        // The bounds are inclusive: 180 and -180 pass, while 190 or NaN throws.
        if (!Float.isFinite(angle) || angle < -180.0f || angle > 180.0f) {
            throw new JsonParseException("Invalid chandelier rotation " + angle);
        }
        // The origin is given in model pixels and scaled by 1/16, so 8 becomes 0.5. A missing
        // "rescale" key means false.
        reply.setReturnValue(new class_789(
                method_3409(rotation, "origin").mul(0.0625f),
                method_3411(rotation),
                angle,
                class_3518.method_15258(rotation, "rescale", false)));
    }
}
