package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns one to three drop paths and a seed into a schedule fixed in game ticks:
 * ball trajectories, peg hits, sound cues and light levels.
 *
 * <p>
 * Pure math; no {@code net.minecraft} imports. Everyone who builds a
 * {@code Plan} from the same paths and seed arrives at the same answers.
 */
public final class PlinkoDrop {

    private PlinkoDrop() {}

    /** Ball {@code b} is released {@code 4 + 18 * b} ticks into the run. */
    public static final int BALL_GAP = 18;
    /**
     * Release ticks are START + BALL_GAP * b: 4, 22 and 40 for three balls.
     */
    public static final int START = 4;

    /** Block units per tick^2. */
    public static final double GRAVITY = 0.32;

    // Apex height of each bounce, in block units, picked between min and max.
    private static final double APEX_MIN = 0.15, APEX_MAX = 0.45;
    /**
     * The first and last bounces use their own apex ranges.
     */
    private static final double FIRST_APEX_MIN = 0.10, FIRST_APEX_MAX = 0.25;
    private static final double LAST_APEX_MIN = 0.16, LAST_APEX_MAX = 0.30;
    /**
     * Angle from vertical at which a ball meets a pin; its sine sets the sideways offset from the
     * pin centre.
     */
    private static final double CONTACT_ANGLE = StrictMath.toRadians(14);
    private static final double FIRST_ANGLE = StrictMath.toRadians(6);
    /**
     * Bends the sideways easing of each hop; the final hop into the pocket uses 1.0.
     */
    private static final double HOP_BIAS = 0.8;

    /** Centre distance between a ball and the pin it touches. */
    public static final double CONTACT = PlinkoGame.BALL_RADIUS + PlinkoGame.POST_RADIUS;

    /** Ticks between the last ball landing and the result. */
    public static final int RESULT_DELAY = 8;

    /**
     * Ticks between a ball landing and its lane starting to pay out.
     */
    public static final int PAYOUT_DELAY = 10;

    // Celebration length and ready delay after the result, in ticks, indexed by Kind.
    private static final int[] CELEBRATION = {26, 30, 44, 60, 110};
    /**
     * Both arrays, like LAST_BURST, are indexed by Kind ordinal and need an entry for every Kind.
     */
    private static final int[] READY = {0, 0, 8, 16, 40};

    /** Indexed by Kind. */
    public static final int[] LAST_BURST = {0, 0, 8, 14, 35};

    /** Semitone offsets of the peg sounds, one per row. */
    private static final int[] SCALE = {12, 9, 7, 4, 2, 0, -3, -5};

    public static float pegPitch(int row) {
        // Pitch is 2^(semitones/12): row 0 gives 2.0, row 5 gives 1.0. SCALE has 8 entries, so
        // ROWS must not exceed 8.
        return (float) StrictMath.pow(2.0, SCALE[Math.floorMod(row, PlinkoGame.ROWS)] / 12.0);
    }

    public enum Sound {
        DROP,
        PEG,
        POCKET
    }

    /**
     * @param tick in ticks into the run
     */
    public record Cue(int tick, Sound sound, int ball, int index, float volume, float pitch) {}

    /** A ball striking a pin at a (fractional) tick. */
    public record Hit(int ball, int row, int pin, double tick) {}

    /** Raw parameters in, schedule out: the same paths and seed always give the same plan. */
    public static Plan plan(int[] paths, long seed) {
        // Cloned so later changes to the caller's array cannot alter a built plan.
        return new Plan(paths.clone(), seed);
    }

    /**
     * One parabola. {@code y(t)} falls under gravity from {@code vy0};
     * {@code x(t)} eases from {@code x0} to {@code x1}, bent by {@code bias}.
     */
    private record Segment(double t0, double t1, double x0, double y0, double x1, double vy0, double bias) {
        double x(double t) {
            // Clamped to [0, 1], so x holds at x1 before and after the segment.
            double u = Math.max(0.0, Math.min(1.0, (t - t0) / (t1 - t0)));
            // Ends stay fixed at 0 and 1; with bias 0.8 at u = 0.5, s = 0.5 + 0.8 * 0.25 = 0.7.
            double s = u + bias * u * (1.0 - u);
            return x0 + (x1 - x0) * s;
        }

