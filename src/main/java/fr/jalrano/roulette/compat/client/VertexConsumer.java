/*
 * Wraps a delegate vertex consumer behind chainable setters and uses a pending flag so that
 * m_5752_ is called at most once per vertex. Callers start each vertex with addVertex, chain the
 * setters onto it, and must call finish after the last vertex, because a vertex is only flushed by
 * the next addVertex or by finish.
 */
package fr.jalrano.roulette.compat.client;

import com.mojang.blaze3d.vertex.PoseStack;

/** Adapter over the vanilla vertex consumer that ends each vertex before the next one starts. */
public final class VertexConsumer {
    private final com.mojang.blaze3d.vertex.VertexConsumer delegate;
    /**
     * True from addVertex until the next m_5752_ call, so repeated finish calls, or a finish
     * before any vertex, do nothing.
     */
    private boolean pending;

    public VertexConsumer(com.mojang.blaze3d.vertex.VertexConsumer delegate) {
        this.delegate = delegate;
    }

    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        // Flushes the previous vertex first, so the setters chained after this call apply only to
        // the new one.
        finish();
        delegate.m_252986_(pose.m_252922_(), x, y, z);
        pending = true;
        return this;
    }

    public VertexConsumer setColor(int argb) {
        // Splits ARGB into R, G, B, A; for example 0x80FF0000 gives 255, 0, 0, 128, and the
        // unsigned shift keeps alpha in 0 to 255 instead of going negative.
        delegate.m_6122_((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24);
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        delegate.m_86008_(overlay);
        return this;
    }

    public VertexConsumer setLight(int light) {
        delegate.m_85969_(light);
        return this;
    }

    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        delegate.m_252939_(pose.m_252943_(), x, y, z);
        return this;
    }

    public void finish() {
        if (pending) {
            delegate.m_5752_();
            pending = false;
        }
    }
}
