// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Records what renderers submit, in call order, each tagged with its draw order. {@link #order} gives a view that
 * records into the same list. Geometry callbacks run at once on a recording {@link VertexConsumer}.
 */
public class SubmitNodeCollector {
    private final List<Submit> submits;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<Submit> submits, int order) {
        this.submits = submits;
        this.order = order;
    }

    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(submits, order);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Geometry geometry = new Geometry(order, renderType, new ArrayList<>());
        renderer.render(poseStack.last(), new Recorder(geometry.vertices()));
        submits.add(geometry);
    }

    /**
     * displayMode and outlineColor are not recorded; in Minecraft the display mode chooses how the
     * text is drawn (normal, see-through or polygon offset).
     */
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean shadow,
            Font.DisplayMode displayMode, int light, int color, int backgroundColor, int outlineColor) {
        Matrix4f pose = new Matrix4f(poseStack.last().pose());
        submits.add(new Text(order, text, pose.transformPosition(x, y, 0, new Vector3f()), pose, color, light,
                shadow, backgroundColor));
    }

    public void submitTextBackground(PoseStack poseStack, float x0, float y0, float x1, float y1, int color,
            Font.DisplayMode displayMode, int light) {
        submits.add(new TextBackground(order, new Matrix4f(poseStack.last().pose()), x0, y0, x1, y1, color, light));
    }

    /** Runs {@code model.setupAnim(state)}, then records every visible part with its pose. */
    public <S> void submitModel(Model<S> model, S state, PoseStack poseStack, RenderType renderType, int light,
            int overlay, int outlineColor) {
        model.setupAnim(state);
        ModelDraw draw = new ModelDraw(order, model, renderType, light, overlay, new LinkedHashMap<>());
        PoseStack parts = new PoseStack();
        parts.last().set(poseStack.last());
        walk(model.root(), "root", parts, draw.parts());
        submits.add(draw);
    }

    /** Host: what {@link ItemStackRenderState#submit} records. */
    public void submitItem(PoseStack poseStack, ItemStackRenderState item, int light, int overlay) {
        submits.add(new ItemDraw(order, item.stack(), new Matrix4f(poseStack.last().pose()), light, overlay));
    }

    private static void walk(ModelPart part, String name, PoseStack poseStack, Map<String, Matrix4f> out) {
        if (!part.visible) return;
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        out.put(name, new Matrix4f(poseStack.last().pose()));
        part.children().forEach((childName, child) -> walk(child, childName, poseStack, out));
        poseStack.popPose();
    }

    /** Host: everything recorded, in submit order. */
    public List<Submit> submits() {
        return submits;
    }

    /** Host: the recorded submits of one kind. */
    public <T extends Submit> List<T> submits(Class<T> kind) {
        return submits.stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** Host: the plain text of every submitted text, in order. */
    public List<String> texts() {
        return submits(Text.class).stream().map(Text::string).toList();
    }

    /** Host: vertices recorded per render type. */
    public Map<RenderType, Integer> vertexCounts() {
        Map<RenderType, Integer> counts = new LinkedHashMap<>();
        for (Geometry g : submits(Geometry.class)) counts.merge(g.type(), g.vertices().size(), Integer::sum);
        return counts;
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }

    /** Host: one recorded submit. */
    public sealed interface Submit permits Geometry, Text, TextBackground, ModelDraw, ItemDraw {
        int order();
    }

    /** Vertices of one {@code submitCustomGeometry}, positions and normals already transformed by the pose. */
    public record Geometry(int order, RenderType type, List<Vertex> vertices) implements Submit {
    }

    /** {@code position} is the text origin (x, y) transformed by {@code pose}. */
    public record Text(int order, FormattedCharSequence text, Vector3f position, Matrix4f pose, int color, int light,
            boolean shadow, int backgroundColor) implements Submit {
        public String string() {
            return text.text();
        }
    }

    /** A filled rectangle in the pose's plane (z 0). */
    public record TextBackground(int order, Matrix4f pose, float x0, float y0, float x1, float y1, int color,
            int light) implements Submit {
    }

    /** A model draw: every visible part by name (the root is "root") with its full pose, in tree order. */
    public record ModelDraw(int order, Model<?> model, RenderType type, int light, int overlay,
            Map<String, Matrix4f> parts) implements Submit {
    }

    public record ItemDraw(int order, ItemStack stack, Matrix4f pose, int light, int overlay) implements Submit {
    }

    /** Host: one recorded vertex. */
    public static final class Vertex {
        public final Vector3f position;
        public final Vector3f normal = new Vector3f();
        public int color = -1, overlay, light;
        public float u, v;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> out;
        private Vertex current;

        Recorder(List<Vertex> out) {
            this.out = out;
        }

        private Vertex current() {
            if (current == null) throw new IllegalStateException("no vertex started");
            return current;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            current = new Vertex(pose.pose().transformPosition(x, y, z, new Vector3f()));
            out.add(current);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            current().color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current().u = u;
            current().v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            current().overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            current().light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            pose.normal().transform(x, y, z, current().normal);
            return this;
        }
    }
}