        double y(double t) {
            double dt = t - t0;
            // Not clamped: y keeps following the parabola outside the segment.
            return y0 + vy0 * dt - GRAVITY * dt * dt / 2.0;
        }
    }

    /** One ball's whole journey in world units, precomputed. */
    public static final class Ball {
        private final int index, path, pocket;
        private final double release;
        private final List<Segment> segments = new ArrayList<>();
        private final double[] hitTicks = new double[PlinkoGame.ROWS];
        private final int[] hitPins = new int[PlinkoGame.ROWS];
        private final double land, rest;

        private Ball(int index, int path, double release, long seed) {
            this.index = index;
            // Only the masked path is stored; the pocket and pins below use the unmasked value.
            this.path = path & 0xFF;
            pocket = PlinkoGame.pocketOf(path);
            this.release = release;
            // Each ball gets its own splitmix stream derived from the shared seed.
            PlinkoDrop.Rng rng = new PlinkoDrop.Rng(seed ^ (0x5DEECE66DL * (index + 1)));

            double px = PlinkoGame.pinX(0, PlinkoGame.pinStruck(path, 0)), py = PlinkoGame.rowY(0);
            double x = px
                    + (PlinkoGame.right(path, 0) ? 1 : -1) * CONTACT * StrictMath.sin(FIRST_ANGLE);
            // First contact point, offset by FIRST_ANGLE toward the side the ball bounces off the
            // first pin.
            double y = py + CONTACT * StrictMath.cos(FIRST_ANGLE);
            // The drop is the apex of the first parabola, identical for every ball.
            double gap = PlinkoGame.CHUTE_Y - y;
            // Fall from rest: t = sqrt(2h / g); a gap of 0.64 gives sqrt(4) = 2 ticks.
            double td = StrictMath.sqrt(2.0 * gap / GRAVITY);
            segments.add(new Segment(release, release + td, PlinkoGame.CHUTE_X, PlinkoGame.CHUTE_Y, x, 0.0,
                    0.0));
            double t = release + td;

            for (int row = 0; row < PlinkoGame.ROWS; row++) {
                // The hit tick is the start of this hop, when the ball sits at the contact point.
                hitTicks[row] = t;
                hitPins[row] = PlinkoGame.firstPin(row) + PlinkoGame.pinStruck(path, row);

                double bounce = PlinkoGame.right(path, row) ? 1 : -1;
                double roll = rng.next();
                double apex = row == 0 ? FIRST_APEX_MIN + (FIRST_APEX_MAX - FIRST_APEX_MIN) * roll
                        : row == PlinkoGame.ROWS - 1 ? LAST_APEX_MIN + (LAST_APEX_MAX - LAST_APEX_MIN) * roll
                                : APEX_MIN + (APEX_MAX - APEX_MIN) * roll;
                // Launch speed reaching the apex: v = sqrt(2 g h); apex 0.45 gives about 0.537.
                double vy0 = StrictMath.sqrt(2.0 * GRAVITY * apex);

                boolean last = row == PlinkoGame.ROWS - 1;
                double nx, ny;
                if (!last) {
                    double qx = PlinkoGame.pinX(row + 1, PlinkoGame.pinStruck(path, row + 1));
                    double qy = PlinkoGame.rowY(row + 1);
                    // The ball meets the next pin on the side opposite this row's bounce
                    // direction.
                    nx = qx - bounce * CONTACT * StrictMath.sin(CONTACT_ANGLE);
                    ny = qy + CONTACT * StrictMath.cos(CONTACT_ANGLE);
                } else {
                    // Centred on the pocket, resting on the pocket top.
                    nx = PlinkoGame.pocketX(pocket);
                    ny = PlinkoGame.POCKET_TOP + PlinkoGame.BALL_RADIUS;
                }

                // Positive root of y + v t - g t^2 / 2 = ny, times g; dividing by GRAVITY below
                // gives the hop's duration.
                double fall = vy0 + StrictMath.sqrt(vy0 * vy0 + 2 * GRAVITY * (y - ny));
                double dt = fall / GRAVITY;
                segments.add(new Segment(t, t + dt, x, y, nx, vy0, last ? 1.0 : HOP_BIAS));
                t += dt;
                x = nx;
                y = ny;
            }
            land = t;

            // Final drop from the pocket top down to the resting height on the pocket floor.
            Segment into = segments.get(segments.size() - 1);
            // Speed at the end of the last hop, carried into the drop to the floor.
            double vy = into.vy0 - GRAVITY * (into.t1 - into.t0);
            double fall = (vy + StrictMath.sqrt(vy * vy
                    + 2 * GRAVITY * (y - (PlinkoGame.POCKET_FLOOR + PlinkoGame.BALL_RADIUS)))) / GRAVITY;
            segments.add(new Segment(t, t + fall, x, y, x, vy, 0.0));
            // Past rest, position() pins the ball on the pocket floor.
            rest = t + fall;
        }

