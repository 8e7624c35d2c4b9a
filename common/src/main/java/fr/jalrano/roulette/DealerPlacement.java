package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;

/**
 * Where the dealer stands relative to the table: sets up the pose stack handed to the dealer's
 * model before it is drawn.
 */
public final class DealerPlacement {
	public static final float BEHIND = 4.6f;

	public static final float SCALE = 0.9375f;

	/** Baseline local X, before the rotation for the facing. */
	private static float baselineX() {
		return 0.5f;
	}

	/** Baseline local Z, before the rotation for the facing. */
	private static float baselineZ() {
		return -1.7875f;
	}

	/**
	 * Positions and orients {@code stack} for a dealer standing at the table with the given
	 * {@code facing}, scaled and mirrored so the model stands upright on the block.
	 */
	public static void apply(PoseStack stack, Direction facing) {
		// Rotate the baseline offset by a quarter turn per horizontal step of the facing, so the
		// dealer keeps the same spot relative to the table whichever way it faces.
		float x = baselineX();
		float z = baselineZ();
		// Vertical facings have a negative 2D value, so the loop is skipped and the baseline
		// offset is used unrotated.
		for (int quarterTurns = 0; quarterTurns < facing.get2DDataValue(); quarterTurns++) {
			// Each pass turns (x, z) a quarter turn: the baseline (0.5, -1.7875) becomes (1.7875,
			// 0.5) after one step and (-0.5, 1.7875) after two.
			float rotatedX = -z;
			float rotatedZ = x;
			x = rotatedX;
			z = rotatedZ;
		}
		// The offsets are measured from the block centre, hence the 0.5 added on each horizontal
		// axis.
		stack.translate(0.5f + x, 0.0f, 0.5f + z);
		stack.rotateDegrees(Axis.YP, 180f - facing.toYRot());
		stack.scale(SCALE, SCALE, SCALE);
		// Mirror the model so it stands upright.
		stack.scale(-1f, -1f, 1f);
		// Drop so the feet rest on the block.
		stack.translate(0.0f, -1.501f, 0.0f);
	}

	private DealerPlacement() {
		// Namespace class, not meant to be instantiated.
	}
}
