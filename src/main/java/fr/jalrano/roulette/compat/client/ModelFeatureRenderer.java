/*
 * Holds only CrumblingOverlay, a record carrying one integer overlay.
 */
package fr.jalrano.roulette.compat.client;

public final class ModelFeatureRenderer {
    public record CrumblingOverlay(int overlay) {}
}