        public int index() {
            return index;
        }

        public int path() {
            return path;
        }

        public int pocket() {
            return pocket;
        }

        public double release() {
            return release;
        }

        public double hitTick(int row) {
            return hitTicks[row];
        }

        public int hitPin(int row) {
            return hitPins[row];
        }

        public double landTick() {
            return land;
        }

        public double restTick() {
            return rest;
        }

        /**
         * Whether this ball is drawn at all: it has been released and its top is
         * still above the plate.
         */
        public boolean visible(double tick) {
            if (tick < release) return false;
            double[] p = position(tick);
            return p[1] + PlinkoGame.BALL_RADIUS > 13.95;
        }

        /** {x, y} at an absolute tick. */
        public double[] position(double tick) {
            // Before release the ball waits at the chute.
            if (tick <= release) return new double[] {PlinkoGame.CHUTE_X, PlinkoGame.CHUTE_Y};
            for (Segment s : segments) {
                if (tick < s.t1) return new double[] {s.x(tick), s.y(tick)};
            }
            // After the last segment the ball stays on the pocket floor.
            return new double[] {PlinkoGame.pocketX(pocket), PlinkoGame.POCKET_FLOOR + PlinkoGame.BALL_RADIUS};
        }
    }

    /** The whole drop, built once from the same inputs on every machine. */
    public static final class Plan {

        private final int[] paths;
        private final long seed;
        private final Ball[] balls;
        private final List<Hit> hits;
        private final List<Cue> cues;
        private final int resultTick;
        private final PlinkoGame.Kind kind;
        private final int bestQuarters;

        private Plan(int[] paths, long seed) {
            // Allows 1 to PlinkoGame.BALLS paths; the message text assumes 3.
            if (paths.length < 1 || paths.length > PlinkoGame.BALLS) throw new IllegalArgumentException("1 to 3 balls");
            this.paths = paths;
            this.seed = seed;
            this.balls = new Ball[paths.length];
            double lastLand = 0;
            int quarters = 0;
            List<Hit> hits = new ArrayList<>();
            for (int i = 0; i < paths.length; i++) {
                balls[i] = new Ball(i, paths[i], START + BALL_GAP * i, seed);
                lastLand = Math.max(lastLand, balls[i].landTick());
                // The plan's kind comes from the best pocket across balls alone, without stakes.
                quarters = Math.max(quarters, PlinkoGame.quarters(balls[i].pocket()));
                for (int row = 0; row < PlinkoGame.ROWS; row++) {
                    hits.add(new Hit(i, row, balls[i].hitPin(row), balls[i].hitTick(row)));
                }
            }
            // All balls' hits in time order.
            hits.sort((a, b) -> Double.compare(a.tick(), b.tick()));
            this.hits = Collections.unmodifiableList(hits);
            bestQuarters = quarters;
            kind = PlinkoGame.kindOf(quarters);
            // Rounded up, then delayed: a last landing at 61.2 gives a result at 62 + 8 = 70.
            resultTick = (int) Math.ceil(lastLand) + RESULT_DELAY;
            cues = Collections.unmodifiableList(makeCues());
        }

