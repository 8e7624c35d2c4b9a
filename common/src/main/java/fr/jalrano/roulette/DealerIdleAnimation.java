package fr.jalrano.roulette;

/** Procedural idle loop for the seated casino dealer. The pose depends only on
 *  the given time, so every client computes the same motion. */
public final class DealerIdleAnimation {
    /** Length of one idle cycle in ticks. */
    public static final float LOOP = 20F * 24F;
    /**
     * One full turn in radians, for sine periods given in ticks.
     */
    private static final float TAU = (float) (Math.PI * 2D);

    static final float REST_TORSO_LEAN = 0.035F;

    static final float REST_SHOULDER_X = -0.30F;
    static final float REST_SHOULDER_Y = 0.04F;
    static final float REST_SHOULDER_Z = 0.07F;
    static final float REST_ELBOW_X = -0.95F;
    static final float REST_HEAD_X = 0.12F;

    /** Absolute local offsets and rotations for each rig part; array index 0 is
     *  one side, index 1 the other. */
    public static final class Pose {
        // body
        public float torsoX, torsoY;
        // torso and head rotations
        public float torsoXRot, torsoYRot, torsoZRot, headXRot, headYRot, headZRot;
        // arms
        public final float[] shoulderXRot = new float[2];
        public final float[] shoulderYRot = new float[2];
        public final float[] shoulderZRot = new float[2];
        public final float[] elbowXRot = new float[2];
        // legs
        public final float[] legX = new float[2];
        public final float[] legZRot = new float[2];
    }

    private DealerIdleAnimation() {
    }

    /**
     * Clamps to [0, 1]; smooth() relies on this so values outside a key span hold flat.
     */
    static float clamp01(final float x) {
        return x < 0F ? 0F : Math.min(x, 1F);
    }

    /** Cubic Hermite easing with zero velocity at authored hold keys. */
    static float smooth(final float x) {
        final float t = clamp01(x);
        return t * t * (3F - 2F * t);
    }

    /**
     * Rises from 0 to 1 over `fade` ticks after `start` and falls back over `fade` ticks before
     * `end`. It reaches a full 1 only when `end - start >= 2 * fade`. For example, window(t, 150,
     * 235, 20) is 1 from 170 to 215.
     */
    static float window(final float phase, final float start, final float end, final float fade) {
        return smooth((phase - start) / fade) * smooth((end - phase) / fade);
    }

    /**
     * Keys must be ascending and match `value` in length. Phases outside the keys hold the first
     * or last value. A repeated key time is skipped rather than divided by.
     */
    static float track(final float phase, final float[] time, final float[] value) {
        if (phase <= time[0]) return value[0];
        for (int i = 1; i < time.length; i++) {
            if (phase <= time[i]) {
                final float t = smooth((phase - time[i - 1]) / (time[i] - time[i - 1]));
                return value[i - 1] + (value[i] - value[i - 1]) * t;
            }
        }
        return value[value.length - 1];
    }

    private static float sin(final float radians) {
        return (float) Math.sin(radians);
    }

