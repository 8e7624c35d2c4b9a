package fr.jalrano.roulette;

import java.util.List;

/**
 * The cards' journey, played straight from the clock with no per-card
 * state between frames. Every card's whole life is a function of its
 * {@code dealtAt} stamp and a few optional events (flip, peek, sweep).
 *
 * <p>The stages are grouped by how the card behaves in the world:
 * <ul>
 *   <li><b>Held life</b> ({@link #pose}) &mdash; the carried lift while the
 *       dealer is drawing, then the landing arc onto its felt slot, with the
 *       flip, the peek lift and the sweep to the tray.</li>
 *   <li><b>Shuffle</b> ({@link #shuffleDeck}) &mdash; a small pack riding
 *       between the dealer's hands during the shuffle gesture.</li>
 * </ul>
 * Hand-joint geometry stays in {@link DealerKinematics}; this class only
 * composes poses out of it.</p>
 */
public final class BlackjackCardMotion {
    private BlackjackCardMotion() {
    }

    // ─── timings (counted from the respective event stamps) ──────────────────

    /** The card stays hidden until this long after it is dealt. */
    public static final float GRAB = 7.0F;
    /** Flip window, counted from {@code flipAt}. */
    public static final float FLIP_START = 4.0F;
    public static final float FLIP_END = 12.0F;
    /** Peek-under rides: rise, then settle again. */
    public static final float PEEK_UP_START = 5.0F;
    public static final float PEEK_UP_END = 10.0F;
    public static final float PEEK_DOWN_START = 22.0F;
    public static final float PEEK_DOWN_END = 27.0F;
    /** Sweep: begins this long after the clear stamp. */
    public static final float CLEAR_START = 7.5F;
    public static final float CLEAR_SWEEP = 9.0F;
    /** Cards shown in the shuffling pack. */
    public static final int SHUFFLE_CARDS = 7;

    /** A placed card and the stamps of the events that move it. */
    public static final class Card {
        public boolean toDealer;
        public int index;
        public int value;
        public boolean faceUp;
        public long dealtAt;
        /**
         * -1 means the event has not happened. pose() applies an event only when its stamp is 0 or
         * more.
         */
        public long flipAt = -1L;
        public long peekAt = -1L;
        public long clearAt = -1L;
        /** Player spot of the card (ignored for dealer cards). */
        public int spot = 2;

        public Card() {
            this.value = BlackjackCards.HIDDEN;
            this.faceUp = true;
        }
    }

    /** Output of {@link #pose}: world-space card transform. */
    public static final class Pose {
        public double x, y, z, yaw, flip;
        public double lift;
        public double scale = 1.0D;
        public boolean visible;
    }

    private static double smooth(double t) {
        // Clamps to [0, 1] first, so callers can pass unclamped ratios.
        double u = t < 0.0D ? 0.0D : Math.min(t, 1.0D);
        return u * u * (3.0D - 2.0D * u);
    }

    private static double angleLerp(double from, double to, double t) {
        // Takes the shortest signed turn in [-π, π). The second modulo is needed because Java's %
        // keeps the sign of the dividend. From 3.0 to -3.0 the result turns +0.28 rad through π
        // instead of -6.
        double d = ((to - from + Math.PI) % (Math.PI * 2.0D) + Math.PI * 2.0D) % (Math.PI * 2.0D) - Math.PI;
        return from + d * t;
    }