        private List<Cue> makeCues() {
            List<Cue> out = new ArrayList<>();
            for (Ball ball : balls) {
                // Each later ball's drop sound is 0.04 higher in pitch.
                out.add(new Cue((int) Math.round(ball.release()), Sound.DROP, ball.index(), 0, 0.8f,
                        1.0f + 0.04f * ball.index()));
                for (int row = 0; row < PlinkoGame.ROWS; row++) {
                    out.add(new Cue((int) Math.round(ball.hitTick(row)), Sound.PEG, ball.index(), row, 0.55f, pegPitch(row)));
                }
                int quarters = PlinkoGame.quarters(ball.pocket());
                float landPitch = quarters >= 8 ? 1.15f : quarters >= 2 ? 1.0f : 0.9f;
                out.add(new Cue((int) Math.round(ball.landTick()), Sound.POCKET, ball.index(), ball.pocket(), 0.85f, landPitch));
            }
            // Sorted by tick, then ball, then Sound order, so every builder gets the same cue
            // sequence for cue indexes to walk.
            out.sort((a, b) -> a.tick() != b.tick() ? Integer.compare(a.tick(), b.tick())
                    : a.ball() != b.ball() ? Integer.compare(a.ball(), b.ball())
                            : a.sound().compareTo(b.sound()));
            return out;
        }

        public int[] paths() {
            // Cloned so callers cannot change the plan's paths.
            return paths.clone();
        }

        public long seed() {
            return seed;
        }

        public int ballCount() {
            return balls.length;
        }

        public Ball ball(int i) {
            return balls[i];
        }

        public List<Hit> hits() {
            return hits;
        }

        public List<Cue> cues() {
            return cues;
        }

        public PlinkoGame.Kind kind() {
            return kind;
        }

        public int bestQuarters() {
            return bestQuarters;
        }

        public int resultTick() {
            return resultTick;
        }

        public int readyTick() {
            return resultTick + READY[kind.ordinal()];
        }

        public int endTick() {
            return resultTick + CELEBRATION[kind.ordinal()];
        }

        /**
         * Whether a ball sits in the chute. The next unreleased ball appears there
         * 3 ticks after the one before it is released, and the chute is full again
         * once the run has ended.
         */
        public boolean chuteFull(double tick) {
            // Once the run ends, the chute shows a ball again.
            if (tick >= endTick()) return true;
            for (Ball ball : balls) {
                if (tick < ball.release()) {
                    int ahead = ball.index() - 1;
                    // The first ball shows until released; later ones appear 3 ticks after the
                    // previous ball's release. Once all are released, the chute is empty.
                    return ahead < 0 || tick >= balls[ahead].release() + 3;
                }
            }
            return false;
        }