    /** Stateless: writes the pose for the given time into {@code pose}. */
    public static void evaluate(final float rawTime, final Pose pose) {
        // Java's % keeps the sign of rawTime, so LOOP is added and the result reduced again to
        // land in [0, LOOP). For example, -30 maps to 450.
        final float time = (rawTime % LOOP + LOOP) % LOOP;

        // Breathing runs on the raw time, independent of the loop.
        final float breath = sin(TAU * rawTime / 90F);
        pose.torsoX = 0F;
        pose.torsoY = -0.18F * breath;
        pose.torsoXRot = REST_TORSO_LEAN - 0.008F * breath;
        pose.torsoYRot = 0F;
        pose.torsoZRot = 0F;

        // Head turns and nods, keyed over the loop.
        pose.headYRot = track(time, new float[]{
            0F, 55F, 95F, 140F, 175F, 240F, 285F, 312F, 340F, 380F, 440F, LOOP
        }, new float[]{
            0F, 0F, -0.42F, -0.42F, 0.03F, 0.03F, 0.46F, 0.03F, 0F, 0F, -0.06F, 0F
        });
        pose.headXRot = REST_HEAD_X - 0.012F * breath + track(time, new float[]{
            0F, 140F, 175F, 215F, 235F, 285F, 312F, 330F, 360F, 392F, 436F, LOOP
        }, new float[]{
            0F, 0F, 0.14F, 0.14F, 0F, 0F, 0.04F, 0.16F, 0F, 0F, 0.12F, 0F
        });
        pose.headZRot = pose.headYRot * 0.05F;
        // The torso follows part of the head turn.
        pose.torsoYRot = pose.headYRot * 0.20F;

        for (int side = 0; side < 2; side++) {
            final float sign = side == 0 ? 1F : -1F;
            pose.shoulderXRot[side] = REST_SHOULDER_X + 0.035F * breath;
            // Subtracts the torso yaw, so torsoYRot must already be set above this loop.
            pose.shoulderYRot[side] = REST_SHOULDER_Y * sign - pose.torsoYRot;
            pose.shoulderZRot[side] = REST_SHOULDER_Z * sign;
            pose.elbowXRot[side] = REST_ELBOW_X;
            pose.legX[side] = 0F;
            pose.legZRot[side] = 0F;
        }
        // Slight sway on the second arm so the two sides don't mirror each other.
        pose.elbowXRot[1] += 0.020F * sin(TAU * time / 120F);
        pose.shoulderYRot[1] += 0.015F * sin(TAU * time / 96F + 1F);

        final float jaw = window(time, 150F, 235F, 20F);
        if (jaw > 0F) {
            final float word = sin(TAU * (time - 150F) / 38F);
            pose.shoulderYRot[0] += jaw * (0.12F + 0.46F * word);
            pose.torsoYRot += jaw * word * 0.04F;
        }

        // Weight shift to one side, then back before the loop ends.
        final float weightShift = window(time, 236F, 300F, 24F);
        pose.torsoZRot += 0.035F * weightShift;
        pose.torsoX += 0.50F * weightShift;
        pose.legZRot[1] -= 0.030F * weightShift;
        // Ends at 478, two ticks before LOOP, so the offset is back at zero on the wrap.
        final float settle = window(time, 438F, 478F, 14F);
        pose.torsoZRot -= 0.030F * settle;
        pose.torsoX -= 0.40F * settle;

        final float shuffle = window(time, 296F, 362F, 22F);
        if (shuffle > 0F) {
            final float oscillation = sin(TAU * (time - 296F) / 26F);
            // First arm reaches forward and moves with a small oscillation.
            pose.shoulderXRot[0] += shuffle * -0.65F;
            pose.shoulderYRot[0] += shuffle * -0.66F;
            pose.shoulderZRot[0] += shuffle * 0.35F;
            pose.elbowXRot[0] += shuffle * (-0.60F + 0.07F * oscillation);
            pose.shoulderYRot[0] += shuffle * 0.04F * oscillation;
        }

        // Repeated taps with the second arm, one every 20 ticks.
        final float tap = window(time, 392F, 438F, 6F);
        if (tap > 0F) {
            // Each 20-tick cycle eases in over its first 62%, eases out over the next 12%, and
            // stays at 0 for the rest. For example, cycle 0.31 gives pulse 0.5.
            final float cycle = ((time - 392F) % 20F) / 20F;
            final float pulse = cycle < 0.62F
                    ? smooth(cycle / 0.62F)
                    : 1F - smooth((cycle - 0.62F) / 0.12F);
            pose.shoulderXRot[1] += tap * -0.05F * pulse;
            pose.elbowXRot[1] -= tap * 0.45F * pulse;
        }
    }
}
