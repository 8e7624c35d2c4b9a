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

/// Renders the Fortune Wheel: the spinning disc face with a blur ramp between sprite frames, the
/// sixteen bulbs, the flapper on its hinge, the machine name and, when the camera is close, a
/// panel showing the current bets and the result.
///
/// All geometry samples one sprite sheet ({@code fortune_wheel.png}). The disc face is drawn once
/// opaque and, while the blur ramp is between two frames, a second time translucent on top of it.
public final class FortuneWheelRenderer implements CasinoBlockEntityRenderer<FortuneWheelBlockEntity, FortuneWheelRenderState> {

    /// The block entity's sprite sheet.
    private static final Identifier SHEET = Identifier.fromNamespaceAndPath("roulettecasino", "textures/entity/fortune_wheel.png");

    /// Full-bright packed light.
    private static final int FULL_LIGHT = 0xF000F0;
    /// Reseeded per slot so the flat icon picked for a bet stays stable between frames.
    private static final RandomSource ICON_RANDOM = RandomSource.create(0L);

    /// Inverse of the GUI block-item rotation (30° about X, 225° about Y).
    private static final Quaternionf BLOCK_GUI_INVERSE = new Quaternionf()
            .rotationXYZ((float) Math.toRadians(30), (float) Math.toRadians(225), 0)
            .conjugate();

    /// Height of the bet panel's center above the block's base, in blocks.
    static final double PANEL_Y = 2.7;

    // Panel metrics.
    private static final int CELL_W = 46;
    /**
     * Width floor for the bet panel; with three bets the cells need 3 * 46 + 8 = 146, exactly this
     * minimum.
     */
    private static final int MIN_PANEL_W = 146;

    /**
     * Panel colors are ARGB, with alpha in the top byte.
     */
    private static final int FRAME = 0xF8A77A37;
    private static final int INSIDE = 0xF0224938;
    private static final int HEADER_EDGE = 0xF8E9C66B;
    private static final int HEADER = 0xF415503E;
    private static final int ROW = 0xB024302B;
    private static final int TITLE = 0xFFF9ECC1;