        /**
         * Brightness of a pin's lamp. Each hit leaves a fading bloom on that pin.
         */
        public double lamp(int pin, double tick) {
            double t = tick - resultTick;
            int row = PlinkoLights.rowOf(pin);
            // Idle level.
            double base = 0.28;
            double bloom = 0, wins = 0;
            for (Hit hit : hits) {
                if (hit.pin() != pin || tick < hit.tick()) continue;
                // Bloom starts at 1.0 on a hit and decays toward 0.55 over about 5 ticks: 5 ticks
                // later it is about 0.72.
                bloom = Math.max(bloom, 0.55 + 0.45 * StrictMath.exp(-(tick - hit.tick()) / 5.0));
                // A pin counts as winning if any ball that struck it landed in a WIN or better
                // pocket.
                if (PlinkoGame.kindOf(PlinkoGame.quarters(balls[hit.ball()].pocket())).ordinal() >= PlinkoGame.Kind.WIN.ordinal())
                    wins = 1;
            }
            if (t < 0) return Math.max(base, bloom);
            switch (kind) {
                case JACKPOT -> {
                    // Parsed as (row + floor(t / 3)) & 1, so alternate rows swap every 3 ticks.
                    boolean flip = (row + (int) Math.floor(t / 3) & 1) == 0;
                    return wins != 0 ? 1.0 : flip ? 1.0 : 0.35;
                }
                case BIG, WIN -> {
                    double loop = kind == PlinkoGame.Kind.BIG ? 22 : 30;
                    // beat sweeps from -1.5 to 9.5 each loop; a row is brightest when 7 - row
                    // equals beat.
                    double beat = (t % loop) / loop * 11.0 - 1.5;
                    double passing = Math.max(0.0, 1.0 - Math.abs((7 - row) - beat) / 1.3);
                    double spike = wins != 0 ? ((int) Math.floor(t / 4) & 1) == 0 ? 1.0 : 0.6 : 0.0;
                    return Math.max(Math.max(base, 0.3 + 0.7 * passing), Math.max(spike, bloom * 0.8));
                }
                default -> {
                    // After the result, any bloom fades back to base over 16 ticks.
                    return Math.max(base, base + (bloom - base) * Math.max(0.0, 1.0 - t / 16.0));
                }
            }
        }

        /**
         * Brightness of a chase bulb.
         */
        public double bulb(int bulb, double tick) {
            double t = tick - resultTick;
            int chase = PlinkoLights.chasePlace(bulb);
            // Before the result every third bulb is lit, advancing every 2 ticks; the default case
            // after it slows to every 5.
            if (t < 0) return Math.floorMod(chase - (int) Math.floor(tick / 2), 3) == 0 ? 1.0 : 0.3;
            return switch (kind) {
                case JACKPOT -> (chase + (int) Math.floor(t / 3) & 1) == 0 ? 1.0 : 0.25;
                case BIG, WIN -> ((int) Math.floor(t / 5) & 1) == 0 ? 1.0 : 0.3;
                default -> Math.floorMod(chase - (int) Math.floor(tick / 5), 3) == 0 ? 1.0 : 0.3;
            };
        }

        /**
         * Glow of a pocket once a ball has landed in it.
         */
        public double pocket(int slot, double tick) {
            double glow = 0;
            for (Ball ball : balls) {
                if (ball.pocket() != slot || tick < ball.landTick()) continue;
                // Landing glow starts at 1.0 and decays toward 0.45 over about 6 ticks.
                glow = Math.max(glow, 0.45 + 0.55 * StrictMath.exp(-(tick - ball.landTick()) / 6.0));
            }
            if (glow == 0) return 0;
            double t = tick - resultTick;
            if (t < 0) return glow;
            int q = PlinkoGame.quarters(slot);
            int hold = CELEBRATION[kind.ordinal()];
            // Winning pockets flash every 4 ticks; others fade out over the celebration, with the
            // length kept at least 1 to avoid dividing by zero.
            if (PlinkoGame.kindOf(q).ordinal() >= PlinkoGame.Kind.WIN.ordinal()) {
                return ((int) Math.floor(t / 4) & 1) == 0 ? 1.0 : 0.45;
            }
            return glow * Math.max(0.0, 1.0 - t / Math.max(1, hold));
        }

    }

    /**
     * splitmix64, so nearby seeds give unrelated sequences.
     */
    private static final class Rng {
        private long state;

        Rng(long seed) {
            state = seed;
        }

        long nextLong() {
            long z = (state += 0x9e3779b97f4a7c15L);
            z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
            z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
            return z ^ (z >>> 31);
        }

        double next() {
            // Top 53 bits scaled by 2^-53, giving a value in [0, 1).
            return (nextLong() >>> 11) * 0x1.0p-53;
        }

    }
}
