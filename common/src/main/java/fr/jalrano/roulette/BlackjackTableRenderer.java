/*
 * Turns a blackjack table block entity into per-frame render state, then submits the dealer, the
 * cards and a floating stake panel from that state alone. extractRenderState copies facing, light
 * and an animation clock from the world and hands the round view the current time, then
 * extractPanel fills the panel fields. submit draws the dealer as five textured passes of one
 * model under the same pose, then the cards, then the panel. Cards are built as quads in table
 * space and turned to the block's facing inside one custom geometry submission. The panel's size
 * follows the measured width of its text, and its layers stack one pose-z unit apart.
 */
package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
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
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders the blackjack table: the layered dealer, the dealt cards and the floating
 * panel with the stakes, hand totals and result.
 */
public final class BlackjackTableRenderer
        implements CasinoBlockEntityRenderer<BlackjackTableBlockEntity, BlackjackTableRenderState> {

    /**
     * Five dealer texture layers follow, each drawn over the same model in submit.
     */
    private static final Identifier BASE =
            RouletteMod.id("textures/entity/blackjack_dealer_base.png");
    private static final Identifier TYPE =
            RouletteMod.id("textures/entity/blackjack_dealer_clothes.png");
    private static final Identifier OUTFIT =
            RouletteMod.id("textures/entity/villager/profession/croupier.png");
    private static final Identifier BADGE =
            RouletteMod.id("textures/entity/blackjack_dealer_badge.png");
    private static final Identifier ARMS =
            RouletteMod.id("textures/entity/blackjack_dealer.png");
    /**
     * Atlas for the card quads, drawn with the block's own light rather than the dealer's.
     */
    private static final Identifier CARDS =
            RouletteMod.id("textures/entity/blackjack_cards.png");

    /** Full block light, for the in-world panels. */
    private static final int FULL_LIGHT = 0x00F0_00F0;
    /**
     * Shared across frames and reseeded with the slot index before each use, so a stake's flat
     * icon comes out the same every frame.
     */
    private static final RandomSource ICON_RANDOM = RandomSource.create(0L);
    /** Undoes the GUI block tilt so block stakes face the panel. */
    private static final Quaternionf BLOCK_GUI_INVERSE = new Quaternionf()
            .rotationXYZ((float) Math.toRadians(30.0), (float) Math.toRadians(225.0), 0.0F).conjugate();

    /**
     * Font used only for its text measure.
     */
    private final Font font;
    /** Visual order text → pixel width. */
    private final ToIntFunction<FormattedCharSequence> measure;

    /**
     * Resolves stake stacks into item render states the panel can submit.
     */
    private final ItemModelResolver itemModels;
    /** The dealer model, drawn once per texture layer. */
    private final BlackjackDealerModel model = new BlackjackDealerModel(
            BlackjackDealerModel.createLayer().bakeRoot(), RenderTypes::entityCutout);

    /**
     * Takes the item resolver and font from the renderer provider context.
     */
    public BlackjackTableRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModels = context.itemModelResolver();
        this.font = context.font();
        // Bound once so panel code measures text the same way the font draws it.
        this.measure = font::width;
    }

    @Override
    public BlackjackTableRenderState createRenderState() {
        // A fresh state object that extractRenderState fills in place each frame.
        return new BlackjackTableRenderState();
    }

    @Override
    public void extractRenderState(
            BlackjackTableBlockEntity blockEntity,
            BlackjackTableRenderState state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {

        // The shared casino step runs first and fills fields such as lightCoords, which the dealer
        // light below starts from.
        CasinoBlockEntityRenderer.super.extractRenderState(
                blockEntity, state, partialTick, cameraPos, crumblingOverlay);

        state.facing = blockEntity.getBlockState().getValue(BlackjackTableBlock.FACING);
        final var level = blockEntity.getLevel();
        final var pos = blockEntity.getBlockPos();
        // The animation clock is the world's game time, offset per table position.
        final long now = level == null ? 0 : level.getGameTime();
        // The phase spreads tables over 480 ticks so neighbours don't animate in step. For a table
        // at (10, 64, -3) it is 310 + 448 - 51 = 707, and floorMod gives 227. floorMod keeps the
        // phase non-negative at negative coordinates: (-1, 0, 0) gives 449.
        final long phase = Math.floorMod(
                pos.getX() * 31L + pos.getY() * 7L + pos.getZ() * 17L, 480L);
        // A fractional tick count, so the dealer animation moves smoothly between game ticks.
        state.dealer.ticks = now + partialTick + phase;

        // The dealer takes the brightest of the table's light and that of the two dealer blocks.
        state.dealerLight = state.lightCoords;
        // With no level, the dealer keeps the table's light.
        if (level != null) {
            // Loop values 1 and 2 give side offsets 0 and 1, both two steps along the facing's -2
            // axis.
            for (int x = 1; x <= 2; x++) {
                var blockAhead = pos.offset(BlackjackTableBlock.rotatedOffset(state.facing, x - 1, -2));
                state.dealerLight = LightCoordsUtil.max(
                        state.dealerLight, LightCoordsUtil.getLightCoords(level, blockAhead));
            }
        }

        // The round view is kept on the state so submit can read cards and gestures without the
        // block entity.
        final var view = blockEntity.view();
        state.view = view;
        state.now = (double) now + partialTick;
        // Hands the view the current time and the dealer's play state.
        view.dealerInput(state.now, state.dealer.play);

        extractPanel(blockEntity, state, view, cameraPos);
    }

    /**
     * Fills the floating panel's state; the panel fades in as the camera comes within
     * ten blocks of it.
     */
    private void extractPanel(
            BlackjackTableBlockEntity blockEntity, BlackjackTableRenderState state,
            BlackjackTableState view, Vec3 cameraPos) {
        // Every panel field is reset first, so an early return below leaves no stale stakes or
        // totals from the last frame.
        state.panelVisibility = 0.0f;
        state.stakeKinds = 0;
        state.playerTotal = -1;
        state.dealerTotal = -1;
        state.result = 0;

        var stakes = blockEntity.shownWager();
        // An inactive table or one with no shown wager gets no panel at all.
        if (!view.isActive() || stakes.isEmpty()) {
            return;
        }

        var pos = blockEntity.getBlockPos();
        // The panel anchor sits at table-space point (32, 0, 12), turned to the block's facing.
        // The same point lifts the panel in submit.
        var base = BlackjackLayout.toBlock(32.0, 0.0, 12.0, state.facing.get2DDataValue());
        double distance = cameraPos.distanceTo(new Vec3(
                pos.getX() + base[0], pos.getY() + 2.4, pos.getZ() + base[2]));
        // Smoothstep fade between 10 and 7.5 blocks.
        float t = (float) Math.clamp((10.0 - distance) / 2.5, 0.0, 1.0);
        // A smoothstep fade: at 8.75 blocks t is (10 - 8.75) / 2.5 = 0.5, and visibility is 0.25 *
        // (3 - 1) = 0.5. At 10 blocks or more it is 0; at 7.5 or less it is 1.
        state.panelVisibility = t * t * (3.0f - 2.0f * t);
        // Fully faded out, so owner, stakes and totals are left at their reset values.
        if (state.panelVisibility <= 0.0f) {
            return;
        }

        state.owner = blockEntity.ownerName();
        // Up to three stake kinds, each with its own icon and count.
        for (int i = 0; i < 3 && i < stakes.size(); i++) {
            var stack = stakes.get(i).display();
            state.stakeCounts[i] = stack.getCount();
            // Flags stakes that are drawn by their block face; the panel then undoes the GUI block
            // tilt for them.
            state.stakeBlocks[i] = CasinoBetIcons.drawnByFace(stack);
            // The slot index is passed as the seed for the item model.
            itemModels.updateForTopItem(state.stakeItems[i], stack, ItemDisplayContext.GUI,
                    blockEntity.getLevel(), null, i);
            ICON_RANDOM.setSeed(i); // seeded per stake slot
            // A null sprite makes the panel fall back to the 3D item model.
            state.stakeSprites[i] = CasinoBetIcons.flatIcon(stack, state.stakeItems[i], ICON_RANDOM);
            // Set inside the loop, so stakeKinds is the count of filled slots, at most three.
            state.stakeKinds = i + 1;
        }

        // Card faces as counted for the panel, split into player and house hands.
        var you = new ArrayList<Integer>();
        var house = new ArrayList<Integer>();
        for (var card : view.cards) {
            // Cards still on their way to the table don't count yet.
            if (state.now - card.dealtAt < 22) continue;
            // Cards past the 22-tick deal delay show their value unless a flip hides it.
            int face = card.value;
            // A flipping card's count stays hidden until ten ticks after its flip time.
            if (card.flipAt >= 0 && state.now - card.flipAt < 10) face = BlackjackCards.HIDDEN;
            (card.toDealer ? house : you).add(face);
        }
        // -1 marks an empty hand, and the panel hides that total.
        state.playerTotal = you.isEmpty() ? -1 : BlackjackCards.total(you);
        state.dealerTotal = house.isEmpty() ? -1 : BlackjackCards.total(house);

        // The result code shows only four ticks after the result time, so it never appears before
        // the result tick.
        if (view.result != BlackjackRound.Result.NONE && state.now >= view.resultAt + 4) {
            // A non-zero code makes the panel add an outcome row and picks its colour.
            state.result = view.result.code;
        }
    }

    @Override
    public void submit(
            BlackjackTableRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        // The floating machine name.
        CasinoMachineNames.submit(state, poseStack, collector, camera);

        // The dealer pose is pushed and popped around its layers, so cards and panel start from
        // the block's own pose.
        poseStack.pushPose();
        DealerPlacement.apply(poseStack, state.facing);

        // The dealer's texture layers, each in its own draw order.
        layer(collector, poseStack, state, BASE, 0, 0);
        // Each layer gets its own draw order, and all but the last a matching offset.
        layer(collector, poseStack, state, TYPE, 1, 1);
        layer(collector, poseStack, state, OUTFIT, 2, 2);
        layer(collector, poseStack, state, BADGE, 3, 3);
        // Arms are drawn last but with the base layer's offset.
        layer(collector, poseStack, state, ARMS, 4, 0);
        poseStack.popPose();

        // Cards are built when any are dealt or while the dealer shuffles, since a shuffle shows
        // the deck with no dealt cards.
        if (state.view != null && (!state.view.cards.isEmpty()
                || state.view.gesture == DealerPlayAnimation.Kind.SHUFFLE)) {
            cards(state, poseStack, collector);
        }
        // Zero when the camera is out of range or no stakes are shown; see extractPanel.
        if (state.panelVisibility > 0.0f) {
            panel(state, poseStack, collector, camera);
        }
    }

    /**
     * Outcome text colours by result code; codes past the end use the last entry.
     */
    private static final int RESULT_COLORS[] = { 0xFFFFFFFF, 0xFF55FF55, 0xFF55FF55, 0xFFFFFF55,
            0xFFFF5555, 0xFFFF5555, 0xFFFF5555, 0xFFFFFFFF, 0xFFFFFFFF };

    /**
     * One textured layer of the dealer model; all layers share light, overlay and pose.
     */
    private void layer(
            SubmitNodeCollector collector, PoseStack poseStack,
            BlackjackTableRenderState state, Identifier texture, int order, int zOffset) {
        // All layers share one model and one dealer state, so they animate together and only the
        // texture, draw order and offset change.
        collector.order(order).submitModel(model, state.dealer,
                LayerOffset.of(poseStack, zOffset), RenderTypes.entityCutout(texture),
                state.dealerLight, OverlayTexture.NO_OVERLAY, 0);
    }

    /**
     * Cards as quads in table space, posed by {@link BlackjackCardMotion} and rotated
     * here to the block's facing.
     */
    private void cards(BlackjackTableRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector) {
        // Quads are collected first, so nothing is submitted when no card is posed.
        var quads = new ArrayList<BlackjackCardGeometry.Quad>();
        var cardPose = new BlackjackCardMotion.Pose();
        for (var card : state.view.cards) {
            // The pose is filled in place and reused; a false return skips a card that has no pose
            // at this time.
            if (BlackjackCardMotion.pose(card, state.now, cardPose)) {
                BlackjackCardGeometry.quads(cardPose, card.value, quads::add);
            }
        }
        // While shuffling, the deck's cards are drawn face down.
        if (state.view.gesture == DealerPlayAnimation.Kind.SHUFFLE) {
            var piles = new ArrayList<BlackjackCardMotion.Pose>();
            // Deck poses come from the time elapsed since the shuffle gesture started; invisible
            // piles are skipped.
            BlackjackCardMotion.shuffleDeck(state.now - state.view.gestureAt, piles);
            for (var p : piles) if (p.visible) BlackjackCardGeometry.quads(p, BlackjackCards.HIDDEN, quads::add);
        }
        if (quads.isEmpty()) {
            return;
        }
        // Quarter turns from the facing's 2D value; corners and normals both use it.
        final int rotation = state.facing.get2DDataValue();
        final int light = state.lightCoords;
        // Order 5 follows the five dealer layers (orders 0 to 4).
        collector.order(5).submitCustomGeometry(
                poseStack, RenderTypes.entityCutout(CARDS), (pose, vertices) -> {
                    for (var quad : quads) {
                        // Normal and corners rotate by the same table quarter turn.
                        double nx = quad.normal[0], nz = quad.normal[2], t;
                        // Each step maps (x, z) to (-z, x): a normal of (1, 0, 0) becomes (0, 0,
                        // 1) after one turn and (-1, 0, 0) after two.
                        for (int i = 0; i < rotation; i++) { t = -nz; nz = nx; nx = t; }
                        for (int i = 0; i < 4; i++) {
                            var at = BlackjackLayout.toBlock(
                                    quad.v[i][0], quad.v[i][1], quad.v[i][2], rotation);
                            vertices.addVertex(pose, (float) at[0], (float) at[1], (float) at[2])
                                    .setColor(-1)
                                    .setUv((float) quad.uv[i][0], (float) quad.uv[i][1])
                                    .setOverlay(OverlayTexture.NO_OVERLAY)
                                    .setLight(light)
                                    .setNormal(pose, (float) nx, (float) quad.normal[1], (float) nz);
                        }
                    }
                });
    }

    /**
     * The floating panel above the table: owner, stakes, hand totals and result, each
     * layer stacked one unit further along pose z.
     */
    private void panel(BlackjackTableRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // The owner row needs a name; the outcome row needs a result code.
        final boolean hasOwner = !state.owner.isEmpty();
        final boolean hasOutcome = state.result != 0;
        final var youText = state.playerTotal < 0 ? null
                : Component.translatable("gui.roulettecasino.blackjack.you")
                .append(" " + state.playerTotal).getVisualOrderText();
        // The house total shares the player's row, so it is hidden whenever the player total is.
        final var houseText = state.playerTotal < 0 || state.dealerTotal < 0 ? null
                : Component.translatable("gui.roulettecasino.blackjack.dealer")
                .append(" " + state.dealerTotal).getVisualOrderText();
        final var outcomeText = !hasOutcome ? null
                : Component.translatable("gui.roulettecasino.blackjack.result_" + state.result)
                .withStyle(ChatFormatting.BOLD).getVisualOrderText();
        // At least 128 wide. The totals row needs both texts, 8 between them and 10 of margin: 40
        // and 50 pixels give 108, so 128 stays.
        int width = 128;
        if (youText != null) {
            width = Math.max(width, measure.applyAsInt(youText)
                    + (houseText == null ? 0 : measure.applyAsInt(houseText) + 8) + 10);
        }
        if (outcomeText != null) {
            width = Math.max(width, measure.applyAsInt(outcomeText) + 8);
        }
        // Row heights: owner 14, stakes 20, totals 14, outcome 14. With all four the panel is 62
        // high and top is -31, centring it on the anchor.
        int height = (hasOwner ? 14 : 0) + 20 + (state.playerTotal >= 0 ? 14 : 0) + (hasOutcome ? 14 : 0);
        int left = -width / 2;
        int top = -height / 2;
        double[] lift = BlackjackLayout.toBlock(32.0, 0.0, 12.0, state.facing.get2DDataValue());

        poseStack.pushPose();
        // The panel rises by 0.09 as it fades in, from 2.41 at zero visibility to 2.5 at full.
        poseStack.translate(lift[0], 2.5 - 0.09 * (1.0f - state.panelVisibility), lift[2]);
        // Turned to the camera orientation so the panel always faces the viewer.
        poseStack.rotate(camera.orientation);
        // Text-pixel scale, shrinking as the panel fades.
        float pixel = 0.011f * state.panelVisibility;
        // Negative y flips the text axes so rows grow downward, as y does in the code below.
        poseStack.scale(pixel, -pixel, pixel);

        // Outer border, then the panel body one step in front.
        background(collector, poseStack, left - 3, top - 3, left + width + 3, top + height + 3, -123241929);
        // Each unit step along z puts the next layer in front of the one before.
        poseStack.translate(0.0, 0.0, 1.0);
        background(collector, poseStack, left - 2, top - 2, left + width + 2, top + height + 2, -266188488);
        poseStack.translate(0.0, 0.0, 1.0);

        int y = top;
        if (hasOwner) {
            background(collector, poseStack, left + 1, y + 1, left + width - 1, y + 13, -118897045);
            // The name row's extra z steps are popped, so the stakes row starts at the panel
            // body's depth.
            poseStack.pushPose();
            poseStack.translate(0.0, 0.0, 1.0);
            background(collector, poseStack, left + 2, y + 2, left + width - 2, y + 12, -199929794);
            poseStack.translate(0.0, 0.0, 1.0);
            var name = Component.literal(state.owner).getVisualOrderText();
            // Centred: half the measured width to the left of the panel's middle.
            collector.submitText(poseStack, -measure.applyAsInt(name) / 2f, y + 3, name,
                    true, Font.DisplayMode.NORMAL, FULL_LIGHT,
                    -398143, 0, 0);
            poseStack.popPose();
            y += 14;
        }

        background(collector, poseStack, left + 1, y, left + width - 1, y + 19, -1339805653);
        // One column per stake kind: the icon stays next to its count.
        int slot = (width - 2) / Math.max(1, state.stakeKinds);
        for (int i = 0; i < state.stakeKinds; i++) {
            // Centres a 33-unit icon-plus-count group in its column: for slot 0 of 63, (63 - 33) /
            // 2 = 15, so the chip starts at left + 16.
            int chip = left + 1 + i * slot + (slot - 33) / 2;
            poseStack.pushPose();
            poseStack.translate(0.0, 0.0, 1.0);
            if (state.stakeSprites[i] != null) {
                icon(collector, poseStack, state.stakeSprites[i],
                        chip + 2, y + 2, chip + 16, y + 16);
            } else {
                // With no flat sprite, the stake's item model is drawn 14 units across, centred at
                // the icon's spot.
                poseStack.pushPose();
                poseStack.translate(chip + 9.0, y + 9.5, 1.0);
                poseStack.scale(14.0f, -14.0f, 14.0f);
                if (state.stakeBlocks[i]) {
                    // Block stakes get the GUI tilt undone (the conjugate of the tilt) and 1.6
                    // times the size.
                    poseStack.rotate(BLOCK_GUI_INVERSE);
                    poseStack.scale(1.6f, 1.6f, 1.6f);
                } else {
                    CasinoBetIcons.inFrontOfPanel(poseStack);
                    CasinoBetIcons.fullLight(poseStack);
                }
                state.stakeItems[i].submit(poseStack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
                poseStack.popPose();
            }
            // The count sits to the right of the icon at chip + 19.
            collector.submitText(poseStack, chip + 19, y + 6,
                    Component.literal("\u00D7" + state.stakeCounts[i])
                            .getVisualOrderText(), true,
                    Font.DisplayMode.NORMAL, FULL_LIGHT,
                    -1, 0, 0);
            poseStack.popPose();
        }
        // The stakes row is always 20 high, matching the height sum above.
        y += 20;

        if (state.playerTotal >= 0) {
            background(collector, poseStack, left + 1, y, left + width - 1, y + 13, -1339805653);
            poseStack.pushPose();
            poseStack.translate(0.0, 0.0, 1.0);
            // The player total switches colour once it is over 21.
            collector.submitText(poseStack, left + 5, y + 3, youText, true,
                    Font.DisplayMode.NORMAL, FULL_LIGHT,
                    state.playerTotal > 21 ? -43691 : -171, 0, 0);
            if (houseText != null) {
                // Right-aligned so the dealer total ends 5 units inside the panel's right edge.
                collector.submitText(poseStack, left + width - 5 - measure.applyAsInt(houseText), y + 3, houseText,
                        true, Font.DisplayMode.NORMAL, FULL_LIGHT,
                        state.dealerTotal > 21 ? -43691 : -1, 0, 0);
            }
            poseStack.popPose();
            y += 14;
        }

        if (hasOutcome) {
            background(collector, poseStack, left + 1, y, left + width - 1, y + 13, -1339805653);
            poseStack.pushPose();
            poseStack.translate(0.0, 0.0, 1.0);
            collector.submitText(poseStack, -measure.applyAsInt(outcomeText) / 2f, y + 3, outcomeText,
                    true, Font.DisplayMode.NORMAL, FULL_LIGHT,
                    RESULT_COLORS[Math.min(state.result, RESULT_COLORS.length - 1)], 0, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /** A rectangle in the shared casino panel style. */
    private static void background(
            SubmitNodeCollector collector, PoseStack poseStack,
            float minX, float minY, float maxX, float maxY, int color) {
        // Forwards to the shared casino panel style, so every panel looks the same.
        CasinoPanelStyle.background(collector, poseStack, minX, minY, maxX, maxY, color);
    }

    /** A stake's flat sprite icon. */
    private static void icon(
            SubmitNodeCollector collector, PoseStack poseStack,
            TextureAtlasSprite sprite,
            float minX, float minY, float maxX, float maxY) {
        // The sprite's atlas UV bounds, mapped onto the rectangle's corners.
        final float u0 = sprite.getU0(), u1 = sprite.getU1();
        final float v0 = sprite.getV0(), v1 = sprite.getV1();
        // Uses the text render type on the sprite's atlas, so the icon draws like panel text.
        collector.submitCustomGeometry(poseStack, RenderTypes.text(sprite.atlasLocation()),
                (pose, vertices) -> {
                    // Corners in order: top-left, bottom-left, bottom-right, top-right.
                    vertex(vertices, pose, minX, minY, u0, v0);
                    vertex(vertices, pose, minX, maxY, u0, v1);
                    vertex(vertices, pose, maxX, maxY, u1, v1);
                    vertex(vertices, pose, maxX, minY, u1, v0);
                });
    }

    public int getViewDistance() {
        // Draws the table from up to 64 blocks away.
        return 64;
    }

    @Override
    public AABB getRenderBoundingBox(BlackjackTableBlockEntity blockEntity) {
        // Covers the table and the dealer.
        return new AABB(-4.0, -0.0625, -4.0, 5.0, 4.75, 5.0)
                .move(blockEntity.getBlockPos());
    }

    /**
     * Returning true keeps the table drawing when its block is off screen, since the dealer and
     * panel reach beyond it.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * One full-bright vertex at panel depth z = 1, with no tint.
     */
    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose,
                               float x, float y, float u, float v) {
        vertices.addVertex(pose, x, y, 1f).setColor(-1).setUv(u, v).setLight(FULL_LIGHT);
    }
}
