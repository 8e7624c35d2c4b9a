/*
 * Renders a slot machine block entity in two phases: extractRenderState copies the facing, reel
 * positions, lights, lever angle and panel data into a SlotMachineRenderState, and submit draws
 * from that state and the camera. With no spin plan or no level, the reels sit on their stops and
 * the lights follow the idle clock. During a plan, each animated value comes from the plan at the
 * ticks elapsed since the spin started, and the lamp and bulbs are combined with the idle pattern
 * using the ticks past the plan's end. The machine is built in pixel units inside a pose turned to
 * the block's facing. The bet and result panel is a separate camera-facing card that fades and
 * grows with distance, and it reads the result fields only once resultShown is set.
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
 * Draws the slot machine's spinning drums, its lights, the lever, and the floating panel showing the bet and the result.
 */
public final class SlotMachineRenderer implements CasinoBlockEntityRenderer<SlotMachineBlockEntity, SlotMachineRenderState> {
    /**
     * Texture sampled by the drums, end caps, lights, lever and result-strip symbols; the UV
     * tables come from SlotMachineRenderGeometry.
     */
    private static final Identifier SHEET = Identifier.fromNamespaceAndPath("roulettecasino", "textures/entity/slot_machine.png");
    /**
     * Packed block and sky light, both at their maximum, so these parts ignore the world's light
     * level.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    /**
     * Upward normal used in place of the face normal for every full-bright vertex.
     */
    private static final float[] LIT = {0, 1, 0};
    /** Height of the floating panel above the block, in blocks. */
    static final double PANEL_Y = 3.3;
    /**
     * Width of one bet cell on the panel in panel units; the width formula in panel uses the same
     * 46.
     */
    private static final int CELL_W = 46;

    private static final int FRAME = 0xF8A77A37;
    private static final int INSIDE = 0xF0224938;
    private static final int HEADER_EDGE = 0xF8E9C66B;
    private static final int HEADER = 0xF415503E;
    private static final int ROW = 0xB024302B;
    private static final int TITLE = 0xFFF9ECC1;

    /**
     * Reseeded with the slot index before each icon lookup, so a slot gets the same random input
     * every frame.
     */
    private static final RandomSource ICON_RANDOM = RandomSource.create(0);
    /** Undoes the GUI block rotation so block icons face the panel. */
    private static final Quaternionf BLOCK_GUI_INVERSE = new Quaternionf()
        .rotationXYZ((float) Math.toRadians(30), (float) Math.toRadians(225), 0).conjugate();

    private final ItemModelResolver itemModels;
    private final ToIntFunction<FormattedCharSequence> measure;

