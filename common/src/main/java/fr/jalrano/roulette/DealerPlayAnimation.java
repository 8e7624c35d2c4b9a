package fr.jalrano.roulette;

/**
 * Gesture state and evaluator for the dealer's authored gameplay animations (deal, flip, peek,
 * pay, collect, push, celebrate, clear, shuffle).
 *
 * <p>A gesture is a pure function of its clock: {@link #keyPose} splines between the keyed bone
 * poses from {@link DealerPlayPoses} and layers bearing-based head/torso tracking on top for some
 * kinds, and {@link #apply} blends the result over the ambient {@link DealerIdleAnimation} pose.
 */
public final class DealerPlayAnimation {

	/** Gesture kinds; {@link #byOrdinal} maps an ordinal back to a kind. */
	public enum Kind {
		NONE, DEAL, FLIP, PEEK, PAY, COLLECT, PUSH, CELEBRATE, CLEAR, SHUFFLE;

		/**
		 * Negative or too-large ordinals give NONE instead of throwing.
		 */
		public static Kind byOrdinal(int i) {
			Kind[] v = values();
			return i >= 0 && i < v.length ? v[i] : NONE;
		}
	}

	/** Per-frame inputs: the gesture and its clock, plus the bearings used for tracking. */
	public static final class Input {
		public Kind kind = Kind.NONE;
		public float time;
		public float bearing;
		public float watch;
		public float watchBearing;
		public float watchTime;

		public void clear() {
			kind = Kind.NONE;
			time = 0F;
			bearing = 0F;
			watch = 0F;
			watchBearing = 0F;
			watchTime = 0F;
		}
	}

	private DealerPlayAnimation() {
	}

	/** Authored duration, the time of the last key (0 for {@link Kind#NONE}). */
	public static float duration(Kind kind) {
		float[] t = times(kind);
		// Relies on the time keys being ascending.
		return t == null ? 0F : t[t.length - 1];
	}

	private static float[] times(Kind kind) {
		return switch (kind) {
			case DEAL -> DealerPlayPoses.DEAL_T;
			case FLIP -> DealerPlayPoses.FLIP_T;
			case PEEK -> DealerPlayPoses.PEEK_T;
			case PAY -> DealerPlayPoses.PAY_T;
			case COLLECT -> DealerPlayPoses.COLLECT_T;
			case PUSH -> DealerPlayPoses.PUSH_T;
			case CELEBRATE -> DealerPlayPoses.CELEBRATE_T;
			case CLEAR -> DealerPlayPoses.CLEAR_T;
			case SHUFFLE -> DealerPlayPoses.SHUFFLE_T;
			default -> null;
		};
	}

	private static float[] weights(Kind kind) {
		return switch (kind) {
			case DEAL -> DealerPlayPoses.DEAL_W;
			case FLIP -> DealerPlayPoses.FLIP_W;
			case PEEK -> DealerPlayPoses.PEEK_W;
			case PAY -> DealerPlayPoses.PAY_W;
			case COLLECT -> DealerPlayPoses.COLLECT_W;
			case PUSH -> DealerPlayPoses.PUSH_W;
			case CELEBRATE -> DealerPlayPoses.CELEBRATE_W;
			case CLEAR -> DealerPlayPoses.CLEAR_W;
			case SHUFFLE -> DealerPlayPoses.SHUFFLE_W;
			default -> null;
		};
	}

	private static float[][] keys(Kind kind) {
		return switch (kind) {
			case DEAL -> DealerPlayPoses.DEAL;
			case FLIP -> DealerPlayPoses.FLIP;
			case PEEK -> DealerPlayPoses.PEEK;
			case PAY -> DealerPlayPoses.PAY;
			case COLLECT -> DealerPlayPoses.COLLECT;
			case PUSH -> DealerPlayPoses.PUSH;
			case CELEBRATE -> DealerPlayPoses.CELEBRATE;
			case CLEAR -> DealerPlayPoses.CLEAR;
			case SHUFFLE -> DealerPlayPoses.SHUFFLE;
			default -> null;
		};
	}

	private static float smooth(float x) {
		float c = x < 0F ? 0F : Math.min(x, 1F);
		return c * c * (3F - 2F * c);
	}

