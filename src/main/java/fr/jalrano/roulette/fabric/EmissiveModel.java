package fr.jalrano.roulette.fabric;

import fr.jalrano.roulette.compat.client.CasinoLightEmission;

import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.minecraft.class_1087;
import net.minecraft.class_2960;

/** Forwards to one of our models whose quads glow. */
final class EmissiveModel extends ForwardingBakedModel {
    /**
     * Sets the protected field of ForwardingBakedModel that every forwarded call reads.
     */
    private EmissiveModel(class_1087 wrapped) {
        this.wrapped = wrapped;
    }

    /** Not a vanilla adapter, so the renderer goes through the Fabric rendering path. */
    @Override
    public boolean isVanillaAdapter() {
        return false;
    }

    /** Wraps only our models that glow; everything else is returned untouched. */
    static class_1087 wrap(class_1087 model, class_2960 id) {
        // The instanceof check keeps a model that is already wrapped from being wrapped again, so
        // repeated calls return the same object.
        if (model == null || model instanceof EmissiveModel || !CasinoLightEmission.ours(id)
                || !CasinoLightEmission.glows(model)) {
            return model;
        }
        return new EmissiveModel(model);
    }
}
