package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.ToIntFunction;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws the roulette wheel and its ball in the world, and a floating panel above it showing the current bets
 * grouped into red, black and green columns.
 */
public final class RouletteBetRenderer implements CasinoBlockEntityRenderer<RouletteBlockEntity, RouletteBetRenderState> {
	/**
	 * Packed lightmap value with full block and sky light, so the panel stays bright in the dark.
	 */
	private static final int LIGHT = 0xF000F0;
	private static final Identifier WHEEL_TEXTURE = Identifier.fromNamespaceAndPath("roulettecasino", "textures/entity/roulette_wheel.png");
	/** Reseeded per slot, so a flat icon is picked the same way every frame. */
	private static final RandomSource ICON_RANDOM = RandomSource.create(0);
	/** Header colour of each column: red, black, green. */
	private static final int[] HEADER = {0xF49B2631, 0xF421252B, 0xF41B9656};

	/** Undoes the [30°, 225°, 0°] GUI rotation of block item models. */
	private static final Quaternionf BLOCK_GUI_INVERSE = new Quaternionf().rotationXYZ(
			(float) Math.toRadians(30.0), (float) Math.toRadians(225.0), 0.0F
	).conjugate();

	/** The column header translation keys. */
	private static final String[] LABEL = {"gui.roulettecasino.red", "gui.roulettecasino.black", "gui.roulettecasino.green"};

	private final ItemModelResolver itemModels;
	private final Font font;
	private final ToIntFunction<FormattedCharSequence> measure;

	public RouletteBetRenderer(BlockEntityRendererProvider.Context context) {
		this.itemModels = context.itemModelResolver();
		this.font = context.font();
		this.measure = this.font::width;
	}

	@Override
	public RouletteBetRenderState createRenderState() {
		return new RouletteBetRenderState();
	}

	@Override
	public void extractRenderState(RouletteBlockEntity entity, RouletteBetRenderState state, float partialTicks,
	                               Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
		CasinoBlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, cameraPosition, crumblingOverlay);
		RouletteSpin.Plan plan = entity.plan();
		if (plan != null && entity.getLevel() != null) {
			// Ticks since the spin began, including the partial tick so the motion is smooth
			// between ticks.
			double time = (double) entity.getLevel().getGameTime() + partialTicks - entity.spinStart();
			state.phase = plan.phase(time);
			state.track = plan.track(time);
			state.ballPhase = plan.ballPhase(time);
			state.ballHeight = plan.ballHeight(time);
		} else {
			// No spin running (or no level): the wheel rests at its last frame and the ball at its default height.
			state.phase = entity.restingFrame();
			state.track = 0.0;
			state.ballPhase = 2.0 * state.phase;
			state.ballHeight = 12.8;
		}

		// Fades in with a smoothstep as the camera comes closer than 10 blocks.
		double distance = cameraPosition.distanceTo(new Vec3(
				entity.getBlockPos().getX() + 1.0, entity.getBlockPos().getY() + 1.95, entity.getBlockPos().getZ() + 1.0));
		// 0 at 10 blocks or farther and 1 at 7.5 blocks or closer; smoothstep then eases it, e.g.
		// 9 blocks gives 0.4, which becomes 0.352.
		float visibility = (float) Math.clamp((10.0 - distance) / 2.5, 0.0, 1.0);
		state.visibility = visibility * visibility * (3.0F - 2.0F * visibility);

