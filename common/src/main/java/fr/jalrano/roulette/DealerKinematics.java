package fr.jalrano.roulette;

/**
 * Forward kinematics of the dealer's arms, in table mesh coordinates. The rig
 * is in model pixels with y down and the feet at y 24, as the dealer model
 * draws it: torso pivot at the hips, shoulders on the torso, one elbow joint.
 */
public final class DealerKinematics {
    /** Torso pivot height, before the pose's torso offsets. */
    private static final double HIP_Y = 12.0D;
    /** Shoulder pivot in the torso frame; side 0 sits at -x, side 1 at +x. */
    private static final double SHOULDER_X = 5.0D, SHOULDER_Y = -10.0D;
    /** Shoulder to elbow, then elbow to fingertip. */
    private static final double UPPER_ARM = 5.0D, FOREARM = 7.0D;
    /** Model to mesh, as {@code DealerPlacement} places the rig: scale, feet height, distance behind. */
    private static final double SCALE = 0.9375D, FEET_Y = 24.016D, BEHIND = 4.6D;

    private DealerKinematics() {
    }

    public record Point(double x, double y, double z) {
    }

    /** A fingertip and the unit direction its forearm points along, both in mesh coordinates. */
    public record Hand(Point tip, double[] pointing) {
    }

    /** The hand of arm {@code side} (1 is the dealing hand) for the given pose. */
    public static Hand hand(DealerIdleAnimation.Pose pose, int side) {
        double[] frame = {1.0D, 0.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 0.0D, 1.0D};
        double[] at = {pose.torsoX, HIP_Y + pose.torsoY, 0.0D};
        turn(frame, pose.torsoZRot, pose.torsoYRot, pose.torsoXRot);
        move(at, frame, side == 0 ? -SHOULDER_X : SHOULDER_X, SHOULDER_Y);
        turn(frame, pose.shoulderZRot[side], pose.shoulderYRot[side], pose.shoulderXRot[side]);
        move(at, frame, 0.0D, UPPER_ARM);
        turn(frame, 0.0D, 0.0D, pose.elbowXRot[side]);
        move(at, frame, 0.0D, FOREARM);
        Point tip = new Point(BlackjackLayout.CENTER_X + SCALE * at[0], SCALE * (FEET_Y - at[1]),
                -BEHIND - SCALE * at[2]);
        return new Hand(tip, new double[]{frame[3], -frame[4], -frame[5]});
    }

    /** Post-multiplies the column-major frame by Rz·Ry·Rx, a model part's rotation order. */
    private static void turn(double[] frame, double z, double y, double x) {
        axis(frame, 0, 1, z);
        axis(frame, 2, 0, y);
        axis(frame, 1, 2, x);
    }

    private static void axis(double[] frame, int a, int b, double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        for (int i = 0; i < 3; i++) {
            double u = frame[3 * a + i], v = frame[3 * b + i];
            frame[3 * a + i] = c * u + s * v;
            frame[3 * b + i] = c * v - s * u;
        }
    }

    private static void move(double[] at, double[] frame, double x, double y) {
        for (int i = 0; i < 3; i++) {
            at[i] += frame[i] * x + frame[3 + i] * y;
        }
    }
}