    /// Verdict text color per result kind.
    private static final int[] RESULT_COLOR = {0xFFFF5555, 0xFFFFAA00, 0xFFFFFF55, 0xFF55FF55, 0xFFFFAA00};
    /// Multiplier figure color per result kind.
    private static final int[] RESULT_NUMBER = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFF55, 0xFFFFFF};

    private final ItemModelResolver itemModels;
    /// Text width measurement, bound once from the context's font.
    private final ToIntFunction<FormattedCharSequence> measure;

    public FortuneWheelRenderer(final BlockEntityRendererProvider.Context context) {
        itemModels = context.itemModelResolver();
        measure = context.font()::width;
    }

    @Override
    public FortuneWheelRenderState createRenderState() {
        return new FortuneWheelRenderState();
    }

    @Override
    public void extractRenderState(FortuneWheelBlockEntity entity, FortuneWheelRenderState state, float partialTick,
            Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        CasinoBlockEntityRenderer.super.extractRenderState(entity, state, partialTick, cameraPos, crumblingOverlay);
        state.facing = entity.getBlockState().getValue(FortuneWheelBlock.FACING);

        final Level level = entity.getLevel();
        final FortuneWheelSpin.Plan plan = entity.plan();
        // Per-block phase clock for the idle bulb pattern.
        final double clock = CasinoIdleLights.clock(level == null ? 0.0 : (double) level.getGameTime() + partialTick,
                entity.getBlockPos().getX(), entity.getBlockPos().getY(), entity.getBlockPos().getZ());
        // The spin animation runs only with a plan and a level; otherwise the disc rests on the
        // stop segment.
        if (plan != null && level != null) {
            // Elapsed ticks include partialTick so the disc, flapper and bulbs move smoothly
            // between game ticks.
            final double ticks = (double) level.getGameTime() + partialTick - entity.spinStart();
            state.turn = plan.turn(ticks);
            state.speed = plan.speed(ticks);
            state.flapper = plan.flapper(ticks);
            state.brightness = (float) plan.flash(ticks);
            // Once the game has ended the bulbs blend from the spin pattern back into the idle one.
            for (int i = 0; i < state.bulbs.length; i++) {
                // The blend is driven by ticks since the plan's end tick, which is negative before
                // the game ends.
                state.bulbs[i] = (float) CasinoIdleLights.afterGame(plan.bulb(i, ticks),
                        CasinoIdleLights.bulb(i, state.bulbs.length, clock),
                        ticks - plan.endTick());
            }
            // The result line waits for the plan's result tick, though kind and quarters below are
            // filled in every frame.
            state.resultShown = ticks >= plan.resultTick();
        } else {
            state.turn = FortuneWheelSpin.restTurn(entity.stop());
            state.flapper = 0;
            state.speed = 0;
            state.brightness = 1;
            for (int i = 0; i < state.bulbs.length; i++) {
                state.bulbs[i] = (float) CasinoIdleLights.bulb(i, state.bulbs.length, clock);
            }
            state.resultShown = false;
        }
        // Set in both branches from the stored stop, so the panel text has values whenever
        // resultShown is true.
        state.quarters = FortuneWheelGame.quarters(entity.stop());
        state.kind = entity.resultKind();

        extractPanel(entity, state, cameraPos);
    }

    /// Fades the bet panel in with camera proximity and prepares the icons of the displayed bets.
    private void extractPanel(final FortuneWheelBlockEntity entity, final FortuneWheelRenderState state,
            final Vec3 cameraPos) {
        final Vec3 center = new Vec3(entity.getBlockPos().getX() + 0.5, entity.getBlockPos().getY() + PANEL_Y,
                entity.getBlockPos().getZ() + 0.5);
        // Fully visible within 7.5 blocks, hidden beyond 10, with a linear ramp over the 2.5
        // blocks between.
        final float t = (float) Math.clamp((10.0 - cameraPos.distanceTo(center)) / 2.5, 0.0, 1.0);
        // Smoothstep eases the ramp: t = 0.5 (8.75 blocks away) stays 0.5, t = 0.25 gives 0.15625.
        state.panelVisibility = t * t * (3.0f - 2.0f * t);

        for (int slot = 0; slot < FortuneWheelBlockEntity.SLOTS; slot++) {
            final ItemStack stack = entity.displayedBet(slot);
            // Counts are set for every slot, including empty ones (count 0), because panel() uses
            // them to choose which slots to draw.
            state.counts[slot] = stack.getCount();
            // Icon work is skipped for empty slots and while the panel is hidden; any older icon
            // data left in those slots is never read, since panel() skips count 0 and is not
            // called at zero visibility.
            if (stack.isEmpty() || state.panelVisibility <= 0.0f) {
                continue;
            }
            state.blockIcons[slot] = CasinoBetIcons.drawnByFace(stack);
            itemModels.updateForTopItem(state.items[slot], stack, ItemDisplayContext.GUI, entity.getLevel(), null, slot);
            // A flat sprite icon, when the stack has one, replaces the item model on the panel.
            ICON_RANDOM.setSeed(slot);
            // Reseeding with the slot index makes the random choice repeat identically every
            // frame.
            state.iconSprites[slot] = CasinoBetIcons.flatIcon(stack, state.items[slot], ICON_RANDOM);
        }
    }

    @Override
    public void submit(FortuneWheelRenderState state, PoseStack stack, SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        // The machine name is submitted before the facing rotation is pushed.
        CasinoMachineNames.submit(state, stack, collector, cameraState);
        stack.pushPose();
        // Turn the model to the block's facing.
        stack.translate(0.5, 0, 0.5);
        // Rotates about the block's center by -90° per horizontal data value; SOUTH (value 0)
        // needs no turn.
        stack.rotate(new Quaternionf().rotationY((float) (-state.facing.get2DDataValue() * Math.PI / 2)));
        stack.translate(-0.5, 0, -0.5);

        stack.pushPose();
        // The disc pivots on its axle; geometry is in model pixels, hence the division by 16.
        stack.translate(FortuneWheelRenderGeometry.AXLE[0] / 16.0, FortuneWheelRenderGeometry.AXLE[1] / 16.0, 0);
        // Each segment of turn is FortuneWheelSpin.DEGREES of rotation about Z.
        stack.rotate(new Quaternionf().rotationZ((float) Math.toRadians(-state.turn * FortuneWheelSpin.DEGREES)));
        // Blur ramp: the lower frame is drawn opaque and the upper frame is blended over it at the
        // ramp's alpha; at full alpha only the upper frame is drawn.
        final FortuneWheelBlur.Blend blend = FortuneWheelBlur.at(state.speed);
        // At alpha 255 the upper frame is drawn opaque alone; at alpha 0 only the lower frame
        // shows.
        final int lower = blend.alpha() == 255 ? blend.upper() : blend.lower();
        // Order 1 for the opaque face and order 2 for the translucent overlay, so the overlay is
        // drawn over the face.
        collector.order(1).submitCustomGeometry(stack, RenderTypes.entityCutout(SHEET),
                (pose, consumer) -> face(consumer, pose, state, lower, 255));
        if (blend.alpha() > 0 && blend.alpha() < 255) {
            collector.order(2).submitCustomGeometry(stack, RenderTypes.entityTranslucent(SHEET),
                    (pose, consumer) -> face(consumer, pose, state, blend.upper(), blend.alpha()));
        }
        stack.popPose();

        // Bulbs sit on the fixed frame, outside the spinning disc.
        collector.order(1).submitCustomGeometry(stack, RenderTypes.entityCutout(SHEET),
                (pose, consumer) -> lights(consumer, pose, state));

        // The flapper swings about its hinge.
        stack.pushPose();
        stack.translate(FortuneWheelRenderGeometry.HINGE[0] / 16.0, FortuneWheelRenderGeometry.HINGE[1] / 16.0, 0);
        stack.rotate(new Quaternionf().rotationZ((float) Math.toRadians(state.flapper)));
        // Unlike the disc and bulbs, which use FULL_LIGHT, the flapper takes the block's world
        // light.
        final int pennantLight = state.lightCoords;
        collector.order(1).submitCustomGeometry(stack, RenderTypes.entityCutout(SHEET),
                (pose, consumer) -> quads(consumer, pose, FortuneWheelRenderGeometry.pennant(),
                        0xFFFFFFFF, pennantLight, false));
        stack.popPose();
        // Leaves the facing rotation; the panel is positioned and billboarded independently of
        // facing.
        stack.popPose();

        if (state.panelVisibility > 0.0f) {
            panel(state, stack, collector, cameraState);
        }
    }

    /// Draws the disc face with plate sprite {@code segment}, tinted by the flash brightness and
    /// drawn at alpha {@code plateAlpha}.
    static void face(final VertexConsumer consumer, final PoseStack.Pose pose, final FortuneWheelRenderState state,
            final int segment, final int plateAlpha) {
        // PLATE_UV holds four floats (u0, v0, u1, v1) per frame, so segment selects entries
        // segment * 4 to segment * 4 + 3.
        final float[] uv = FortuneWheelRenderGeometry.PLATE_UV;
        final int u = segment * 4;
        // A 40-pixel square, 2.5 blocks across, set 11 pixels in front of the axle.
        final double ext = 20.0;
        final double depth = 11.0;
        // The gray tint keeps its RGB and swaps the alpha byte for plateAlpha; & binds tighter
        // than |, and << tighter than both.
        final int color = gray(state.brightness) & 0x00FFFFFF | plateAlpha << 24;
        // The normal is pre-rotated against the disc's turn so that it still points up after the
        // pose's rotation.
        final float angle = (float) Math.toRadians(-state.turn * FortuneWheelSpin.DEGREES);
        final float nx = (float) Math.sin(angle);
        final float ny = (float) Math.cos(angle);
        // Corners run top-left, bottom-left, bottom-right, top-right, with v0 at the top edge.
        vertex(consumer, pose, -ext, ext, depth, uv[u], uv[u + 1], color, FULL_LIGHT, nx, ny, 0);
        vertex(consumer, pose, -ext, -ext, depth, uv[u], uv[u + 3], color, FULL_LIGHT, nx, ny, 0);
        vertex(consumer, pose, ext, -ext, depth, uv[u + 2], uv[u + 3], color, FULL_LIGHT, nx, ny, 0);
        vertex(consumer, pose, ext, ext, depth, uv[u + 2], uv[u + 1], color, FULL_LIGHT, nx, ny, 0);
    }

    /// Draws the sixteen bulbs, each dimmed between 28% and full brightness by its light level.
    static void lights(final VertexConsumer consumer, final PoseStack.Pose pose, final FortuneWheelRenderState state) {
        final float[] uv = FortuneWheelRenderGeometry.BULB_UV;
        // Half-size of each bulb quad, making bulbs one pixel square.
        final double h = 0.5;
        for (int i = 0; i < FortuneWheelSpin.BULBS; i++) {
            // The bulb table holds three floats (x, y, z) per bulb, in pixels.
            final double x = FortuneWheelRenderGeometry.BULBS[3 * i];
            final double y = FortuneWheelRenderGeometry.BULBS[3 * i + 1];
            final double z = FortuneWheelRenderGeometry.BULBS[3 * i + 2];
            // An unlit bulb (0) gives 0.28, channel 71; a fully lit one gives channel 255.
            final int color = gray(0.28 + 0.72 * state.bulbs[i]);
            vertex(consumer, pose, x - h, y + h, z, uv[0], uv[1], color, FULL_LIGHT, 0, 1, 0);
            vertex(consumer, pose, x - h, y - h, z, uv[0], uv[3], color, FULL_LIGHT, 0, 1, 0);
            vertex(consumer, pose, x + h, y - h, z, uv[2], uv[3], color, FULL_LIGHT, 0, 1, 0);
            vertex(consumer, pose, x + h, y + h, z, uv[2], uv[1], color, FULL_LIGHT, 0, 1, 0);
        }
    }

    /// Opaque gray ARGB color for {@code brightness} clamped to [0, 1].
    private static int gray(final double brightness) {
        // For example 0.5 rounds 127.5 up to channel 128, giving 0xFF808080.
        final int channel = (int) Math.round(255 * Math.max(0, Math.min(1, brightness)));
        return 0xFF000000 | channel << 16 | channel << 8 | channel;
    }

    /// Emits a quad table of 23-float records: four corners of x, y, z, u, v followed by the face
    /// normal. With {@code upNormal} every quad takes the up-normal instead of its own.
    private static void quads(final VertexConsumer consumer, final PoseStack.Pose pose, final float[] table,
            final int color, final int light, final boolean upNormal) {
        // A trailing record shorter than 23 floats is ignored.
        for (int base = 0; base + 23 <= table.length; base += 23) {
            final float nx = upNormal ? 0 : table[base + 20];
            final float ny = upNormal ? 1 : table[base + 21];
            final float nz = upNormal ? 0 : table[base + 22];
            for (int corner = 0; corner < 4; corner++) {
                // Corner k's x, y, z, u, v start at base + 5k; the normal follows at offsets 20 to
                // 22.
                final int v = base + corner * 5;
                vertex(consumer, pose, table[v], table[v + 1], table[v + 2], table[v + 3], table[v + 4], color, light,
                        nx, ny, nz);
            }
        }
    }

    /// Emits one entity vertex; positions are given in model pixels (1/16 block).
    private static void vertex(final VertexConsumer consumer, final PoseStack.Pose pose, final double x, final double y,
            final double z, final float u, final float v, final int color, final int light, final float nx,
            final float ny, final float nz) {
        consumer.addVertex(pose, (float) (x / 16.0), (float) (y / 16.0), (float) (z / 16.0))
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    private void panel(final FortuneWheelRenderState state, final PoseStack stack, final SubmitNodeCollector collector,
            final CameraRenderState cameraState) {
        // Only non-empty slots get a cell; with no bets the panel is not drawn at all.
        int bets = 0;
        for (int slot = 0; slot < FortuneWheelBlockEntity.SLOTS; slot++) {
            if (state.counts[slot] > 0) {
                bets++;
            }
        }
        if (bets == 0) {
            return;
        }
        final boolean result = state.resultShown;
        // Width is the largest of the minimum, the cells plus 8 units of padding, and, when shown,
        // the result text plus 12.
        final int width = Math.max(Math.max(MIN_PANEL_W, bets * CELL_W + 8),
                result ? textWidth(resultText(state).getVisualOrderText()) + 12 : 0);
        // 39 units cover the header and bet row; the result row adds 18.
        final int height = 39 + (result ? 18 : 0);
        final int left = -width / 2;
        final int top = -height / 2;

        stack.pushPose();
        // The panel rises up to 0.09 blocks into place as it fades in.
        stack.translate(0.5, PANEL_Y - 0.09 * (1.0f - state.panelVisibility), 0.5);
        // Billboards the panel toward the camera.
        stack.rotate(cameraState.orientation);
        final float scale = 0.011f * state.panelVisibility;
        // Negative Y makes panel y grow downward as in GUI text; the panel shrinks to nothing as
        // visibility falls, e.g. 146 units span about 1.6 blocks at full visibility.
        stack.scale(scale, -scale, scale);

        background(collector, stack, left - 3, top - 3, left + width + 3, top + height + 3, FRAME);
        // Each layer steps 1 unit toward the viewer so it draws over the previous one.
        stack.translate(0, 0, 1);
        background(collector, stack, left - 2, top - 2, left + width + 2, top + height + 2, INSIDE);
        stack.translate(0, 0, 1);
        background(collector, stack, left + 1, top + 1, left + width - 1, top + 17, HEADER_EDGE);
        // The header's extra depth steps are popped, so the bet row starts from the frame's depth.
        stack.pushPose();
        stack.translate(0, 0, 1);
        background(collector, stack, left + 2, top + 2, left + width - 2, top + 16, HEADER);
        stack.translate(0, 0, 1);
        final FormattedCharSequence title = Component.translatable("gui.roulettecasino.wheel.panel_title")
                .getVisualOrderText();
        collector.submitText(stack, -textWidth(title) / 2f, top + 5, title, true, Font.DisplayMode.NORMAL,
                FULL_LIGHT, TITLE, 0, 0);
        stack.popPose();

        final int rowTop = top + 19;
        background(collector, stack, left + 3, rowTop, left + width - 3, rowTop + 18, ROW);
        // Cells are centered on x = 0: with three bets they start at -69, -23 and 23.
        int firstCellX = -bets * CELL_W / 2;
        int shown = 0;
        for (int bet = 0; bet < FortuneWheelBlockEntity.SLOTS; bet++) {
            if (state.counts[bet] == 0) {
                continue;
            }
            final int cx = firstCellX + shown++ * CELL_W;
            stack.pushPose();
            stack.translate(0, 0, 1);
            // A flat sprite fills a 14-unit square at the cell's left.
            if (state.iconSprites[bet] != null) {
                spriteIcon(collector, stack, state.iconSprites[bet], cx + 4, rowTop + 2, cx + 18, rowTop + 16);
            } else {
                stack.pushPose();
                // An item model is centered on the same square, scaled to 14 units, with y flipped
                // back up.
                stack.translate(cx + 11.0, rowTop + 9.5, 1);
                stack.scale(14.0f, -14.0f, 14.0f);
                if (state.blockIcons[bet]) {
                    // Block items get the inverse of the 30°/225° GUI rotation and a 1.6×
                    // enlargement.
                    stack.rotate(BLOCK_GUI_INVERSE);
                    stack.scale(1.6f, 1.6f, 1.6f);
                } else {
                    CasinoBetIcons.inFrontOfPanel(stack);
                    CasinoBetIcons.fullLight(stack);
                }
                state.items[bet].submit(stack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
                stack.popPose();
            }
            // The stake count follows the icon as "×" plus the count.
            collector.submitText(stack, cx + 21, rowTop + 5,
                    Component.literal("\u00D7" + state.counts[bet]).getVisualOrderText(), true,
                    Font.DisplayMode.NORMAL, FULL_LIGHT, 0xFFFFFFFF, 0, 0);
            stack.popPose();
        }

        if (result) {
            final int resultTop = rowTop + 20;
            background(collector, stack, left + 1, resultTop, left + width - 1, resultTop + 15, ROW);
            stack.pushPose();
            stack.translate(0, 0, 1);
            final FormattedCharSequence line = resultText(state).getVisualOrderText();
            collector.submitText(stack, -textWidth(line) / 2f, resultTop + 4, line, true,
                    Font.DisplayMode.NORMAL, FULL_LIGHT, RESULT_COLOR[state.kind.ordinal()], 0, 0);
            stack.popPose();
        }
        stack.popPose();
    }

    /// The panel verdict line for the frozen render-state snapshot.
    static Component resultText(final FortuneWheelRenderState state) {
        final String key = switch (state.kind) {
            // A NONE result that still pays some quarters uses the rounded wording instead of the
            // losing one.
            case NONE -> state.quarters > 0 ? "gui.roulettecasino.wheel.result_rounded"
                    : "gui.roulettecasino.wheel.result_lose";
            case PARTIAL -> "gui.roulettecasino.wheel.result_partial";
            case PUSH -> "gui.roulettecasino.wheel.result_push";
            case WIN -> "gui.roulettecasino.wheel.result_win";
            case JACKPOT -> "gui.roulettecasino.wheel.result_jackpot";
        };
        // The multiplier figure is passed as the verdict key's argument, in its own per-kind
        // color.
        final MutableComponent multiplier = Component.translatable(FortuneWheelGame.multiplierKey(state.quarters))
                .withColor(RESULT_NUMBER[state.kind.ordinal()]);
        return Component.translatable(key, multiplier).copy().withStyle(ChatFormatting.BOLD);
    }

    private int textWidth(final FormattedCharSequence text) {
        return measure.applyAsInt(text);
    }

    /// Fills a panel rectangle in the shared casino panel style.
    private static void background(final SubmitNodeCollector collector, final PoseStack stack,
            final float x1, final float y1, final float x2, final float y2, final int color) {
        CasinoPanelStyle.background(collector, stack, x1, y1, x2, y2, color);
    }

    /// Draws an atlas sprite stretched over the rectangle.
    private static void spriteIcon(final SubmitNodeCollector collector, final PoseStack stack, final TextureAtlasSprite sprite,
            final float x1, final float y1, final float x2, final float y2) {
        picture(collector, stack, sprite.atlasLocation(), sprite.getU0(), sprite.getV0(),
                sprite.getU1(), sprite.getV1(), x1, y1, x2, y2);
    }

    /// Draws the sheet's UV rect {@code (u0, v0, u1, v1)} from {@code packed} over the rectangle.
    private static void sheetIcon(final SubmitNodeCollector collector, final PoseStack stack, final float[] packed,
            final float x1, final float y1, final float x2, final float y2) {
        picture(collector, stack, SHEET, packed[0], packed[1], packed[2], packed[3], x1, y1, x2, y2);
    }

    private static void picture(final SubmitNodeCollector collector, final PoseStack stack, final Identifier texture,
            final float u0, final float v0, final float u1, final float v1, final float x1, final float y1,
            final float x2, final float y2) {
        // Icons use the text render type of the given texture and sit at z = 1 in panel space.
        collector.submitCustomGeometry(stack, RenderTypes.text(texture), (pose, consumer) -> {
            iconVertex(consumer, pose, x1, y1, u0, v0);
            iconVertex(consumer, pose, x1, y2, u0, v1);
            iconVertex(consumer, pose, x2, y2, u1, v1);
            iconVertex(consumer, pose, x2, y1, u1, v0);
        });
    }

    private static void iconVertex(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float x, final float y, final float u, final float v) {
        consumer.addVertex(pose, x, y, 1.0f).setColor(0xFFFFFFFF).setUv(u, v).setLight(FULL_LIGHT);
    }

    public int getViewDistance() {
        // Render distance, in blocks.
        return 64;
    }

    @Override
    public AABB getRenderBoundingBox(final FortuneWheelBlockEntity entity) {
        // Six blocks wide around the block's center and 4.5 blocks tall, enough to contain the
        // panel at PANEL_Y = 2.7.
        return new AABB(-2.5, -1.0625, -2.5, 3.5, 4.5, 3.5).move(entity.getBlockPos());
    }

    public boolean shouldRenderOffScreen() {
        // Keeps rendering when the block itself is out of view, since the disc and panel extend
        // past it.
        return true;
    }
}