		// Nine slots in three rows of three, where slot = row * 3 + column and the columns are
		// red, black and green.
		for (int slot = 0; slot < 9; slot++) {
			ItemStack stack = entity.displayedBet(slot);
			state.counts[slot] = stack.getCount();
			state.blockIcons[slot] = CasinoBetIcons.drawnByFace(stack);
			this.itemModels.updateForTopItem(state.items[slot], stack, ItemDisplayContext.GUI, entity.getLevel(), null, slot);
			ICON_RANDOM.setSeed(slot);
			state.iconSprites[slot] = CasinoBetIcons.flatIcon(stack, state.items[slot], ICON_RANDOM);
		}
	}

	@Override
	public void submit(RouletteBetRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameraRenderState) {
		CasinoMachineNames.submit(state, poseStack, nodeCollector, cameraRenderState);
		submitWheel(state, poseStack, nodeCollector);

		// Count the columns holding any bet and the tallest column.
		int liveColumns = 0;
		int rows = 0;
		for (int column = 0; column < 3; column++) {
			int inColumn = 0;
			for (int row = 0; row < 3; row++) {
				if (state.counts[row * 3 + column] > 0) {
					inColumn++;
				}
			}
			if (inColumn > 0) {
				liveColumns++;
			}
			rows = Math.max(rows, inColumn);
		}
		// Returns before pushPose, so there is no pose left to pop.
		if (liveColumns == 0 || state.visibility <= 0.0F) {
			return; // Nothing to show: no bets, or the player is out of range.
		}

		// Each live column is 58 px wide, with a 19 px header and 18 px per bet row. For example,
		// two live columns with a tallest column of 3 give 116 x 73, left -58 and top -36.
		int slotWidth = 58;
		int width = liveColumns * slotWidth;
		int height = 19 + rows * 18;
		int left = -width / 2;
		int top = -height / 2;

		poseStack.pushPose();
		// Above the wheel, sinking slightly as it fades out.
		poseStack.translate(1.0, 1.95 - 0.09 * (1.0F - state.visibility), 1.0);
		// Facing the camera orientation turns the panel to face the viewer.
		poseStack.rotate(cameraRenderState.orientation);
		// At full visibility 1 px is 0.011 blocks, so a 116 px panel is about 1.28 blocks wide;
		// the panel shrinks to nothing as it fades.
		float factor = 0.011F * state.visibility;
		poseStack.scale(factor, -factor, factor); // Art panels are y-down, the world y-up.

		// An outer border behind the panel.
		background(nodeCollector, poseStack, left - 3, top - 3, left + width + 3, top + height + 3, 0xF8A77A37);
		// Each layer moves one unit forward so that it draws over the layer behind it.
		poseStack.translate(0.0, 0.0, 1.0);
		background(nodeCollector, poseStack, left - 2, top - 2, left + width + 2, top + height + 2, 0xF0224938);
		poseStack.translate(0.0, 0.0, 1.0);

		int column = 0;
		for (int slotColumn = 0; slotColumn < 3; slotColumn++) {
			int inColumn = 0;
			for (int row = 0; row < 3; row++) {
				inColumn |= state.counts[row * 3 + slotColumn] > 0 ? 1 : 0;
			}
			if (inColumn == 0) {
				continue;
			}

			// Advances only for live columns, so a colour with no bets leaves no gap.
			int cellLeft = left + column++ * slotWidth;

			// Column header: frame, colour band and label.
			background(nodeCollector, poseStack, cellLeft + 1, top + 1,
					cellLeft + 57, top + 17,
					0xF8E9C66B);
			poseStack.pushPose();
			poseStack.translate(0.0, 0.0, 1.0);
			background(nodeCollector, poseStack, cellLeft + 2, top + 2,
					cellLeft + 56, top + 16, HEADER[slotColumn]);
			poseStack.translate(0.0, 0.0, 1.0);
			FormattedCharSequence label = Component.translatable(LABEL[slotColumn]).getVisualOrderText();
			// Centred in the 58 px cell: half of the cell width minus half of the label width.
			nodeCollector.submitText(poseStack, cellLeft + 29 - this.measure.applyAsInt(label) / 2.0F, top + 5,
					label, true, Font.DisplayMode.NORMAL, LIGHT, 0xFFF9ECC1, 0, 0);
			poseStack.popPose();

			int thisRow = 0;
			for (int row = 0; row < 3; row++) {
				int slot = row * 3 + slotColumn;
				if (state.counts[slot] == 0) {
					continue;
				}
				// Counts only filled rows, so the bets in a column pack upward without holes.
				int y = top + 19 + thisRow++ * 18;

				background(nodeCollector, poseStack, cellLeft + 3, y, cellLeft + 55, y + 17, 0xB024302B);
				poseStack.pushPose();
				poseStack.translate(0.0, 0.0, 1.0);
				if (state.iconSprites[slot] != null) {
					// A flat sprite when the item has one.
					icon(nodeCollector, poseStack, state.iconSprites[slot], cellLeft + 7, y + 1, cellLeft + 21, y + 15);
				} else {
					// Otherwise the item model: blocks undo the GUI block rotation, flat items face the panel.
					poseStack.pushPose();
					poseStack.translate(cellLeft + 14.0, y + 8.5, 1.0);
					// Fills the 14 px icon box; the negative y undoes the panel's y-down flip so
					// the model stands upright.
					poseStack.scale(14.0F, -14.0F, 14.0F);
					if (state.blockIcons[slot]) {
						poseStack.rotate(BLOCK_GUI_INVERSE);
						poseStack.scale(1.6F, 1.6F, 1.6F);
					} else {
						CasinoBetIcons.inFrontOfPanel(poseStack);
						CasinoBetIcons.fullLight(poseStack);
					}
					state.items[slot].submit(poseStack, nodeCollector, LIGHT, OverlayTexture.NO_OVERLAY, 0);
					poseStack.popPose();
				}
				// The count goes to the right of the 14 px icon box.
				nodeCollector.submitText(poseStack, cellLeft + 27, y + 4,
						Component.literal("×" + state.counts[slot]).getVisualOrderText(), true, Font.DisplayMode.NORMAL, LIGHT, 0xFFFFFFFF, 0, 0);
				poseStack.popPose();
			}
		}

		poseStack.popPose();
	}

	/** Delegates to the shared panel painter. */
	private static void background(SubmitNodeCollector nodeCollector, PoseStack poseStack,
	                               float x0, float y0, float x1, float y1, int gradientBottom) {
		CasinoPanelStyle.background(nodeCollector, poseStack, x0, y0, x1, y1, gradientBottom);
	}

	/** Draws the rotor and the ball. */
	static void submitWheel(RouletteBetRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
		poseStack.pushPose();
		poseStack.translate(1.0, 0.0, 1.0);
		// 2π / 37 radians per phase step.
		poseStack.rotate(new Quaternionf().rotationY((float) (state.phase * RouletteSpin.ANGLE)));
		// Copied into a local so the geometry callbacks capture the value instead of reading the
		// state when they run.
		int lightCoords = state.lightCoords;
		nodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(WHEEL_TEXTURE),
				(pose, buffer) -> mesh(buffer, pose, RouletteRenderGeometry.rotor(), lightCoords));
		poseStack.popPose();

		// The ball sits half a phase step ahead of its phase, and the angle is shifted back by a
		// quarter turn.
		double ballAngle = (state.ballPhase + 0.5) * RouletteSpin.ANGLE - Math.PI / 2.0;
		double ball = RouletteSpin.ballRadius(state.track);
		poseStack.pushPose();
		// Radius and height are in sixteenths of a block and are centred on the same (1, 1) point
		// as the rotor.
		poseStack.translate(1.0 + ball * Math.cos(ballAngle) / 16.0,
				state.ballHeight / 16.0,
				1.0 + ball * Math.sin(ballAngle) / 16.0);
		// Spins the ball as it travels.
		poseStack.rotate(new Quaternionf().rotationXYZ(
				(float) (ballAngle * 3.0), 0.0F, (float) (ballAngle * 2.0)));
		nodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(WHEEL_TEXTURE),
				(pose, buffer) -> mesh(buffer, pose, RouletteRenderGeometry.ball(), lightCoords));
		poseStack.popPose();
	}

	// Each quad is 23 floats: four vertices of x, y, z, u, v, then the face normal.
	private static void mesh(VertexConsumer consumer, PoseStack.Pose pose, float[] quads, int light) {
		for (int quad = 0; quad < quads.length; quad += 23) {
			for (int idx = 0; idx < 4; idx++) {
				// Vertices are 5 floats apart, so the normal is at quad + 20..22; for example, the
				// second quad's third vertex starts at 23 + 10 = 33.
				int vertex = quad + idx * 5;
				consumer.addVertex(pose,
								quads[vertex] / 16.0F,
								quads[vertex + 1] / 16.0F,
								quads[vertex + 2] / 16.0F)
						.setColor(0xFFFFFFFF)
						.setUv(quads[vertex + 3], quads[vertex + 4])
						.setOverlay(OverlayTexture.NO_OVERLAY)
						.setLight(light)
						.setNormal(pose, quads[quad + 20],
								quads[quad + 21], quads[quad + 22]);
			}
		}
	}

	/** A flat sprite quad drawn with the text render type. */
	private static void icon(SubmitNodeCollector nodeCollector, PoseStack poseStack, TextureAtlasSprite sprite, float left, float top, float right, float bottom) {
		float u0 = sprite.getU0();
		float u1 = sprite.getU1();
		float v0 = sprite.getV0();
		float v1 = sprite.getV1();
		// Corner order is top-left, bottom-left, bottom-right, top-right.
		nodeCollector.submitCustomGeometry(poseStack, RenderTypes.text(sprite.atlasLocation()), (pose, buffer) -> {
			iconVertex(buffer, pose, left, top, u0, v0);
			iconVertex(buffer, pose, left, bottom, u0, v1);
			iconVertex(buffer, pose, right, bottom, u1, v1);
			iconVertex(buffer, pose, right, top, u1, v0);
		});
	}

	private static void iconVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v) {
		// z of 1 puts the sprite one unit in front of the row background in this pose.
		consumer.addVertex(pose, x, y, 1.0F)
				.setColor(0xFFFFFFFF)
				.setUv(u, v)
				.setLight(LIGHT);
	}

	@Override
	public int getViewDistance() {
		// Far beyond the 10-block fade, so the wheel still draws at range while the panel does
		// not.
		return 64;
	}

	@Override
	public AABB getRenderBoundingBox(RouletteBlockEntity entity) {
		// Covers the wheel and the floating panel above it.
		return new AABB(-2.5, -0.0625, -2.5, 4.5, 4.0, 4.5).move(entity.getBlockPos());
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// Still drawn when the block itself is off screen, because the wheel and panel extend past
		// it.
		return true;
	}
}