    /**
     * The card's world pose at {@code tick}.
     *
     * @return false once the card is gone, or not dealt yet
     */
    public static boolean pose(Card card, double tick, Pose out) {
        double age = tick - card.dealtAt;
        // Out is left untouched when this returns false.
        if (age < GRAB) {
            return false;
        }
        BlackjackLayout.Slot to = BlackjackLayout.slot(card.toDealer, card.spot, card.index);
        out.scale = 1.0D;
        out.lift = 0.0D;
        out.visible = true;

        double x;
        double y;
        double z;
        double yaw;
        double flip;
        // The timeline runs from GRAB: 7 ticks held in hand, then a 9-tick landing arc, then
        // seated on the slot.
        if (age < GRAB + 16.0D) {
            // Rest in the hand first, then glide onto the slot.
            double carry = Math.min(age, GRAB + 7.0D);
            double[] heldPose = {0.0D, 0.0D, 0.0D, 0.0D}; // x, y, z, yaw
            held(card, carry, heldPose);
            if (age < GRAB + 7.0D) {
                x = heldPose[0];
                y = heldPose[1];
                z = heldPose[2];
                yaw = heldPose[3];
                flip = Math.PI; // held backs-up
            } else {
                double t = (age - GRAB - 7.0D) / 9.0D;
                // An ease-out with exponent 2.2 covers most of the distance early. At t = 1 it is
                // exactly 1.
                double e = 1.0D - Math.pow(1.0D - t, 2.2D);
                x = heldPose[0] + (to.x() - heldPose[0]) * e;
                z = heldPose[2] + (to.z() - heldPose[2]) * e;
                // The 1.5 hump is zero at both ends of the arc, so the card lands exactly on the
                // slot height.
                y = heldPose[1] + (to.y() - heldPose[1]) * e + 1.5D * Math.sin(Math.PI * t) * (1.0D - t * 0.4D);
                // The yaw finishes at t ≈ 0.87 (1 / 1.15), because smooth clamps.
                yaw = angleLerp(heldPose[3], to.yaw(), smooth(t * 1.15D));
                // Face-up cards turn over between t = 0.05 and t = 0.85 of the arc.
                flip = card.faceUp ? Math.PI * (1.0D - smooth((t - 0.05D) / 0.8D)) : Math.PI;
            }
        } else {
            x = to.x();
            y = to.y();
            z = to.z();
            yaw = to.yaw();
            flip = card.faceUp ? 0.0D : Math.PI;
        }

        // Flip face-up once seated.
        if (card.flipAt >= 0L) {
            // The flip event overrides the flip from the deal stages. Before FLIP_START nothing
            // changes, and the hop peaks at 2.4 mid-turn.
            double t = tick - card.flipAt;
            double e = smooth((t - FLIP_START) / (FLIP_END - FLIP_START));
            if (t >= FLIP_END) {
                flip = 0.0D;
            } else if (t > FLIP_START) {
                flip = Math.PI * (1.0D - e);
                y += 2.4D * Math.sin(Math.PI * e);
            }
        }

        // Peek: lift the card, hold, settle.
        if (card.peekAt >= 0L) {
            double t = tick - card.peekAt;
            double e = smooth((t - PEEK_UP_START) / (PEEK_UP_END - PEEK_UP_START));
            double settle = smooth((t - PEEK_DOWN_START) / (PEEK_DOWN_END - PEEK_DOWN_START));
            // The lift rises to 0.62 between ticks 5 and 10, holds until 22, and settles back by
            // 27.
            out.lift = 0.62D * e * (1.0D - settle);
        }

        // Clear: staggered by slot order, then fly to the tray.
        if (card.clearAt >= 0L) {
            double t = tick - card.clearAt
                    - CLEAR_START - 0.5D * card.index - (card.toDealer ? 0 : 1);
            if (t > 0.0D) {
                double e = smooth(t / CLEAR_SWEEP);
                // Once the sweep completes, the card counts as gone.
                if (e >= 1.0D) {
                    return false;
                }
                x += (BlackjackLayout.TRAY_X - x) * e;
                z += (BlackjackLayout.TRAY_Z - z) * e;
                y += 0.7D * Math.sin(Math.PI * e);
                // The card shrinks to 75% as it reaches the tray.
                out.scale = 1.0D - 0.25D * e;
            }
        }

        out.x = x;
        out.y = y;
        out.z = z;
        out.yaw = yaw;
        out.flip = flip;
        return true;
    }

