/*
 * Draws a four-lane duck race machine and a floating bet panel above it. extractRenderState copies
 * one frame's data from the block entity into the render state: facing, the idle light clock, each
 * duck's pose from the race plan or its parked spot, the gate opening, the winner and runner-up,
 * how far the panel has faded in, and the bet counts and icons. submit reads only that state. It
 * draws the gates, ducks, sign face and bulbs in machine-local space, turned by the facing. Then
 * it draws the camera-facing panel in block space while the panel is visible.
 */
package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders a {@link DuckDerbyBlockEntity}: the four starting gates, the four ducks posed by the
 * race's {@link DuckDerbyRace.Plan}, the lit sign with its bulbs and the floating bet panel.
 */
public final class DuckDerbyRenderer implements CasinoBlockEntityRenderer<DuckDerbyBlockEntity, DuckDerbyRenderState> {
    /**
     * One texture sheet serves the gates and all four ducks; each duck picks its own region
     * through a per-lane UV shift.
     */
    private static final Identifier SHEET = Identifier.fromNamespaceAndPath("roulettecasino", "textures/entity/duck_derby.png");
    private static final Identifier SIGN = Identifier.fromNamespaceAndPath("roulettecasino", "textures/block/dd_sign.png");
    // Borrowed from the slot machine's art sheet for the sign bulbs.
    private static final Identifier BULB_SHEET = Identifier.fromNamespaceAndPath("roulettecasino", "textures/entity/slot_machine.png");
    /**
     * Packed light with block and sky light at their maximum, so the sign, the bulbs and the panel
     * are not dimmed by world light.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    // Seeded afresh for every slot so a slot's glyph never shifts from one frame to the next.
    private static final RandomSource ICON_RANDOM = RandomSource.create(0L);
    // Undoes the GUI block rotation so a block-drawn bet shows face-on.
    private static final Quaternionf BLOCK_GUI_INVERSE = new Quaternionf().rotationXYZ(
            (float) Math.toRadians(30.0), (float) Math.toRadians(225.0), 0.0f).conjugate();
    /**
     * Height of the panel's centre above the block origin, in blocks; the fade-in distance is
     * measured to this same point.
     */
    private static final double PANEL_Y = 2.6;
    /**
     * Width of one lane column in panel units, the units set by the panel's scale.
     */
    private static final int COLUMN_W = 58;

    // Panel palette.
    private static final int FRAME = 0xF8A77A37;
    /**
     * Drawn one unit inside the frame box, so the frame shows as a one-unit border around it.
     */
    private static final int INSIDE = 0xF0224938;
    // Per-lane header tints and the colours of their labels.
    private static final int HEADER_EDGE = 0xF8E9C66B;
    /**
     * Backing for each bet row and for each result line.
     */
    private static final int ROW = 0xB024302B;
    /**
     * Outline colour for the runner-up's column; the winner's column uses HEADER_EDGE.
     */
    private static final int SECOND_EDGE = 0xF4C9CED6;
    /**
     * Indexed by lane 0 to 3, the same lane order as HEADER_TEXT, NAME and WINNER_NAME.
     */
    private static final int[] HEADER = {0xF4DEB74F, 0xF49B2631, 0xF4EAE4CC, 0xF421252B};
    private static final int[] HEADER_TEXT = {0xFF173C2E, 0xFFF9ECC1, 0xFF173C2E, 0xFFF9ECC1};
    private static final int TITLE = 0xFFF9ECC1;
    /**
     * Plain RGB values without alpha, passed to withColor for the duck name in a result line.
     */
    private static final int[] WINNER_NAME = {0xFFFF55, 0xFF5555, 0xFFFFFF, 0xAAAAAA};

    /**
     * Translation keys for the duck names, indexed by lane.
     */
    private static final String[] NAME = {
            "gui.roulettecasino.derby.duck_0", "gui.roulettecasino.derby.duck_1",
            "gui.roulettecasino.derby.duck_2", "gui.roulettecasino.derby.duck_3"};
    // Narrowest panel: two columns wide.
    private static final int MIN_PANEL_W = 2 * COLUMN_W;

