package fr.jalrano.roulette.compat.client;

import org.joml.Quaternionf;

public final class CameraRenderState {
    /** The camera's orientation captured for rendering. */
    public final Quaternionf orientation;

    public CameraRenderState(Quaternionf orientation) {
        // The quaternion is kept by reference, so changing it afterwards changes this state.
        this.orientation = orientation;
    }
}