    /**
     * Pack poses for the shuffle, face-down around yaw -&pi;/2, jiggling
     * between the tips of both hands of the shuffle gesture. Empty outside
     * the shuffle window.
     */
    public static void shuffleDeck(double tick, List<Pose> out) {
        out.clear();
        double duration = DealerPlayAnimation.duration(DealerPlayAnimation.Kind.SHUFFLE);
        // The window runs from tick 3 to duration - 2. Fade-in spans ticks 3..6 and fade-out spans
        // duration - 5..duration - 2, so the fade reaches 0 exactly at the window's end.
        if (tick < 3.0D || tick > duration - 2.0D) {
            return;
        }
        DealerPlayAnimation.Input input = new DealerPlayAnimation.Input();
        input.kind = DealerPlayAnimation.Kind.SHUFFLE;
        input.time = (float) tick;
        DealerIdleAnimation.Pose gesture = new DealerIdleAnimation.Pose();
        DealerPlayAnimation.gesturePose(input, gesture);
        DealerKinematics.Hand arm0 = DealerKinematics.hand(gesture, 0);
        DealerKinematics.Hand arm1 = DealerKinematics.hand(gesture, 1);
        // Fade in at the start of the window, out towards its end.
        double in = smooth((tick - 3.0D) / 3.0D);
        double fadeOut = 1.0D - smooth((tick - (duration - 5.0D)) / 3.0D);
        double fade = in * fadeOut;
        double cx = (arm0.tip().x() + arm1.tip().x()) / 2.0D;
        double cz = (arm0.tip().z() + arm1.tip().z()) / 2.0D + 0.5D;
        double baseY = Math.min(arm0.tip().y(), arm1.tip().y()) - 1.3D;
        baseY = Math.max(baseY, 13.9D); // never below the felt
        double fanYaw = -Math.PI / 2.0D + 0.45D * (arm1.tip().z() - arm0.tip().z()) / 5.0D;
        for (int i = 0; i < SHUFFLE_CARDS; i++) {
            Pose p = new Pose();
            p.x = cx + 0.5D * Math.sin(tick * 1.9D + i * 1.7D) * fade;
            p.z = cz + 0.4D * Math.cos(tick * 1.5D + i * 2.3D) * fade;
            // The pack cards are stacked 0.21 apart in height.
            p.y = baseY + 0.21D * i;
            p.yaw = fanYaw + 0.07D * Math.sin(tick * 2.1D + i * 1.3D);
            p.flip = Math.PI;
            p.scale = fade;
            // Cards nearly faded to zero scale are marked invisible.
            p.visible = fade > 0.02D;
            out.add(p);
        }
    }

    /**
     * Where a card is carried during the deal gesture, as {x, y, z, yaw}:
     * below the dealing hand's tip, pushed forward along the hand's pointing
     * direction and turned towards it. The gesture is aimed at the card's slot.
     */
    static void held(Card card, double tick, double[] out) {
        DealerPlayAnimation.Input input = new DealerPlayAnimation.Input();
        input.kind = DealerPlayAnimation.Kind.DEAL;
        input.time = (float) tick;
        BlackjackLayout.Slot slot = BlackjackLayout.slot(card.toDealer, card.spot, card.index);
        input.bearing = (float) BlackjackLayout.bearing(slot.x(), slot.z());
        DealerIdleAnimation.Pose gesture = new DealerIdleAnimation.Pose();
        DealerPlayAnimation.gesturePose(input, gesture);
        DealerKinematics.Hand right = DealerKinematics.hand(gesture, 1);
        double[] forward = {right.pointing()[0], right.pointing()[2]};
        double len = Math.hypot(forward[0], forward[1]);
        // When the hand points almost straight up or down there is no horizontal direction, so +z
        // is used.
        if (len < 1.0E-6D) {
            forward[0] = 0.0D;
            forward[1] = 1.0D;
            len = 1.0D;
        }
        forward[0] /= len;
        forward[1] /= len;
        // The forward push at full grab, reached 3 ticks after GRAB.
        double hold = 1.8000000000000003D;
        double targetYaw = Math.atan2(forward[1], forward[0]);
        double restYaw = -Math.PI / 2.0D;
        // Before GRAB the ratio is negative and clamps to 0, leaving the card at the rest yaw
        // under the tip.
        double t = smooth((tick - GRAB) / 3.0D);
        out[0] = right.tip().x() + forward[0] * hold * t;
        out[2] = right.tip().z() + forward[1] * hold * t;
        out[1] = right.tip().y() - 0.9D;
        out[3] = angleLerp(restYaw, targetYaw, t);
        // Right after the grab, ease out of the shoe into the hand.
        if (tick < GRAB + 3.0D) {
            double e = smooth((tick - GRAB) / 3.0D);
            out[0] = BlackjackLayout.SHOE_X + (out[0] - BlackjackLayout.SHOE_X) * e;
            out[1] = BlackjackLayout.SHOE_Y + (out[1] - BlackjackLayout.SHOE_Y) * e;
            out[2] = BlackjackLayout.SHOE_Z + (out[2] - BlackjackLayout.SHOE_Z) * e;
        }
    }
}