	/**
	 * Cubic Hermite evaluation clamped to the end keys. Tangents are central differences of the
	 * neighbouring keys (Catmull-Rom style), falling back to the segment's own slope at the ends.
	 */
	static void spline(float[] times, float[][] keys, float t, float[] out) {
		// Preconditions: `times` strictly ascending, `keys` the same length, and each key row at
		// least out.length long.
		int count = times.length;
		if (t <= times[0]) {
			System.arraycopy(keys[0], 0, out, 0, out.length);
			return;
		}
		if (t >= times[count - 1]) {
			System.arraycopy(keys[count - 1], 0, out, 0, out.length);
			return;
		}
		int i = 0;
		// Stops before the last key because `t` is already below times[count - 1].
		while (t > times[i + 1]) {
			i++;
		}
		float h = times[i + 1] - times[i];
		float u = (t - times[i]) / h;
		float u2 = u * u;
		float u3 = u2 * u;
		float h00 = 2F * u3 - 3F * u2 + 1F;
		float h10 = u3 - 2F * u2 + u;
		float h01 = -2F * u3 + 3F * u2;
		float h11 = u3 - u2;
		for (int j = 0; j < out.length; j++) {
			float p0 = keys[i][j];
			float p1 = keys[i + 1][j];
			float m0 = i > 0 ? (keys[i + 1][j] - keys[i - 1][j]) / (times[i + 1] - times[i - 1])
					: (p1 - p0) / h;
			float m1 = i + 2 < count ? (keys[i + 2][j] - keys[i][j]) / (times[i + 2] - times[i])
					: (p1 - p0) / h;
			// m0 and m1 are slopes per unit of time while `u` is normalised, so both are scaled by
			// the segment length h.
			out[j] = h00 * p0 + h10 * h * m0 + h01 * p1 + h11 * h * m1;
		}
	}

	/** Piecewise weight curve, smoothstep-eased within each segment and clamped to the end keys. */
	static float weightAt(float[] times, float[] w, float t) {
		int count = times.length;
		if (t <= times[0]) {
			return w[0];
		}
		if (t >= times[count - 1]) {
			return w[count - 1];
		}
		int i = 0;
		while (t > times[i + 1]) {
			i++;
		}
		float k = smooth((t - times[i]) / (times[i + 1] - times[i]));
		return w[i] + (w[i + 1] - w[i]) * k;
	}

	/**
	 * Evaluates the gesture's body pose into {@code out} (0..7: torsoX, torsoY, torsoXRot,
	 * torsoYRot, torsoZRot, headXRot, headYRot, headZRot; then per hand from 8: shoulderX,
	 * shoulderY, shoulderZ, elbowX) and returns its blend weight, or 0 when the kind has no keys.
	 */
	public static float keyPose(Input in, float[] out) {
		float[] times = times(in.kind);
		if (times == null) {
			return 0F;
		}
		spline(times, keys(in.kind), in.time, out);
		if (in.kind == Kind.DEAL) {
			// Toward the end of the deal, turn torso and head toward the clamped bearing.
			float ease = smooth((in.time - 9F) / 5F);
			float bearing = Math.max(-1.1F, Math.min(1.1F, in.bearing));
			out[3] -= 0.34F * bearing * ease;
			out[6] = out[6] * (1F - ease) + -0.72F * bearing * ease;
			// Replaces the keyed headZRot with a roll derived from the new yaw.
			out[7] = out[6] * 0.05F;
		} else if (
				in.kind == Kind.PAY
						|| in.kind == Kind.COLLECT
						|| in.kind == Kind.PUSH
		) {
			// Turn the head toward the clamped bearing and hold, easing back before the end. The
			// hold span differs per gesture, so read the total rather than a constant.
			float total = times[times.length - 1];
			// Rises over times 3..7 and falls over total-8..total-2. For example, with total 30 it
			// holds fully from 7 to 22 and is back to 0 at 28. Below a total of 15 the two ramps
			// overlap and never reach 1.
			float reach = smooth((in.time - 3F) / 4F) * (1F - smooth((in.time - (total - 8F)) / 6F));
			float bearing = Math.max(-1.1F, Math.min(1.1F, in.bearing));
			out[6] = out[6] * (1F - reach) + -0.60F * bearing * reach;
			out[7] = out[6] * 0.05F;
		}
		return weightAt(times, weights(in.kind), in.time);
	}