    /**
     * Used to rebuild each bet slot's item render state while the panel is visible.
     */
    private final ItemModelResolver itemModels;
    /**
     * Holds the font's width method, so the panel can measure text without keeping a Font field.
     */
    private final ToIntFunction<FormattedCharSequence> measure;

    public DuckDerbyRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModels = context.itemModelResolver();
        this.measure = context.font()::width;
    }

    @Override
    public DuckDerbyRenderState createRenderState() {
        return new DuckDerbyRenderState();
    }

    @Override
    public void extractRenderState(DuckDerbyBlockEntity blockEntity, DuckDerbyRenderState state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // The shared interface fills the common fields first, including the lightCoords that
        // submit reads for the gates and ducks.
        CasinoBlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, crumblingOverlay);
        state.facing = blockEntity.getBlockState().getValue(DuckDerbyBlock.FACING);
        // The idle light clock runs on game time, offset by the block's position.
        Level level = blockEntity.getLevel();
        // With no level the clock gets time 0, so the idle lights still have a defined phase.
        state.lightTime = CasinoIdleLights.clock(
                level == null ? 0.0 : (double) level.getGameTime() + partialTicks,
                blockEntity.getBlockPos().getX(), blockEntity.getBlockPos().getY(), blockEntity.getBlockPos().getZ());
        // Outside the race window the ducks stay parked at the pen.
        DuckDerbyRace.Plan plan = blockEntity.plan();
        // A value of -1 marks "no race in progress", and every later step reads it as the parked
        // case.
        double elapsed = -1.0;
        // A negative raceStart means no race has been started.
        if (plan != null && level != null && blockEntity.raceStart() >= 0) {
            elapsed = (double) level.getGameTime() + partialTicks - blockEntity.raceStart();
            // The race window runs from 0 to one tick past endTick. For example, with endTick 200,
            // elapsed 200.5 is still posed, while 201.5 parks the ducks again.
            if (elapsed < 0.0 || elapsed > plan.endTick() + 1) {
                elapsed = -1.0;
            }
        }
        // The pose objects are reused and filled in place on each frame.
        for (int i = 0; i < 4; i++) {
            DuckDerbyRace.Pose pose = state.poses[i];
            if (elapsed >= 0.0) {
                plan.pose(i, elapsed, pose);
            } else {
                // Parked pose. In submit, z 56.5 becomes (56.5 - 56) / 16 = 1/32 block from the
                // machine origin.
                pose.z = 56.5;
                pose.pitch = 0.0;
                pose.lift = 0.0;
            }
        }
        // The gate stays at 0, closed, while no race is running.
        state.gate = elapsed >= 0.0 ? (float) plan.gate(elapsed) : 0.0f;
        // The winner appears only once elapsed reaches resultTick; before that, and while parked,
        // it stays -1.
        state.winnerShown = elapsed >= 0.0 && elapsed >= plan.resultTick() ? plan.winner() : -1;
        // The runner-up is only shown once the winner is.
        state.secondShown = state.winnerShown >= 0 ? DuckDerbyBlockEntity.runnerUp(plan) : -1;
        // The panel fades in as the camera comes within 10 blocks, smoothstepped over the last 2.5.
        double[] center = DuckDerbyLayout.toBlock(24.0, 0.0, 32.0, state.facing.get2DDataValue());
        // Reveal is (10 - distance) / 2.5, clamped to 0..1. At 10 blocks it is 0, at 7.5 it is 1,
        // and at 8.75 it is 0.5.
        float reveal = (float) Math.clamp((10.0 - cameraPosition.distanceTo(new Vec3(
                blockEntity.getBlockPos().getX() + center[0],
                blockEntity.getBlockPos().getY() + PANEL_Y,
                blockEntity.getBlockPos().getZ() + center[2]))) / 2.5, 0.0, 1.0);
        // Smoothstep eases the fade. A reveal of 0.5 maps to 0.5 * 0.5 * (3 - 1) = 0.5, and 0.25
        // maps to about 0.156.
        state.panelVisibility = reveal * reveal * (3.0f - 2.0f * reveal);
        // Counts are always read; item states are only rebuilt while the panel is visible.
        for (int i = 0; i < DuckDerbyBlockEntity.SLOTS; i++) {
            ItemStack stack = blockEntity.displayedBet(i);
            state.counts[i] = stack.getCount();
            // For empty slots, or while the panel is hidden, the icon fields keep old values. The
            // panel only reads them for slots with a positive count, drawn while visible.
            if (!stack.isEmpty() && state.panelVisibility > 0.0f) {
                state.blockIcons[i] = CasinoBetIcons.drawnByFace(stack);
                this.itemModels.updateForTopItem(state.items[i], stack, ItemDisplayContext.GUI, blockEntity.getLevel(), null, i);
                // Reseeding with the slot index makes flatIcon's random choice repeat for that
                // slot on every frame.
                ICON_RANDOM.setSeed(i);
                // A flat sprite when the item has one; otherwise the item model is drawn.
                state.iconSprites[i] = CasinoBetIcons.flatIcon(stack, state.items[i], ICON_RANDOM);
            }
        }
    }

    @Override
    public void submit(DuckDerbyRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameraState) {
        // The machine name is submitted before the pose is turned, so it is not rotated with the
        // machine.
        CasinoMachineNames.submit(state, poseStack, nodeCollector, cameraState);
        // The horizontal facing index turns the machine by -90 degrees per step about the block
        // centre.
        int rot = state.facing.get2DDataValue();
        poseStack.pushPose();
        // Turn into machine-local space about the block centre.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotate(new Quaternionf().rotationY((float) (-rot * Math.PI / 2.0)));
        // The four gates sink as the race opens.
        float angle = (float) (state.gate * 3.6);
        for (int i = 0; i < 4; i++) {
            // The x offset moves the shared GATE geometry to each lane. In the call below, swing
            // is the y offset and -56 the z offset, placing the geometry in block-relative units.
            float pivot = (float) (DuckDerbyGeometry.GATE_X[i] - 24.0);
            float swing = -angle;
            // Copied into a local so the lambda, which runs later, captures a fixed value.
            int light = state.lightCoords;
            nodeCollector.order(1).submitCustomGeometry(poseStack, RenderTypes.entityCutout(SHEET),
                    (pose, buffer) -> quads(buffer, pose, DuckDerbyGeometry.GATE, pivot, swing,
                            -56.0f, 0.0f, 0.0f, light));
        }
        // Each duck is placed at its lane, lifted and pitched by its pose.
        for (int i = 0; i < 4; i++) {
            DuckDerbyRace.Pose pose = state.poses[i];
            poseStack.pushPose();
            // The lane centre minus 24 and z minus 56 put the duck in block-relative units, and
            // lift raises it above the 13-unit base. Every value is divided by 16 to convert to
            // blocks.
            poseStack.translate(
                    (DuckDerbyGeometry.LANE_CENTERS[i] - 24.0) / 16.0,
                    (13.0 + pose.lift) / 16.0,
                    (pose.z - 56.0) / 16.0);
            // The rotation is skipped for a level duck.
            if (pose.pitch != 0.0) {
                poseStack.rotate(new Quaternionf().rotationX((float) pose.pitch));
            }
            // LANE_UV holds one (u, v) pair per lane. The same DUCK geometry is drawn with a UV
            // shift so each lane shows its own duck art.
            float uOffset = DuckDerbyGeometry.LANE_UV[2 * i];
            float vOffset = DuckDerbyGeometry.LANE_UV[2 * i + 1];
            int light = state.lightCoords;
            nodeCollector.order(1).submitCustomGeometry(poseStack, RenderTypes.entityCutout(SHEET),
                    (pose2, buffer) -> quads(buffer, pose2, DuckDerbyGeometry.DUCK,
                            0.0f, -0.5f, 0.0f, uOffset, vOffset, light));
            // Popped per duck so each translation and pitch stays within its own duck.
            poseStack.popPose();
        }
        // The sign is drawn inside the turned pose, so it faces the same way as the machine.
        signLights(state, poseStack, nodeCollector);
        poseStack.popPose();
        // The panel is drawn after the machine pose is popped, because it is placed in block space
        // and turned toward the camera.
        if (state.panelVisibility > 0.0f) {
            panel(state, poseStack, nodeCollector, cameraState);
        }
    }

    /** The sign's illuminated face and the twelve bulbs that chase around it. */
    static void signLights(DuckDerbyRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
        // The sign's painted face at full brightness, then the bulbs on the slot machine's sprite.
        nodeCollector.order(1).submitCustomGeometry(poseStack, RenderTypes.entityCutout(SIGN),
                (pose, buffer) -> signQuad(buffer, pose, 4.0, 17.0, 44.0, 31.0,
                        3.025, 0.0f, 0.0f, 1.0f, 0.875f, 0xFFFFFFFF));
        // Order 2 puts the bulbs after the sign face at order 1, and at z 3.08 they sit just in
        // front of the face at 3.025.
        nodeCollector.order(2).submitCustomGeometry(poseStack, RenderTypes.entityCutout(BULB_SHEET), (pose, buffer) -> {
            float[] uv = SlotMachineRenderGeometry.BULB_UV;
            for (int i = 0; i < DuckDerbySignLights.BULBS; i++) {
                double lx = DuckDerbySignLights.x(i);
                double ly = DuckDerbySignLights.y(i);
                // Grey tint from the chase brightness, never dimmer than 28%.
                int shade = (int) Math.round(255.0 * (0.28 + 0.72 * CasinoIdleLights.bulb(
                        i, DuckDerbySignLights.BULBS, state.lightTime)));
                int tint = 0xFF000000 | (shade << 16) | (shade << 8) | shade;
                // Half the bulb's size, making each bulb 0.75 units square around its point.
                double h = 0.375;
                signQuad(buffer, pose, lx - h, ly - h, lx + h, ly + h, 3.08,
                        uv[0], uv[1], uv[2], uv[3], tint);
            }
        });
    }

    /**
     * Corners are emitted top-left, bottom-left, bottom-right, top-right. v0 goes on the top edge
     * y1, so the texture stands upright.
     */
    private static void signQuad(VertexConsumer buffer, PoseStack.Pose pose,
                                 double x0, double y0, double x1, double y1, double z, float u0, float v0, float u1, float v1, int tint) {
        signVertex(buffer, pose, x0, y1, z, u0, v0, tint);
        signVertex(buffer, pose, x0, y0, z, u0, v1, tint);
        signVertex(buffer, pose, x1, y0, z, u1, v1, tint);
        signVertex(buffer, pose, x1, y1, z, u1, v0, tint);
    }

    /**
     * Converts sixteenths with the machine origin at (24, 0, 56) into block units. Sign quads use
     * full light with an up-facing normal, whatever the world light.
     */
    private static void signVertex(VertexConsumer buffer, PoseStack.Pose pose,
                                   double x, double y, double z, float u, float v, int tint) {
        buffer.addVertex(pose, (float) ((x - 24.0) / 16.0),
                        (float) (y / 16.0), (float) ((z - 56.0) / 16.0))
                .setColor(tint).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_LIGHT).setNormal(pose, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Emits packed quads (four vertices of x, y, z, u, v followed by a normal) through the given pose,
     * offset by the given position and UV shift.
     */
    private static void quads(VertexConsumer buffer, PoseStack.Pose pose, float[] quads,
                              float dx, float dy, float dz, float shiftU, float shiftV, int light) {
        // Each quad takes 23 floats: four vertices of five floats, then a three-float normal.
        // Trailing floats that do not fill a whole quad are never read.
        int perQuad = 23;
        for (int q = 0; q + perQuad <= quads.length; q += perQuad) {
            float nx = quads[q + 20];
            float ny = quads[q + 21];
            float nz = quads[q + 22];
            for (int v = 0; v < 4; v++) {
                // The start of vertex v within the quad; the normal follows the twentieth float.
                int o = q + v * 5;
                // Offsets are added before dividing by 16, so dx, dy and dz are in sixteenths,
                // like the geometry.
                buffer.addVertex(pose, (quads[o] + dx) / 16.0f, (quads[o + 1] + dy) / 16.0f, (quads[o + 2] + dz) / 16.0f)
                        .setColor(0xFFFFFFFF).setUv(quads[o + 3] + shiftU, quads[o + 4] + shiftV)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
            }
        }
    }

    // Floating bet panel facing the camera: one column per lane holding bets, up to three rows each,
    // plus the winner and runner-up lines once the result is shown.
    private void panel(DuckDerbyRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState cameraState) {
        // A lane forms a column if any of its three ranks holds a bet. rows is the deepest column,
        // which sets how tall the panel is.
        int columns = 0;
        int rows = 0;
        for (int lane = 0; lane < 4; lane++) {
            int deep = 0;
            for (int rank = 0; rank < 3; rank++) {
                // Slots are laid out rank-major; for example, lane 2 at rank 1 is slot 6.
                if (state.counts[rank * 4 + lane] > 0) {
                    deep++;
                }
            }
            if (deep > 0) {
                columns++;
            }
            rows = Math.max(rows, deep);
        }
        // With no bets at all, no panel is drawn, even when a winner is known.
        if (columns == 0) {
            return;
        }
        boolean banner = state.winnerShown >= 0;
        // The panel is at least two columns wide. A single column still yields 116 units, with the
        // column centred.
        int width = Math.max(columns * COLUMN_W, MIN_PANEL_W);
        String[] banners = {"gui.roulettecasino.derby.payout", "gui.roulettecasino.derby.second"};
        int[] anchors = {state.winnerShown, state.secondShown};
        FormattedCharSequence[] lines = new FormattedCharSequence[2];
        // Result lines are only built once a winner is shown; each line is the banner label plus
        // the coloured duck name.
        for (int k = 0; banner && k < 2; k++) {
            if (anchors[k] >= 0) {
                lines[k] = Component.translatable("gui.roulettecasino.derby.result_line",
                                Component.translatable(banners[k]),
                                Component.translatable(NAME[anchors[k]]).withColor(WINNER_NAME[anchors[k]]))
                        .withStyle(ChatFormatting.BOLD).getVisualOrderText();
                // The panel widens to fit the longest result line, plus 12 units of padding.
                width = Math.max(width, textWidth(lines[k]) + 12);
            }
        }
        // The height is a 19-unit header, 18 per row and 16 per result line. Two rows with a
        // winner and a runner-up give 19 + 36 + 16 + 16 = 87.
        int height = 19 + rows * 18 + (banner ? 16 : 0) + (banner && state.secondShown >= 0 ? 16 : 0);
        // The panel is centred on the pose origin.
        int x0 = -width / 2;
        int y0 = -height / 2;
        // Columns are centred inside a panel wider than they need. One column in a 116-wide panel
        // starts at x0 + 29.
        int cx0 = x0 + (width - columns * COLUMN_W) / 2;
        double[] center = DuckDerbyLayout.toBlock(24.0, 0.0, 32.0, state.facing.get2DDataValue());
        poseStack.pushPose();
        // The panel starts 0.09 block low and rises to PANEL_Y as it fades in.
        poseStack.translate(center[0], PANEL_Y - 0.09 * (1.0f - state.panelVisibility), center[2]);
        // The camera's orientation turns the panel to face the viewer.
        poseStack.rotate(cameraState.orientation);
        // Grows with the reveal.
        float s = 0.011f * state.panelVisibility;
        // The negative y flips the panel so that y grows downward, like screen text.
        poseStack.scale(s, -s, s);
        panelBox(nodeCollector, poseStack, x0 - 3, y0 - 3, x0 + width + 3, y0 + height + 3, FRAME);
        // Each layer is moved one unit toward the camera so it draws over the layer behind it.
        poseStack.translate(0.0, 0.0, 1.0);
        panelBox(nodeCollector, poseStack, x0 - 2, y0 - 2, x0 + width + 2, y0 + height + 2, INSIDE);
        poseStack.translate(0.0, 0.0, 1.0);
        // ci counts columns placed so far. The occupied test below matches the counting loop, so
        // positions agree with cx0 and width.
        int ci = 0;
        for (int lane = 0; lane < 4; lane++) {
            boolean occupied = false;
            for (int rank = 0; rank < 3 && !occupied; rank++) {
                occupied = state.counts[rank * 4 + lane] > 0;
            }
            if (!occupied) {
                continue;
            }
            int px0 = cx0 + ci++ * COLUMN_W;
            int lanePx0 = px0 + 1;
            int lanePx1 = px0 + COLUMN_W - 1;
            // The header edge box is drawn first, then the header fill, inset one unit and one
            // step nearer.
            panelBox(nodeCollector, poseStack, lanePx0, y0 + 1, lanePx1, y0 + 17, HEADER_EDGE);
            poseStack.pushPose();
            poseStack.translate(0.0, 0.0, 1.0);
            panelBox(nodeCollector, poseStack, lanePx0 + 1, y0 + 2, lanePx1 - 1, y0 + 16, HEADER[lane]);
            poseStack.translate(0.0, 0.0, 1.0);
            // Lane name centred in its header.
            FormattedCharSequence name = Component.translatable(NAME[lane]).getVisualOrderText();
            // The name is centred on the column's middle using the measured text width.
            nodeCollector.submitText(poseStack, px0 + COLUMN_W / 2.0f - textWidth(name) / 2.0f,
                    y0 + 5, name, true, Font.DisplayMode.NORMAL, FULL_LIGHT, HEADER_TEXT[lane], 0, 0);
            poseStack.popPose();
            int row = 0;
            for (int rank = 0; rank < 3; rank++) {
                int qty = state.counts[rank * 4 + lane];
                if (qty == 0) {
                    continue;
                }
                // Only ranks with a bet take a row, so rows stay packed to the top with no gaps
                // for empty ranks.
                int ry0 = y0 + 19 + row++ * 18;
                panelBox(nodeCollector, poseStack, px0 + 3, ry0, px0 + COLUMN_W - 3, ry0 + 17, ROW);
                poseStack.pushPose();
                poseStack.translate(0.0, 0.0, 1.0);
                // A flat sprite is used when extractRenderState found one; otherwise the item
                // model is drawn.
                if (state.iconSprites[rank * 4 + lane] != null) {
                    // Flat sprite icon.
                    icon(nodeCollector, poseStack, state.iconSprites[rank * 4 + lane],
                            px0 + 7, ry0 + 1, px0 + 21, ry0 + 15);
                } else {
                    poseStack.pushPose();
                    // Centres the model in the 14-unit slot that runs from px0 + 7 to px0 + 21.
                    poseStack.translate(px0 + 14.0, ry0 + 8.5, 1.0);
                    // 14-unit item slot: block items are turned face-on and enlarged, other items
                    // are drawn in front of the panel at full light.
                    poseStack.scale(14.0f, -14.0f, 14.0f);
                    if (state.blockIcons[rank * 4 + lane]) {
                        poseStack.rotate(BLOCK_GUI_INVERSE);
                        poseStack.scale(1.6f, 1.6f, 1.6f);
                    } else {
                        CasinoBetIcons.inFrontOfPanel(poseStack);
                        CasinoBetIcons.fullLight(poseStack);
                    }
                    state.items[rank * 4 + lane].submit(poseStack, nodeCollector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
                    poseStack.popPose();
                }
                // The count is shown after a multiplication sign, right of the icon.
                nodeCollector.submitText(poseStack, px0 + 27, ry0 + 4,
                        Component.literal("\u00D7" + qty).getVisualOrderText(), true,
                        Font.DisplayMode.NORMAL, FULL_LIGHT, 0xFFFFFFFF, 0, 0);
                poseStack.popPose();
            }
            // The winner's column is framed in the header edge colour, the runner-up's in the second colour.
            if (state.winnerShown == lane || state.secondShown == lane) {
                int edge = state.winnerShown == lane ? HEADER_EDGE : SECOND_EDGE;
                int bottom = y0 + 19 + rows * 18;
                poseStack.pushPose();
                poseStack.translate(0.0, 0.0, 1.0);
                panelBox(nodeCollector, poseStack, px0, y0, px0 + COLUMN_W, y0 + 2, edge);
                panelBox(nodeCollector, poseStack, px0, bottom - 2, px0 + COLUMN_W, bottom, edge);
                panelBox(nodeCollector, poseStack, px0, y0 + 2, px0 + 2, bottom - 2, edge);
                panelBox(nodeCollector, poseStack, px0 + COLUMN_W - 2, y0 + 2, px0 + COLUMN_W, bottom - 2, edge);
                poseStack.popPose();
            }
        }
        if (banner) {
            for (int k = 0; k < 2; k++) {
                if (lines[k] != null) {
                    // Result lines start one unit below the rows, and the runner-up line sits 16
                    // units below the winner line.
                    int by = y0 + 19 + rows * 18 + 1 + 16 * k;
                    panelBox(nodeCollector, poseStack, x0 + 1, by, x0 + width - 1, by + 14, ROW);
                    poseStack.pushPose();
                    poseStack.translate(0.0, 0.0, 1.0);
                    FormattedCharSequence sequence = lines[k];
                    // x is centred on 0, which is the panel's horizontal centre.
                    nodeCollector.submitText(poseStack, -textWidth(sequence) / 2.0f, by + 3,
                            sequence, true, Font.DisplayMode.NORMAL, FULL_LIGHT, 0xFFFFFFFF, 0, 0);
                    poseStack.popPose();
                }
            }
        }
        poseStack.popPose();
    }

    /**
     * Width in panel units, taken from the font captured in the constructor.
     */
    private int textWidth(FormattedCharSequence sequence) {
        return this.measure.applyAsInt(sequence);
    }

    private static void panelBox(SubmitNodeCollector nodeCollector, PoseStack poseStack,
                                 float left, float top, float right, float bottom, int color) {
        // All panel boxes are routed through the shared casino panel style.
        CasinoPanelStyle.background(nodeCollector, poseStack, left, top, right, bottom, color);
    }

    /**
     * Draws the sprite's atlas region as a flat quad, with the text render type bound to the
     * sprite's atlas.
     */
    private static void icon(SubmitNodeCollector nodeCollector, PoseStack poseStack, TextureAtlasSprite sprite,
                             float x0, float y0, float x1, float y1) {
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        nodeCollector.submitCustomGeometry(poseStack, RenderTypes.text(sprite.atlasLocation()), (pose, buffer) -> {
            iconVertex(buffer, pose, x0, y0, u0, v0);
            iconVertex(buffer, pose, x0, y1, u0, v1);
            iconVertex(buffer, pose, x1, y1, u1, v1);
            iconVertex(buffer, pose, x1, y0, u1, v0);
        });
    }

    private static void iconVertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float u, float v) {
        // Vertices sit at z 1, in front of the row box, at full light.
        buffer.addVertex(pose, x, y, 1.0f).setColor(0xFFFFFFFF).setUv(u, v).setLight(FULL_LIGHT);
    }

    public int getViewDistance() {
        // Block distance within which the renderer still draws the machine.
        return 64;
    }

    /**
     * The box spans four blocks past each side of the block and reaches 4.75 blocks up, covering
     * what the renderer draws beyond its own block.
     */
    @Override
    public AABB getRenderBoundingBox(DuckDerbyBlockEntity blockEntity) {
        // Wider and taller than the block, moved onto the machine's position.
        return new AABB(-4.0, -0.0625, -4.0, 5.0, 4.75, 5.0).move(blockEntity.getBlockPos());
    }

    public boolean shouldRenderOffScreen() {
        // Keeps the renderer running even when the block itself is off screen.
        return true;
    }
}
