package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;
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
import net.minecraft.network.chat.MutableComponent;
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
 * Renders a Plinko machine: the lamp and pocket lights plus the balls ({@link PlinkoRenderGeometry}),
 * and the bet panel floating above it.
 *
 * <p>{@link #extractRenderState} copies what it needs from the block entity.
 */
public final class PlinkoRenderer implements CasinoBlockEntityRenderer<PlinkoBlockEntity, PlinkoRenderState> {
    /** The texture sheet for the lamps, balls and glows. */
    private static final Identifier SHEET = Identifier.fromNamespaceAndPath("roulettecasino", "textures/entity/plinko.png");

    private static final int FULL_LIGHT = 0x00F000F0;
    /** Random source for flat icon lookup, reseeded per slot so icons stay stable. */
    private static final RandomSource ICON_RANDOM = RandomSource.create(0L);
    /** Undoes the GUI item-model rotation so block icons sit upright on the panel. */
    private static final Quaternionf BLOCK_GUI_INVERSE = new Quaternionf()
            .rotationXYZ((float) Math.toRadians(30.0), (float) Math.toRadians(225.0), 0.0f).conjugate();

    /** Height of the panel above the block, in blocks. */
    static final double PANEL_Y = 2.7;
    /** Width of one bet cell on the panel. */
    private static final int CELL_W = 46;
    /** Minimum panel width. */
    private static final int MIN_PANEL_W = 2 * 58;
    private static final int FRAME = 0xF8A77A37;
    private static final int INSIDE = 0xF0224938;
    private static final int HEADER_EDGE = 0xF8E9C66B;
    private static final int HEADER = 0xF415503E;
    private static final int ROW = 0xB024302B;
    private static final int TITLE = 0xFFF9ECC1;
    /** The result line's tint, indexed by outcome kind. */
    private static final int[] RESULT_COLOR = {0xFFFF5555, 0xFFFFAA00, 0xFF55FF55, 0xFFFFFF55, 0xFFFFAA00};
    private static final int[] RESULT_NUMBER = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFF55};
    /** Landed-pocket tints for the panel's multiplier line. */
    private static final int POCKET_GOLD = 0xFFFFAA00;
    private static final int POCKET_GREEN = 0xFF55FF55;
    private static final int POCKET_RED = 0xFFFF5555;
    /** The pocket glow's peak opacity. */
    private static final double GLOW_ALPHA = 0.38;

    private final ItemModelResolver itemModels;
    private final ToIntFunction<FormattedCharSequence> measure;

    public PlinkoRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModels = context.itemModelResolver();
        this.measure = context.font()::width;
    }

    @Override
    public PlinkoRenderState createRenderState() {
        return new PlinkoRenderState();
    }

    @Override
    public void extractRenderState(PlinkoBlockEntity blockEntity, PlinkoRenderState state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        CasinoBlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        state.facing = blockEntity.getBlockState().getValue(PlinkoBlock.FACING);
        Level level = blockEntity.getLevel();
        double tick = level == null ? 0.0 : (double) level.getGameTime() + partialTicks;
        double elapsed = tick - blockEntity.start();
        PlinkoDrop.Plan plan = blockEntity.plan();
        animate(plan, elapsed, tick, state);
        extractPanel(blockEntity, plan, elapsed, state, cameraPosition);
    }

    /** Smoothstep of {@code t} clamped to [0, 1]. */
    private static double smooth(double t) {
        double clamped = Math.max(0.0, Math.min(1.0, t));
        return clamped * clamped * (3.0 - 2.0 * clamped);
    }

    /** Drive every light and ball for {@code elapsed} ticks into the round. */
    static void animate(PlinkoDrop.Plan plan, double elapsed, double tick, PlinkoRenderState state) {
        int n = 0;
        if (plan == null || elapsed < 0.0 || elapsed >= plan.endTick() + PlinkoLights.RETURN) {
            // Idle: the lights run their own show, the pockets stay dark and one ball waits in the chute.
            for (int i = 0; i < PlinkoGame.PIN_COUNT; i++) state.lamps[i] = (float) PlinkoLights.lamp(i, tick);
            for (int i = 0; i < PlinkoLights.BULBS; i++) state.bulbs[i] = (float) PlinkoLights.bulb(i, tick);
            Arrays.fill(state.pockets, 0.0f);
            state.balls[0] = 24.0f;
            state.balls[1] = 38.5f;
            state.ballCount = 1;
            return;
        }
        boolean finished = elapsed >= plan.endTick();
        double sinceEnd = elapsed - plan.endTick();
        for (int i = 0; i < PlinkoGame.PIN_COUNT; i++) {
            double show = plan.lamp(i, elapsed);
            double idle = PlinkoLights.lamp(i, tick);
            state.lamps[i] = (float) (finished ? PlinkoLights.back(show, idle, sinceEnd)
                    : PlinkoLights.into(idle, show, elapsed));
        }
        for (int i = 0; i < PlinkoLights.BULBS; i++) {
            double show = plan.bulb(i, elapsed);
            double idle = PlinkoLights.bulb(i, tick);
            state.bulbs[i] = (float) (finished ? PlinkoLights.back(show, idle, sinceEnd)
                    : PlinkoLights.into(idle, show, elapsed));
        }
        // The finish line fades out over the hold after the round ends instead of snapping off.
        for (int i = 0; i < PlinkoGame.POCKETS; i++) {
            double brightness = plan.pocket(i, elapsed);
            state.pockets[i] = (float) (finished ? brightness * (1.0 - smooth(sinceEnd / 14.0))
                    : brightness);
        }
        for (int b = 0; b < plan.ballCount(); b++) {
            PlinkoDrop.Ball ball = plan.ball(b);
            if (!ball.visible(elapsed)) continue;
            double[] pos = ball.position(elapsed);
            state.balls[2 * n] = (float) pos[0];
            state.balls[2 * n + 1] = (float) pos[1];
            n++;
        }
        if (plan.chuteFull(elapsed)) {
            // A waiting ball sits in the chute.
            state.balls[2 * n] = 24.0f;
            state.balls[2 * n + 1] = 38.5f;
            n++;
        }
        state.ballCount = n;
    }

    private void extractPanel(PlinkoBlockEntity blockEntity, PlinkoDrop.Plan plan, double elapsed, PlinkoRenderState state, Vec3 cameraPosition) {
        Vec3 anchor = new Vec3(blockEntity.getBlockPos().getX() + 0.5, blockEntity.getBlockPos().getY() + PANEL_Y,
                blockEntity.getBlockPos().getZ() + 0.5);
        float visibility = (float) Math.clamp((10.0 - cameraPosition.distanceTo(anchor)) / 2.5, 0.0, 1.0);
        state.panelVisibility = visibility * visibility * (3.0f - 2.0f * visibility);
        for (int i = 0; i < PlinkoBlockEntity.SLOTS; i++) {
            ItemStack stack = blockEntity.displayedBet(i);
            state.counts[i] = stack.getCount();
            if (stack.isEmpty() || state.panelVisibility <= 0.0f) continue;
            state.blockIcons[i] = CasinoBetIcons.drawnByFace(stack);
            itemModels.updateForTopItem(state.items[i], stack, ItemDisplayContext.GUI, blockEntity.getLevel(), null, i);
            // Seeded per slot so each slot's icon stays stable between frames.
            ICON_RANDOM.setSeed(i);
            state.iconSprites[i] = CasinoBetIcons.flatIcon(stack, state.items[i], ICON_RANDOM);
        }
        landed(plan, elapsed, blockEntity::slotOf, state);
        state.kind = blockEntity.resultKind();
    }

    /** Which slots already hold a landed ball's multiplier, and the best payout for the result line. */
    static void landed(PlinkoDrop.Plan plan, double elapsed, IntUnaryOperator slotOf, PlinkoRenderState state) {
        Arrays.fill(state.landed, -1);
        state.resultShown = false;
        state.bestQuarters = 0;
        if (plan == null || elapsed < 0.0) return;
        for (int b = 0; b < plan.ballCount(); b++) {
            if (elapsed >= plan.ball(b).landTick()) {
                state.landed[slotOf.applyAsInt(b)] = PlinkoGame.quarters(plan.ball(b).pocket());
            }
        }
        state.resultShown = elapsed >= plan.resultTick();
        state.bestQuarters = plan.bestQuarters();
    }

    @Override
    public void submit(PlinkoRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        CasinoMachineNames.submit(state, poseStack, collector, camera);

        poseStack.pushPose();
        // 1. Turn the rig to the block's facing around the block centre.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotate(new Quaternionf().rotationY((float) (-state.facing.get2DDataValue() * Math.PI / 2.0)));
        poseStack.translate(-1.5, -1.0, -0.5);
        // 2. The lamps and balls.
        collector.order(1).submitCustomGeometry(poseStack, RenderTypes.entityCutout(SHEET),
                (pose, buffer) -> lights(buffer, pose, state));
        int light = state.lightCoords;
        if (state.ballCount > 0) {
            collector.order(1).submitCustomGeometry(poseStack, RenderTypes.entityCutout(SHEET),
                    (pose, buffer) -> balls(buffer, pose, state, light));
        }
        // The finish-line glow is translucent, drawn after the opaque pass.
        boolean anyGlow = false;
        for (float brightness : state.pockets) anyGlow |= glowAlpha(brightness) > 0;
        if (anyGlow) {
            collector.order(2).submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(SHEET),
                    (pose, buffer) -> glows(buffer, pose, state));
        }
        poseStack.popPose();

        // 3. The floating panel.
        if (state.panelVisibility > 0.0f) panel(state, poseStack, collector, camera);
    }

    /** Draws the lamps, the bulbs and the frames of lit pockets. */
    static void lights(VertexConsumer buffer, PoseStack.Pose pose, PlinkoRenderState state) {
        float[] box = PlinkoRenderGeometry.lamp();
        for (int i = 0; i < PlinkoRenderGeometry.PIN_COUNT; i++) {
            quads(buffer, pose, box, PlinkoRenderGeometry.PINS[2 * i], PlinkoRenderGeometry.PINS[2 * i + 1], PlinkoRenderGeometry.LAMP_Z, lampTint(state.lamps[i]), FULL_LIGHT, true);
        }
        // The arrival row's bulbs.
        float[] dot = PlinkoRenderGeometry.bulb();
        for (int i = 0; i < PlinkoRenderGeometry.BULB_COUNT; i++) {
            quads(buffer, pose, dot, PlinkoRenderGeometry.BULBS[2 * i], PlinkoRenderGeometry.BULBS[2 * i + 1],
                    PlinkoRenderGeometry.BULB_Z, lampTint(state.bulbs[i]), FULL_LIGHT, true);
        }
        // The finish line: each lit pocket gets a grey hollow frame whose brightness follows the pocket.
        float[] rim = PlinkoRenderGeometry.RIM_UV;
        double radius = PlinkoRenderGeometry.PLATE_HALF, thickness = PlinkoRenderGeometry.RIM, depth = PlinkoRenderGeometry.RIM_Z, top = PlinkoRenderGeometry.PLATE_TOP, bottom = PlinkoRenderGeometry.PLATE_BOTTOM;
        for (int p = 0; p < PlinkoGame.POCKETS; p++) {
            if (state.pockets[p] <= 0.01f) continue; // dark pocket: no frame
            double centre = PlinkoGame.pocketX(p);
            int grey = gray(0.45 + 0.55 * state.pockets[p]);
            // a connected picture frame: the two side strips run the full height; the top and bottom
            // bars span the gap between them, so the four bars join at the corners with nothing doubled
            flat(buffer, pose, centre - radius, bottom, centre - radius + thickness, top, depth, rim, grey); // left strip
            flat(buffer, pose, centre + radius - thickness, bottom, centre + radius, top, depth, rim, grey); // right strip
            flat(buffer, pose, centre - radius + thickness, top - thickness, centre + radius - thickness, top, depth, rim, grey); // top bar
            flat(buffer, pose, centre - radius + thickness, bottom, centre + radius - thickness, bottom + thickness, depth, rim, grey); // bottom bar
        }
    }

    /** The visible balls, in one draw. */
    static void balls(VertexConsumer buffer, PoseStack.Pose pose, PlinkoRenderState state, int light) {
        float[] coin = PlinkoRenderGeometry.ball();
        for (int b = 0; b < state.ballCount; b++) {
            quads(buffer, pose, coin, state.balls[2 * b], state.balls[2 * b + 1], PlinkoGame.BALL_Z, 0xFFFFFFFF, light, false);
        }
    }

    /** The finish-line glow: a quad per pocket that fades in as the pocket lights. */
    static void glows(VertexConsumer buffer, PoseStack.Pose pose, PlinkoRenderState state) {
        float[] wash = PlinkoRenderGeometry.GLOW_UV;
        double radius = PlinkoRenderGeometry.PLATE_HALF, top = PlinkoRenderGeometry.PLATE_TOP, bottom = PlinkoRenderGeometry.PLATE_BOTTOM, plane = PlinkoRenderGeometry.GLOW_Z;
        for (int p = 0; p < PlinkoGame.POCKETS; p++) {
            int alpha = glowAlpha(state.pockets[p]);
            if (alpha <= 0) continue;
            double centre = PlinkoGame.pocketX(p);
            flat(buffer, pose, centre - radius, bottom, centre + radius, top, plane, wash, 0xFFFFFF | (alpha << 24));
        }
    }

    /** The glow's alpha: zero below a floor so the glow fades in as the pocket lights. */
    static int glowAlpha(float brightness) {
        return (int) Math.round(255 * GLOW_ALPHA * Math.max(0.0, Math.min(1.0, (brightness - 0.45) / 0.55)));
    }

    /** A lamp's tint, from dim amber (0) to white (1). */
    static int lampTint(double brightness) {
        double b = Math.max(0.0, Math.min(1.0, brightness));
        return 0xFF000000
                | (((int) Math.round(255 * (0.66 + 0.34 * b))) << 16)
                | (((int) Math.round(255 * (0.46 + 0.54 * b))) << 8)
                | (int) Math.round(255 * (0.26 + 0.74 * b));
    }

    /** A grey (ARGB) between black (0) and white (1). */
    private static int gray(double brightness) {
        int g = (int) Math.round(255 * Math.max(0.0, Math.min(1.0, brightness)));
        return 0xFF000000 | (g << 16) | (g << 8) | g;
    }

    private static void flat(VertexConsumer buffer, PoseStack.Pose pose, double loX, double loY, double hiX, double hiY, double z,
                             float[] uv, int argb) {
        vertex(buffer, pose, loX, hiY, z, uv[0], uv[1], argb, FULL_LIGHT, 0f, 1f, 0f);
        vertex(buffer, pose, loX, loY, z, uv[0], uv[3], argb, FULL_LIGHT, 0f, 1f, 0f);
        vertex(buffer, pose, hiX, loY, z, uv[2], uv[3], argb, FULL_LIGHT, 0f, 1f, 0f);
        vertex(buffer, pose, hiX, hiY, z, uv[2], uv[1], argb, FULL_LIGHT, 0f, 1f, 0f);
    }

    private static void quads(VertexConsumer buffer, PoseStack.Pose pose, float[] verts, double offsetX, double offsetY, double depth,
                              int argb, int light, boolean flatten) {
        // Each quad is 4 vertices of (x, y, z, u, v) followed by its normal.
        for (int i = 0; i + 5 * 4 + 3 <= verts.length; i += 5 * 4 + 3) {
            // Flattened quads get a straight-up normal instead of their own.
            float nx = flatten ? 0.0f : verts[i + 20], ny = flatten ? 1.0f : verts[i + 21], nz = flatten ? 0.0f : verts[i + 22];
            for (int c = 0; c < 4; c++) {
                int offset = i + c * 5;
                vertex(buffer, pose, offsetX + verts[offset], offsetY + verts[offset + 1], depth + verts[offset + 2], verts[offset + 3], verts[offset + 4], argb, light, nx, ny, nz);
            }
        }
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, double x, double y, double z, float u, float v, int argb, int light, float nx, float ny, float nz) {
        buffer.addVertex(pose, (float) (x / 16.0), (float) (y / 16.0), (float) (z / 16.0))
                .setColor(argb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    private void panel(PlinkoRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Which slots have a stake, and whether any has already LANDED (drives the row layout).
        int countBets = 0, anyLanded = 0;
        for (int i = 0; i < PlinkoBlockEntity.SLOTS; i++) if (state.counts[i] != 0) { countBets++; anyLanded |= (state.landed[i] >= 0) ? 1 : 0; }
        if (countBets == 0) return;
        boolean finished = state.resultShown;
        // The panel is at least MIN_PANEL_W wide and widens to fit the stake cells and the result line.
        int width = Math.max(Math.max(MIN_PANEL_W, countBets * CELL_W + 8),
                finished ? textWidth(resultText(state).getVisualOrderText()) + 12 : 0);
        int height = 39 + (anyLanded != 0 ? 16 : 0) + (finished ? 18 : 0);
        int left = -width / 2, top = -height / 2;

        poseStack.pushPose();
        poseStack.translate(0.5, PANEL_Y - 0.09 * (1.0f - state.panelVisibility), 0.5);
        poseStack.rotate(camera.orientation);
        float scale = 0.011f * state.panelVisibility;
        poseStack.scale(scale, -scale, scale);

        background(collector, poseStack, left - 3, top - 3, left + width + 3, top + height + 3, FRAME);
        poseStack.translate(0.0, 0.0, 1.0);
        background(collector, poseStack, left - 2, top - 2, left + width + 2, top + height + 2, INSIDE);
        poseStack.translate(0.0, 0.0, 1.0);
        background(collector, poseStack, left + 1, top + 1, left + width - 1, top + 17, HEADER_EDGE);
        poseStack.pushPose();
        poseStack.translate(0.0, 0.0, 1.0);
        background(collector, poseStack, left + 2, top + 2, left + width - 2, top + 16, HEADER);
        poseStack.translate(0.0, 0.0, 1.0);
        FormattedCharSequence titleLine = Component.translatable("gui.roulettecasino.plinko.panel_title").getVisualOrderText();
        collector.submitText(poseStack, -textWidth(titleLine) / 2.0f, top + 5, titleLine, true, Font.DisplayMode.NORMAL, FULL_LIGHT, TITLE, 0, 0);
        poseStack.popPose();
        int firstRow = top + 19, row = firstRow;
        // The stake row.
        background(collector, poseStack, left + 3, row, left + width - 3, row + 18, ROW);
        int resultRow = row + 20;
        if (anyLanded != 0) background(collector, poseStack, left + 3, resultRow, left + width - 3, resultRow + 14, ROW);
        // Lay the occupied cells out contiguously, centred as a group.
        int startX = -countBets * CELL_W / 2;
        int cell = 0;
        for (int i = 0; i < PlinkoBlockEntity.SLOTS; i++) {
            if (state.counts[i] == 0) continue;
            int cellLeft = startX + cell++ * CELL_W;
            poseStack.pushPose();
            poseStack.translate(0.0, 0.0, 1.0);
            if (state.iconSprites[i] != null) {
                spriteIcon(collector, poseStack, state.iconSprites[i], cellLeft + 4, row + 2, cellLeft + 18, row + 16);
            } else {
                poseStack.pushPose();
                poseStack.translate(cellLeft + 11.0, row + 9.5, 1.0);
                poseStack.scale(14.0f, -14.0f, 14.0f);
                if (state.blockIcons[i]) {
                    // A block item: undo the GUI item-model angle, then scale up to match the flat icons.
                    poseStack.rotate(BLOCK_GUI_INVERSE);
                    poseStack.scale(1.6f, 1.6f, 1.6f);
                } else {
                    // Any other item: drawn in front of the panel at full light.
                    CasinoBetIcons.inFrontOfPanel(poseStack);
                    CasinoBetIcons.fullLight(poseStack);
                }
                state.items[i].submit(poseStack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
                poseStack.popPose();
            }
            collector.submitText(poseStack, cellLeft + 21, row + 5, Component.literal("\u00d7" + state.counts[i]).getVisualOrderText(),
                    true, Font.DisplayMode.NORMAL, FULL_LIGHT, 0xFFFFFFFF, 0, 0);
            if (state.landed[i] >= 0) {
                // The pocket's multiplier in bold, centred under its cell and tinted by pocketColor.
                FormattedCharSequence payout = Component.translatable(PlinkoGame.multiplierKey(state.landed[i]))
                        .withStyle(ChatFormatting.BOLD).getVisualOrderText();
                collector.submitText(poseStack, cellLeft + CELL_W * 0.5f - textWidth(payout) / 2.0f, resultRow + 3, payout,
                        true, Font.DisplayMode.NORMAL, FULL_LIGHT, pocketColor(state.landed[i]), 0, 0);
            }
            poseStack.popPose();
        }
        if (finished) {
            int messageRow = resultRow + (anyLanded != 0 ? 16 : 0);
            background(collector, poseStack, left + 1, messageRow, left + width - 1, messageRow + 15, ROW);
            poseStack.pushPose();
            poseStack.translate(0.0, 0.0, 1.0);
            FormattedCharSequence line = resultText(state).getVisualOrderText();
            collector.submitText(poseStack, -textWidth(line) / 2.0f, messageRow + 4, line, true, Font.DisplayMode.NORMAL, FULL_LIGHT, RESULT_COLOR[state.kind.ordinal()], 0, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /** A landed pocket's panel tint: gold at 32 quarters and up, green at 8 and up, red below. */
    static int pocketColor(int quarters) {
        return quarters >= 32 ? POCKET_GOLD
                : quarters >= 8 ? POCKET_GREEN : POCKET_RED;
    }

    /** The result line: tier wording carrying the best ball's multiplier. */
    static Component resultText(PlinkoRenderState state) {
        String key = switch (state.kind) {
            case NONE -> "gui.roulettecasino.plinko.result_rounded";
            case PARTIAL -> "gui.roulettecasino.plinko.result_partial";
            case WIN -> "gui.roulettecasino.plinko.result_win";
            case BIG -> "gui.roulettecasino.plinko.result_big";
            case JACKPOT -> "gui.roulettecasino.plinko.result_jackpot";
        };
        MutableComponent amount = Component.translatable(PlinkoGame.multiplierKey(state.bestQuarters))
                .withColor(RESULT_NUMBER[state.kind.ordinal()]);
        return Component.translatable(key, amount).copy().withStyle(ChatFormatting.BOLD);
    }

    private int textWidth(FormattedCharSequence line) {
        return measure.applyAsInt(line);
    }

    private static void background(SubmitNodeCollector collector, PoseStack poseStack,
                                   float minX, float minY, float maxX, float maxY, int color) {
        CasinoPanelStyle.background(collector, poseStack, minX, minY, maxX, maxY, color);
    }

    private static void spriteIcon(SubmitNodeCollector collector, PoseStack poseStack, TextureAtlasSprite sprite, float minX, float minY, float maxX, float maxY) {
        // Draws the sprite as one flat quad from its atlas.
        collector.submitCustomGeometry(poseStack, RenderTypes.text(sprite.atlasLocation()), (pose, buffer) -> {
            iconVertex(buffer, pose, minX, minY, sprite.getU0(), sprite.getV0());
            iconVertex(buffer, pose, minX, maxY, sprite.getU0(), sprite.getV1());
            iconVertex(buffer, pose, maxX, maxY, sprite.getU1(), sprite.getV1());
            iconVertex(buffer, pose, maxX, minY, sprite.getU1(), sprite.getV0());
        });
    }

    private static void iconVertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float u, float v) {
        buffer.addVertex(pose, x, y, 1.0f).setColor(0xFFFFFFFF).setUv(u, v).setLight(FULL_LIGHT);
    }

    public int getViewDistance() {
        return 64;
    }

    @Override
    public AABB getRenderBoundingBox(PlinkoBlockEntity blockEntity) {
        // Covers the whole machine and the panel above it.
        return new AABB(-2.5, -1.0625, -2.5, 3.5, 4.5, 3.5).move(blockEntity.getBlockPos());
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }
}