	/** Blends the play pose over the ambient pose by the current weight, plus watch mode. */
	public static void apply(Input in, DealerIdleAnimation.Pose pose) {
		if (in.kind != Kind.NONE && times(in.kind) != null) {
			// Sixteen slots: 8 body values plus 4 per hand.
			float[] play = new float[16];
			float w = keyPose(in, play);
			if (w > 0F) {
				blend(pose, play, w);
			}
		}
		// Runs after the gesture blend, so watch mode wins wherever both set a field.
		if (in.watch > 0F) {
			watch(in, pose);
		}
	}

	/**
	 * Writes the gesture's whole body pose into {@code pose}, overwriting rather than blending,
	 * and zeroes the legs.
	 */
	public static void gesturePose(Input in, DealerIdleAnimation.Pose pose) {
		float[] play = new float[16];
		// For a kind without keys nothing is written, so every field becomes 0.
		keyPose(in, play);
		pose.torsoX = play[0];
		pose.torsoY = play[1];
		pose.torsoXRot = play[2];
		pose.torsoYRot = play[3];
		pose.torsoZRot = play[4];
		pose.torsoXRot = play[2];
		pose.headXRot = play[5];
		pose.headYRot = play[6];
		pose.headZRot = play[7];
		for (int h = 0; h < 2; h++) {
			int o = 8 + h * 4;
			pose.shoulderXRot[h] = play[o];
			pose.shoulderYRot[h] = play[o + 1];
			pose.shoulderZRot[h] = play[o + 2];
			pose.elbowXRot[h] = play[o + 3];
			pose.legX[h] = 0F;
			pose.legZRot[h] = 0F;
		}
	}

	private static float lerp(float a, float b, float w) {
		return a + (b - a) * w;
	}

	private static void blend(DealerIdleAnimation.Pose pose, float[] play, float w) {
		pose.torsoX = lerp(pose.torsoX, play[0], w);
		pose.torsoY = lerp(pose.torsoY, play[1], w);
		pose.torsoXRot = lerp(pose.torsoXRot, play[2], w);
		pose.torsoYRot = lerp(pose.torsoYRot, play[3], w);
		pose.torsoZRot = lerp(pose.torsoZRot, play[4], w);
		pose.headXRot = lerp(pose.headXRot, play[5], w);
		pose.headYRot = lerp(pose.headYRot, play[6], w);
		pose.headZRot = lerp(pose.headZRot, play[7], w);
		for (int h = 0; h < 2; h++) {
			int o = 8 + h * 4;
			pose.shoulderXRot[h] = lerp(pose.shoulderXRot[h], play[o], w);
			pose.shoulderYRot[h] = lerp(pose.shoulderYRot[h], play[o + 1], w);
			pose.shoulderZRot[h] = lerp(pose.shoulderZRot[h], play[o + 2], w);
			pose.elbowXRot[h] = lerp(pose.elbowXRot[h], play[o + 3], w);
		}
	}

	/** Watch mode: head and torso turn toward the watch bearing, with a slow nod and small sway. */
	private static void watch(Input in, DealerIdleAnimation.Pose pose) {
		float w = in.watch;
		// Clamped to ±0.7 and then negated. For example, watchBearing 1.0 gives 0.8, clamped to
		// 0.7, so steer is -0.7.
		float steer = -Math.max(-0.7F, Math.min(0.7F, in.watchBearing * 0.8F));
		float dip = 0.5F + 0.5F * (float) Math.sin(in.watchTime * 2F * Math.PI / 110F);
		// `dip` is in [0, 1], so `gaze` stays between 0.04 and 0.24.
		float gaze = 0.04F + 0.20F * dip * dip;
		pose.headYRot = lerp(pose.headYRot,
				steer + 0.03F * (float) Math.sin(in.watchTime * 0.13), w);
		pose.headXRot = lerp(pose.headXRot, gaze, w);
		// Uses the headYRot just updated on the line above.
		pose.headZRot = lerp(pose.headZRot, pose.headYRot * 0.05F, w);
		pose.torsoYRot = lerp(pose.torsoYRot, steer * 0.25F, w);
		// Periodic short twitch of the first arm during part of each 150-unit cycle.
		float cycleTime = in.watchTime % 150F;
		if (cycleTime > 95F && cycleTime < 123F) {
			// Three sine periods over the 28-unit range. Negative halves are cut off, so the arm
			// twitches three times.
			float twitch = Math.max(0F, (float) Math.sin((cycleTime - 95F) / 28F * Math.PI * 6F));
			pose.elbowXRot[0] -= 0.15F * twitch * w;
			pose.shoulderXRot[0] += 0.03F * twitch * w;
		}
	}
}