    /**
     * Keeps the item model resolver and a width function bound to the context's font, both used
     * only for the panel.
     */
    public SlotMachineRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModels = context.itemModelResolver();
        this.measure = context.font()::width;
    }

    @Override
    public SlotMachineRenderState createRenderState() {
        return new SlotMachineRenderState();
    }

    @Override
    public void extractRenderState(SlotMachineBlockEntity entity, SlotMachineRenderState state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay) {
        CasinoBlockEntityRenderer.super.extractRenderState(entity, state, partialTick, cameraPos, overlay);
        state.facing = entity.getBlockState().getValue(SlotMachineBlock.FACING);
        Level level = entity.getLevel();
        SlotMachineSpin.Plan plan = entity.plan();
        // Built from partial-tick game time and the block position; without a level the time
        // passed in is 0.
        final double clock = CasinoIdleLights.clock(level == null ? 0.0 : (double) level.getGameTime() + partialTick, entity.getBlockPos().getX(), entity.getBlockPos().getY(), entity.getBlockPos().getZ());
        int[] stops = entity.stops();
        // Ticks since the spin began, with partial tick: spinStart 100, game time 130 and partial
        // 0.25 give 30.25. It stays 0 when idle.
        double t = plan == null || level == null ? 0.0 : (double) level.getGameTime() + partialTick - entity.spinStart();
        for (int i = 0; i < SlotMachineGame.REELS; i++) {
            if (plan == null || level == null) {
                // Idle reels rest exactly on their stop index with zero speed, so drums picks the
                // first strip column for them.
                state.turn[i] = stops[i];
                state.speed[i] = 0;
            } else {
                state.turn[i] = plan.turn(i, t);
                state.speed[i] = plan.speed(i, t);
            }
        }
        // In the idle branch, kind, multiplier and symbols keep their previous values; panel
        // ignores them because resultShown is false.
        if (plan == null || level == null) {
            state.lever = SlotMachineSpin.LEVER_REST;
            state.lamp = (float) CasinoIdleLights.beacon(clock);
            state.drumBrightness = 1;
            for (int b = 0; b < SlotMachineSpin.BULBS; b++) {
                state.bulbs[b] = (float) CasinoIdleLights.bulb(b, SlotMachineSpin.BULBS, clock);
            }
            state.resultShown = false;
        } else {
            state.lever = plan.lever(t);
            // afterGame receives the plan value, the idle value and the ticks past the plan's end
            // tick, which are negative while the spin runs.
            state.lamp = (float) CasinoIdleLights.afterGame(plan.lamp(t), CasinoIdleLights.beacon(clock), t - plan.endTick());
            state.drumBrightness = (float) plan.flash(t);
            for (int b = 0; b < SlotMachineSpin.BULBS; b++) {
                state.bulbs[b] = (float) CasinoIdleLights.afterGame(plan.bulb(b, t), CasinoIdleLights.bulb(b, SlotMachineSpin.BULBS, clock), t - plan.endTick());
            }
            state.resultShown = t >= plan.resultTick();
            state.kind = plan.result().kind();
            state.multiplier = plan.result().multiplier();
            // Symbols come from the plan's stops, not the entity's current stops, so the panel
            // matches the spin being animated.
            System.arraycopy(SlotMachineGame.symbols(plan.stops()), 0, state.symbols, 0, SlotMachineGame.REELS);
        }
        extractPanel(entity, state, cameraPos);
    }

    private void extractPanel(SlotMachineBlockEntity entity, SlotMachineRenderState state, Vec3 cameraPos) {
        // Distance is measured to the panel's centre: the block's centre column at PANEL_Y above
        // its base.
        double distance = cameraPos.distanceTo(new Vec3(entity.getBlockPos().getX() + 0.5, entity.getBlockPos().getY() + PANEL_Y, entity.getBlockPos().getZ() + 0.5));
        float raw = (float) Math.clamp((10.0 - distance) / 2.5, 0.0, 1.0);
        // raw is 1 up to 7.5 blocks and 0 from 10 blocks, and smoothstep eases it: 8.75 blocks
        // gives raw 0.5 and visibility 0.5; 8 blocks gives 0.8 and 0.896.
        state.panelVisibility = raw * raw * (3 - 2 * raw);
        for (int i = 0; i < SlotMachineBlockEntity.SLOTS; i++) {
            ItemStack stack = entity.displayedBet(i);
            // Counts are stored for every slot, even when hidden, because panel counts visible
            // slots from them; an empty stack stores 0.
            state.counts[i] = stack.getCount();
            if (stack.isEmpty() || state.panelVisibility <= 0) {
                continue;
            }
            // Block flag, model and sprite are written only for non-empty slots on a visible
            // panel; older entries left in other slots are skipped because their count is 0.
            state.blockIcons[i] = CasinoBetIcons.drawnByFace(stack);
            // Only resolve models when the panel actually shows.
            this.itemModels.updateForTopItem(state.items[i], stack, ItemDisplayContext.GUI, entity.getLevel(), null, i);
            // Seeding just before flatIcon fixes its random input per slot index.
            ICON_RANDOM.setSeed(i);
            state.iconSprites[i] = CasinoBetIcons.flatIcon(stack, state.items[i], ICON_RANDOM);
        }
    }

    @Override
    public void submit(SlotMachineRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Machine names are submitted first, in the block's unrotated pose.
        CasinoMachineNames.submit(state, pose, collector, camera);
        int facing = state.facing.get2DDataValue();
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        // Turns the model about the block centre by a quarter turn for each step of the facing's
        // 2D data value, so one set of pixel geometry serves every facing.
        pose.rotate(new Quaternionf().rotationY((float) (-facing * Math.PI / 2)));
        pose.translate(-0.5, 0.0, -0.5);
        collector.order(1).submitCustomGeometry(pose, RenderTypes.entityCutout(SHEET), (last, vc) -> drums(vc, last, state));
        collector.order(1).submitCustomGeometry(pose, RenderTypes.entityCutout(SHEET), (last, vc) -> lights(vc, last, state));
        // The lever arm and its ball, rotated about the lever pivot.
        pose.pushPose();
        // The pivot is stored in pixels, hence the division by 16; the arm then turns about that
        // point by state.lever degrees around x.
        pose.translate(SlotMachineRenderGeometry.LEVER_PIVOT[0] / 16.0, SlotMachineRenderGeometry.LEVER_PIVOT[1] / 16.0, SlotMachineRenderGeometry.LEVER_PIVOT[2] / 16.0);
        pose.rotate(new Quaternionf().rotationX((float) Math.toRadians(state.lever)));
        // Unlike the drums and lights, which use FULL_LIGHT, the arm and ball take the block's
        // sampled light and keep their stored face normals.
        final int lightCoords = state.lightCoords;
        collector.order(1).submitCustomGeometry(pose, RenderTypes.entityCutout(SHEET), (last, vc) -> {
            quads(vc, last, SlotMachineRenderGeometry.arm(), 0xFFFFFFFF, lightCoords, false);
            quads(vc, last, SlotMachineRenderGeometry.ball(), 0xFFFFFFFF, lightCoords, false);
        });
        pose.popPose();
        // Both poses are popped before the panel, so the panel is placed in unrotated block space
        // and turned toward the camera instead.
        pose.popPose();
        if (state.panelVisibility <= 0) {
            return;
        }
        panel(state, pose, collector, camera);
    }

    /**
     * Brightness factor for a drum facet at the given angle from the drum's front.
     */
    static double shade(double theta) {
        // Gives 1.0 at the front (theta 0) and about 0.483 at 60 degrees, where cos is 0.5 and
        // 0.5^3.2 is about 0.109. Theta must stay within a quarter turn, because a negative cosine
        // makes Math.pow return NaN.
        return 0.42 + 0.58 * Math.pow(Math.cos(theta), 3.2);
    }

    /**
     * The three drums: a curved strip of the symbol sheet per reel, closed by end caps.
     */
    static void drums(VertexConsumer vc, PoseStack.Pose pose, SlotMachineRenderState state) {
        // Sixteen segments across the 120-degree arc give 7.5-degree facets.
        final int segments = 16;
        // Half of the drum's visible arc.
        final double arc = Math.toRadians(60);
        // Radius and axis position are in pixels, like every coordinate passed to vertex.
        final double radius = 7.002817496043395;
        final double pivotY = 25.75;
        final double pivotZ = 4.497182503956605;
        float[] capUv = SlotMachineRenderGeometry.CAP_UV;
        // The caps sample a single point in the middle of the cap area.
        float capU = (capUv[0] + capUv[2]) / 2;
        float capV = (capUv[1] + capUv[3]) / 2;
        for (int i = 0; i < SlotMachineGame.REELS; i++) {
            double turn = state.turn[i];
            // Turn is wrapped into [0, 8) with floor, so negative turns wrap too, and each whole
            // turn shifts v by 44/1056. For example, turn 9.5 wraps to 1.5, giving phase 682 - 66
            // = 616.
            double phase = 682.0 - 44.0 * (turn - 8 * Math.floor(turn / 8));
            double speed = state.speed[i];
            // The strip column is chosen by the drum's speed.
            int sub = speed < 0.35 ? 0 : speed < 0.62 ? 1 : 2;
            // Each reel owns three consecutive STRIP_X entries, one per speed band: below 0.35,
            // below 0.62, and the rest.
            int x0 = SlotMachineRenderGeometry.STRIP_X[i * 3 + sub];
            // The column is 40 texels wide, with a half-texel inset at each edge so samples stay
            // inside it.
            float u0 = (x0 + 0.5f) / 512f;
            float u1 = (x0 + 40 - 0.5f) / 512f;
            float sx0 = (float) SlotMachineRenderGeometry.DRUM_X0[i];
            // Each drum is 5 pixels wide along x.
            float sx1 = sx0 + 5;
            for (int s = 0; s < segments; s++) {
                double t0 = -arc + 2 * arc * s / segments;
                double t1 = -arc + 2 * arc * (s + 1) / segments;
                // At angle 0 the point is straight in front of the axis (z = pivotZ + radius);
                // positive angles move down the drum and negative ones up.
                double y0 = pivotY - radius * Math.sin(t0);
                double z0 = pivotZ + radius * Math.cos(t0);
                double y1 = pivotY - radius * Math.sin(t1);
                double z1 = pivotZ + radius * Math.cos(t1);
                // v follows the arc length radius times angle rather than height, so the symbols
                // are spread evenly around the curve.
                float v0 = (float) ((phase + 8 * radius * t0) / 1056);
                float v1 = (float) ((phase + 8 * radius * t1) / 1056);
                // Shade is computed per edge and interpolated across the facet; drumBrightness
                // scales it and gray clamps the product.
                int shade0 = gray(shade(t0) * state.drumBrightness);
                int shade1 = gray(shade(t1) * state.drumBrightness);
                vertex(vc, pose, sx0, y0, z0, u0, v0, shade0, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
                vertex(vc, pose, sx0, y1, z1, u0, v1, shade1, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
                vertex(vc, pose, sx1, y1, z1, u1, v1, shade1, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
                vertex(vc, pose, sx1, y0, z0, u1, v0, shade0, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
            }
            // The end caps: a fan of quads around the drum's axis on each side.
            int capShade = gray(0.45 * state.drumBrightness);
            for (int side = 0; side < 2; side++) {
                float cx = side == 0 ? sx0 : sx1;
                // s steps by 2 up to 14, so each side gets eight quads, each joining the axis to
                // three arc points two segments apart.
                for (int s = 0; s + 2 <= segments; s += 2) {
                    // On side 0 the first and last arc points swap, so its winding is the reverse
                    // of side 1's and each cap faces out of its own end.
                    double a = -arc + 2 * arc * (side == 0 ? s + 2 : s) / segments;
                    double b = -arc + 2 * arc * (s + 1) / segments;
                    double c = -arc + 2 * arc * (side == 0 ? s : s + 2) / segments;
                    vertex(vc, pose, cx, pivotY, pivotZ, capU, capV, capShade, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
                    vertex(vc, pose, cx, pivotY - radius * Math.sin(a), pivotZ + radius * Math.cos(a), capU, capV, capShade, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
                    vertex(vc, pose, cx, pivotY - radius * Math.sin(b), pivotZ + radius * Math.cos(b), capU, capV, capShade, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
                    vertex(vc, pose, cx, pivotY - radius * Math.sin(c), pivotZ + radius * Math.cos(c), capU, capV, capShade, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
                }
            }
        }
    }

    /** The beacon lamp and the fifteen bulbs, drawn full-bright. */
    static void lights(VertexConsumer vc, PoseStack.Pose pose, SlotMachineRenderState state) {
        // A lamp value of 0 still gives 0.30 (gray 77), and 1 gives full white.
        int lamp = gray(0.30 + 0.70 * state.lamp);
        quads(vc, pose, SlotMachineRenderGeometry.lamp(), lamp, FULL_LIGHT, true);
        float[] bulbUv = SlotMachineRenderGeometry.BULB_UV;
        // Each bulb is a square reaching half a pixel each way from its centre, in the x-y plane
        // at the bulb's z.
        final float bs = 0.5f;
        for (int i = 0; i < SlotMachineSpin.BULBS; i++) {
            // BULBS packs three pixel coordinates per bulb.
            float lx = (float) SlotMachineRenderGeometry.BULBS[i * 3];
            float ly = (float) SlotMachineRenderGeometry.BULBS[i * 3 + 1];
            float lz = (float) SlotMachineRenderGeometry.BULBS[i * 3 + 2];
            int color = gray(0.28 + 0.72 * state.bulbs[i]);
            vertex(vc, pose, lx - bs, ly + bs, lz, bulbUv[0], bulbUv[1], color, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
            vertex(vc, pose, lx - bs, ly - bs, lz, bulbUv[0], bulbUv[3], color, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
            vertex(vc, pose, lx + bs, ly - bs, lz, bulbUv[2], bulbUv[3], color, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
            vertex(vc, pose, lx + bs, ly + bs, lz, bulbUv[2], bulbUv[1], color, FULL_LIGHT, LIT[0], LIT[1], LIT[2]);
        }
    }

    private static int gray(double value) {
        // The value is clamped to [0, 1] before scaling: 0.5 gives 128, or 0xFF808080, and 1.7
        // gives opaque white.
        int v = (int) Math.round(255.0 * Math.max(0, Math.min(1, value)));
        return 0xFF000000 | v << 16 | v << 8 | v;
    }

    /**
     * Draws packed quads: 23 floats per quad, four corners of x, y, z, u, v followed by the face normal.
     *
     * @param lit replace the stored normal with the fixed upward one.
     */
    private static void quads(VertexConsumer vc, PoseStack.Pose pose, float[] data, int color, int light, boolean lit) {
        // 23 floats = four corners of 5 floats, plus 3 normal floats.
        final int stride = 23;
        // Trailing floats that don't fill a whole quad are skipped.
        for (int q = 0; q + stride <= data.length; q += stride) {
            float nx = lit ? LIT[0] : data[q + 20], ny = lit ? LIT[1] : data[q + 21], nz = lit ? LIT[2] : data[q + 22];
            for (int v = 0; v < 4; v++) {
                int o = q + v * 5;
                vertex(vc, pose, data[o], data[o + 1], data[o + 2], data[o + 3], data[o + 4], color, light, nx, ny, nz);
            }
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, double x, double y, double z,
                               float u, float v, int color, int light, float nx, float ny, float nz) {
        // Coordinates arrive in pixels and are divided by 16 into block units; the normal is
        // transformed by the pose's normal matrix.
        vc.addVertex(pose, (float) (x / 16.0), (float) (y / 16.0), (float) (z / 16.0)).setColor(color).setUv(u, v)
            .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light)
            .setNormal(pose, nx, ny, nz);
    }

    private void panel(SlotMachineRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Counts only slots that extractPanel recorded as non-empty.
        int visibleSlots = 0;
        for (int i = 0; i < SlotMachineBlockEntity.SLOTS; i++) {
            if (state.counts[i] > 0) {
                visibleSlots++;
            }
        }
        // Without a bet there is no panel.
        if (visibleSlots == 0) {
            return;
        }
        boolean showResult = state.resultShown;
        // Width is the largest of 116, 46 per bet plus 8, and the caption width plus 12 when
        // shown. Three bets give 146 unless the caption is wider.
        int width = Math.max(Math.max(116, visibleSlots * 46 + 8), showResult ? textWidth(resultText(state).getVisualOrderText()) + 12 : 0);
        // The bet row, plus the symbol strip and the caption once the result is shown.
        int height = 39 + (showResult ? 39 : 0);
        // The origin is the panel's centre: width 146 and height 78 give left -73 and top -39.
        int left = -width / 2;
        int top = -height / 2;
        pose.pushPose();
        // The panel sits 0.09 blocks low when nearly hidden and rises into place as visibility
        // reaches 1.
        pose.translate(0.5, PANEL_Y - 0.09 * (1 - state.panelVisibility), 0.5);
        pose.rotate(camera.orientation);
        float scale = 0.011f * state.panelVisibility;
        // y is negated so panel y grows downward like text layout, and the whole card shrinks to
        // nothing at 10 blocks.
        pose.scale(scale, -scale, scale);
        background(collector, pose, left - 3, top - 3, left + width + 3, top + height + 3, FRAME);
        // Each layer moves one unit along z so it draws over the previous one without z-fighting.
        pose.translate(0, 0, 1);
        background(collector, pose, left - 2, top - 2, left + width + 2, top + height + 2, INSIDE);
        pose.translate(0, 0, 1);
        background(collector, pose, left + 1, top + 1, left + width - 1, top + 17, HEADER_EDGE);
        // Pushed so the title's z offsets don't carry over to the bet row.
        pose.pushPose();
        pose.translate(0, 0, 1);
        background(collector, pose, left + 2, top + 2, left + width - 2, top + 16, HEADER);
        pose.translate(0, 0, 1);
        FormattedCharSequence title = Component.translatable("gui.roulettecasino.slot.panel_title").getVisualOrderText();
        collector.submitText(pose, -textWidth(title) / 2f, top + 5, title, true, Font.DisplayMode.NORMAL, FULL_LIGHT, TITLE, 0, 0);
        pose.popPose();
        // The bet row starts below the header bar, which ends at top + 17, and is 18 units tall.
        int rowTop = top + 19;
        background(collector, pose, left + 3, rowTop, left + width - 3, rowTop + 18, ROW);
        int shown = 0;
        // Cells are centred on x 0; two bets start at -46.
        int startX = -(visibleSlots * CELL_W) / 2;
        for (int i = 0; i < SlotMachineBlockEntity.SLOTS; i++) {
            if (state.counts[i] == 0) {
                continue;
            }
            // shown advances only for filled slots, so gaps in slot indices leave no gaps in the
            // row.
            int x = startX + (shown++) * CELL_W;
            pose.pushPose();
            pose.translate(0, 0, 1);
            // A flat sprite when the item has one, otherwise the item model.
            if (state.iconSprites[i] != null) {
                // A 14-by-14 icon starting 4 units into the cell.
                spriteIcon(collector, pose, state.iconSprites[i], x + 4, rowTop + 2, x + 18, rowTop + 16);
            } else {
                pose.pushPose();
                pose.translate(x + 11, rowTop + 9.5, 1);
                // Scale 14 with y negated again undoes the panel's flip for the item model,
                // centred on the icon area.
                pose.scale(14, -14, 14);
                if (state.blockIcons[i]) {
                    pose.rotate(BLOCK_GUI_INVERSE);
                    pose.scale(1.6f, 1.6f, 1.6f);
                } else {
                    CasinoBetIcons.inFrontOfPanel(pose);
                    CasinoBetIcons.fullLight(pose);
                }
                state.items[i].submit(pose, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
                pose.popPose();
            }
            // The count text sits to the right of the 14-unit icon.
            collector.submitText(pose, x + 21, rowTop + 5, Component.literal("×" + state.counts[i]).getVisualOrderText(), true, Font.DisplayMode.NORMAL, FULL_LIGHT, 0xFFFFFFFF, 0, 0);
            pose.popPose();
        }
        if (showResult) {
            // Starts 2 units below the bet row, which ends at rowTop + 18.
            int stripTop = rowTop + 20;
            // The three symbols that came up.
            background(collector, pose, left + 3, stripTop, left + width - 3, stripTop + 19, ROW);
            pose.pushPose();
            pose.translate(0, 0, 1);
            for (int i = 0; i < SlotMachineGame.REELS; i++) {
                // ICON_UV holds u0, v0, u1, v1 for each symbol, so the symbol value times 4
                // selects its entry.
                float[] uv = { SlotMachineRenderGeometry.ICON_UV[state.symbols[i] * 4], SlotMachineRenderGeometry.ICON_UV[state.symbols[i] * 4 + 1],
                    SlotMachineRenderGeometry.ICON_UV[state.symbols[i] * 4 + 2], SlotMachineRenderGeometry.ICON_UV[state.symbols[i] * 4 + 3] };
                // With three reels the icons start at -25, -7 and 11 and are each 14 wide, so the
                // strip is centred on 0.
                float ix = -25 + i * 18;
                sheetIcon(collector, pose, uv, ix, stripTop + 2.5f, ix + 14, stripTop + 16.5f);
            }
            pose.popPose();
            // The result caption on its own bar.
            int captionTop = stripTop + 21;
            background(collector, pose, left + 1, captionTop, left + width - 1, captionTop + 15, ROW);
            pose.pushPose();
            pose.translate(0, 0, 1);
            FormattedCharSequence result = resultText(state).getVisualOrderText();
            collector.submitText(pose, -textWidth(result) / 2f, captionTop + 4, result, true, Font.DisplayMode.NORMAL, FULL_LIGHT, RESULT_COLOR[state.kind.ordinal()], 0, 0);
            pose.popPose();
        }
        pose.popPose();
    }

    // Caption colour and multiplier colour for each result kind, indexed by ordinal.
    private static final int[] RESULT_COLOR = { 0xFFFF5555, 0xFFFFFF55, 0xFF55FF55, 0xFF55FFFF, 0xFFFFAA00 };
    /**
     * Both arrays need one entry per result kind in enum declaration order. RESULT_NUMBER values
     * have no alpha byte because withColor takes an RGB value.
     */
    private static final int[] RESULT_NUMBER = { 0xFFFFFF, 0xFFFFFF, 0xFFFF55, 0xFFFF55, 0xFFFFFF };

    /** The bold result caption, with the multiplier highlighted on wins. */
    static Component resultText(SlotMachineRenderState state) {
        // The switch expression must cover every kind, so a new kind fails to compile here until
        // it gets a key.
        String key = switch (state.kind) {
            case NONE -> "gui.roulettecasino.slot.result_lose";
            case PUSH -> "gui.roulettecasino.slot.result_push";
            case WIN, BIG -> "gui.roulettecasino.slot.result_win";
            case JACKPOT -> "gui.roulettecasino.slot.result_jackpot";
        };
        // Lose and push captions take no argument; the other kinds pass the multiplier as a
        // coloured ×N argument.
        Component line = switch (state.kind) {
            case NONE, PUSH -> Component.translatable(key);
            default -> Component.translatable(key, Component.literal("×" + state.multiplier).withColor(RESULT_NUMBER[state.kind.ordinal()]));
        };
        // Bold is applied to a copy and covers the whole line, including the multiplier argument.
        return line.copy().withStyle(ChatFormatting.BOLD);
    }

    private int textWidth(FormattedCharSequence sequence) {
        // Width in the context font's units, the same units the panel layout uses before scaling.
        return measure.applyAsInt(sequence);
    }

    private static void background(SubmitNodeCollector collector, PoseStack pose, float left, float top, float right, float bottom, int color) {
        CasinoPanelStyle.background(collector, pose, left, top, right, bottom, color);
    }

    private static void spriteIcon(SubmitNodeCollector collector, PoseStack pose, TextureAtlasSprite sprite,
                                   float left, float top, float right, float bottom) {
        // UVs are the sprite's bounds on its own atlas.
        picture(collector, pose, sprite.atlasLocation(), sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1(), left, top, right, bottom);
    }

    private static void sheetIcon(SubmitNodeCollector collector, PoseStack pose, float[] uv,
                                  float left, float top, float right, float bottom) {
        picture(collector, pose, SHEET, uv[0], uv[1], uv[2], uv[3], left, top, right, bottom);
    }

    private static void picture(SubmitNodeCollector collector, PoseStack pose, Identifier texture,
                                float u0, float v0, float u1, float v1,
                                float left, float top, float right, float bottom) {
        // One quad using the text render type of the given texture, with corners top-left,
        // bottom-left, bottom-right, top-right.
        collector.submitCustomGeometry(pose, RenderTypes.text(texture), (last, vc) -> {
            iconVertex(vc, last, left, top, u0, v0);
            iconVertex(vc, last, left, bottom, u0, v1);
            iconVertex(vc, last, right, bottom, u1, v1);
            iconVertex(vc, last, right, top, u1, v0);
        });
    }

    private static void iconVertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float u, float v) {
        // z 1 lifts the icon above the background drawn in the same pose; white full-bright colour
        // shows the texture unchanged.
        vc.addVertex(pose, x, y, 1).setColor(0xFFFFFFFF).setUv(u, v).setLight(FULL_LIGHT);
    }

    @Override
    public int getViewDistance() {
        // Render distance of 64 blocks.
        return 64;
    }

    @Override
    public AABB getRenderBoundingBox(SlotMachineBlockEntity entity) {
        // The box reaches 2.5 blocks beyond the block horizontally, one pixel below it and 5
        // blocks up, enclosing the panel at PANEL_Y. A block at the origin gives x from -2.5 to
        // 3.5.
        return new AABB(-2.5, -0.0625, -2.5, 3.5, 5, 3.5).move(entity.getBlockPos());
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
