package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The slot machine's spin animation as pure data: one {@link Plan} per pull holds each
 * reel's motion, the lever pose, lamp and bulb brightness, and the sound {@link Cue}s,
 * all as functions of tick time.
 */
public final class SlotMachineSpin {

    /** Reels, and faces per reel. */
    public static final int REELS = 3;
    /**
     * FACES also sets the reel strip texture's width as FACES × TILE_W.
     */
    public static final int FACES = 8;
    /** Number of bulbs driven by {@link Plan#bulb}. */
    public static final int BULBS = 15;

    /** Ticks for the lever to go down. */
    public static final int LEVER_DOWN = 8;
    /** Ticks the lever is held fully pulled. */
    public static final int LEVER_HOLD = 2;
    /** Ticks for the lever to swing back to rest. */
    public static final int LEVER_BACK = 16;
    /** Lever angles in degrees: fully pulled, and at rest. */
    public static final double LEVER_PULLED = 95;
    public static final double LEVER_REST = -14;

    /** Extra cruise ticks per reel are drawn from 0..JITTER. */
    private static final int JITTER = 4;
    /** Tick each reel starts moving. */
    public static final int[] START = {6, 8, 10};
    /** Ticks the spin-up ramp takes to reach {@link #SPEED}. */
    public static final int ACCEL = 6;
    /** Cruise speed, in turns per tick. */
    public static final double SPEED = 0.85;

    /** Base cruise length per reel, in ticks. */
    private static final int[] CRUISE = {16, 30, 44};
    /** Shortest brake, in ticks. */
    public static final int MIN_BRAKE = 8;
    /** Minimum ticks between consecutive reels landing. */
    public static final int GAP = 8;
    /** Third-reel tease: slow down over TEASE_DECEL ticks, crawl for TEASE_CRAWL ticks
     *  at no less than TEASE_MIN_SPEED turns per tick, then brake over TEASE_BRAKE ticks. */
    private static final int TEASE_DECEL = 6;
    private static final int TEASE_CRAWL = 20;
    private static final int TEASE_BRAKE = 6;
    public static final double TEASE_MIN_SPEED = 0.2;
    /** Amplitude, in turns, of the wobble after a reel lands. */
    public static final double RECOIL = 0.1;
    /** Ticks the wobble lasts. */
    public static final int RECOIL_TICKS = 12;
    /** Outside a tease, only the last this many faces before a stop click. */
    private static final int CLICK_FACES = 6;

    /** Ticks between the last reel landing and the result. */
    public static final int RESULT_DELAY = 10;
    /** Celebration length per result kind. */
    private static final int[] CELEBRATION = {24, 30, 44, 60, 96};
    /** Ticks after the result, per result kind, until {@link Plan#readyTick}. */
    private static final int[] READY = {0, 0, 8, 16, 40};
    /** Per-result-kind tick values, indexed by kind ordinal. */
    public static final int[] LAST_BURST = {0, 0, 8, 14, 35};

    private SlotMachineSpin() {}

    /**
     * A sound cue: the tick it fires on, the sound, the reel it belongs to ({@code -1}
     * for none), volume and pitch.
     */
    public record Cue(int tick, Sound sound, int reel, float volume, float pitch) {}

    /** What a cue plays. */
    public enum Sound {
        LEVER,
        WHIRR,
        /** A reel face passing. */
        CLICK,
        /** A reel landing ({@code reel} says which). */
        STOP,
    }

    /** One reel's timeline as a chain of constant-acceleration stages. Angle and speed
     *  at any time are computed from the chain. */
    private static final class Reel {
        /** Stage {@code i} starts at tick {@code t0[i]} with angle {@code turn0[i]} and
         *  speed {@code v0[i]}, accelerating at {@code acc[i]} until {@code t0[i+1]}. */
        final double[] t0 = new double[8];
        /**
         * build() appends at most five stages (spin-up, cruise, then brake, or slow-down, crawl
         * and brake), so eight slots always suffice.
         */
        final double[] turn0 = new double[8];
        final double[] v0 = new double[8];
        final double[] acc = new double[8];
        int count;
        /** Tick the reel comes to rest. */
        double land;
        /** Resting angle, rounded to a whole turn. */
        double finalTurn;
        private double t;
        private double turn;
        private double v;

        Reel(double t, double turn) {
            this.t = t;
            this.turn = turn;
            t0[0] = t;
            turn0[0] = turn;
        }

        /** Append a stage: {@code dt} ticks at constant {@code a}. */
        void add(double dt, double a) {
            // A stage stores only its starting state. It ends at the next stage's t0, or at land
            // for the last one.
            t0[count] = t; turn0[count] = turn; v0[count] = v; acc[count] = a;
            count++;
            turn += v * dt + 0.5 * a * dt * dt;
            v += a * dt;
            t += dt;
        }

        /** Chain finished: record where and when the reel lands. */
        void finish() {
            land = t;
            // Every chain is built to end on a whole turn, so rint only strips floating-point
            // drift. finalTurn mod FACES is the stop face.
            finalTurn = Math.rint(turn);
        }

        /** Angle at tick time {@code at}: the start angle before the first stage, the
         *  chain while moving, then the resting angle plus the recoil wobble. */
        double turnAt(double at) {
            if (at <= t0[0]) return turn0[0];
            if (at >= land) return finalTurn + recoil(at - land);
            // Walk back to the stage containing at. Here at > t0[0], so j never drops below 0.
            int j = count - 1;
            while (at < t0[j]) j--;
            double s = at - t0[j];
            return turn0[j] + v0[j] * s + 0.5 * acc[j] * s * s;
        }

        /** Speed at {@code at}, in turns/tick — {@code 0} before the first stage and
         *  once landed. */
        double speedAt(double at) {
            if (at <= t0[0] || at >= land) return 0.0;
            int j = count - 1;
            while (at < t0[j]) j--;
            return v0[j] + acc[j] * (at - t0[j]);
        }
    }

    /** Damped wobble after landing; zero outside (0, RECOIL_TICKS). */
    private static double recoil(double s) {
        // Starts at 0, so landing has no jump. At s = 12 the envelope is exp(-12/2.2) ≈ 0.004, so
        // cutting it off moves the reel under 0.0005 turns.
        return (s <= 0 || s >= RECOIL_TICKS)
                ? 0 : -RECOIL * StrictMath.exp(-s / 2.2) * StrictMath.sin(2 * Math.PI * s / 4.5);
    }

    /** Forward turns, in [0, FACES), from {@code turn0} to the next angle showing {@code face}. */
    private static double align(double turn0, int face) {
        // Java's % keeps the dividend's sign, hence the shift. For example, turn0 5.3 and face 2
        // give -3.3, then 4.7, and 5.3 + 4.7 = 10 shows face 2.
        double offset = (face - turn0) % FACES;
        return offset < 0 ? offset + FACES : offset;
    }

    /** A reel timeline from {@code fromFace} to rest at {@code stopFace}: spin-up,
     *  {@code cruise} ticks at cruise speed, then either one brake or the tease. */
    private static Reel build(int reel, int fromFace, int stopFace, int cruise, boolean tease) {
        // Angles are in turns, and face k shows at whole angle k (mod FACES), so a reel starts at
        // its from face.
        Reel r = new Reel(START[reel], fromFace);
        // Spin-up ends at exactly SPEED after covering 0.5 × 0.85 × 6 = 2.55 turns.
        r.add(ACCEL, SPEED / ACCEL);
        r.add(cruise, 0);
        if (!tease) {
            // Turns covered by the shortest brake (MIN_BRAKE ticks from cruise speed).
            double minBrake = 3.4;
            // A linear brake from SPEED covers SPEED·duration/2 turns. The 3.4 equals
            // SPEED·MIN_BRAKE/2, so an already aligned reel brakes for 8 ticks, and the longest
            // brake is (3.4 + 8)·2/0.85 ≈ 26.8 ticks, ending on a whole turn showing stopFace.
            double duration = 2.0 * (minBrake + align(r.turn + minBrake, stopFace)) / SPEED;
            // Chosen so speed is exactly zero at the brake's end.
            r.add(duration, -SPEED / duration);
        } else {
            // Tease travel is decelBase + perSpeed * crawl speed across slow-down, crawl and brake.
            double decelBase = 2.55;
            // 2.55 is SPEED·TEASE_DECEL/2, and 26 is TEASE_DECEL/2 + TEASE_CRAWL + TEASE_BRAKE/2.
            // Both must change with SPEED or the TEASE_ ticks.
            double perSpeed = 26.0;
            double minTravel = decelBase + TEASE_MIN_SPEED * perSpeed;
            // This gives crawl = 0.2 + alignment/26, i.e. in [0.2, about 0.51) turns per tick,
            // never below TEASE_MIN_SPEED.
            double crawl = (minTravel + align(r.turn + minTravel, stopFace) - decelBase) / perSpeed;
            r.add(TEASE_DECEL, (crawl - SPEED) / TEASE_DECEL);
            r.add(TEASE_CRAWL, 0);
            r.add(TEASE_BRAKE, -crawl / TEASE_BRAKE);
        }
        r.finish();
        return r;
    }

    /**
     * Plan one pull from the reels' current faces to the given stops; the seed only
     * varies the cruise lengths.
     */
    public static Plan plan(int[] from, int[] stops, long seed) {
        return new Plan(from.clone(), stops.clone(), seed);
    }

    /**
     * A finished plan. Immutable; all queries are pure functions of tick time.
     */
    public static final class Plan {
        private final int[] from;
        private final int[] stops;
        private final long seed;
        private final boolean tease;
        private final Reel[] reels = new Reel[REELS];
        private final SlotMachineGame.Result result;
        private final List<Cue> cues;
        private final int resultTick;
        private final int endTick;

        private Plan(int[] from, int[] stops, long seed) {
            this.from = from;
            this.stops = stops;
            this.seed = seed;
            this.result = SlotMachineGame.evaluate(stops);
            // The third reel teases only when the first two stops show the same symbol.
            this.tease = SlotMachineGame.symbol(0, stops[0]) == SlotMachineGame.symbol(1, stops[1]);

            // Seeded, so the same seed, from and stops always give the same plan and cues.
            Rng rng = new Rng(seed);
            // Far in the past, so the first reel never enters the gap loop.
            double prevLand = -1e9;
            for (int i = 0; i < REELS; i++) {
                // A bound of JITTER + 1 gives 0..JITTER inclusive, e.g. reel 1 cruises 30 to 34
                // ticks before the gap check.
                int cruise = CRUISE[i] + rng.below(JITTER + 1);
                boolean wheelTease = tease && i == 2;
                // floorMod maps negative faces into 0..FACES-1.
                int fromFace = Math.floorMod(from[i], FACES);
                int stopFace = Math.floorMod(stops[i], FACES);
                Reel r = build(i, fromFace, stopFace, cruise, wheelTease);
                // Cruise longer until this reel lands at least GAP ticks after the previous one.
                while (r.land < prevLand + GAP) {
                    // land does not simply move a tick later per step. One more cruise tick adds
                    // 0.85 turns, cuts the brake alignment by the same and shortens a plain brake
                    // by 2 ticks, so land moves 1 tick earlier until the alignment wraps. Several
                    // rebuilds may be needed.
                    cruise++;
                    r = build(i, fromFace, stopFace, cruise, wheelTease);
                }
                reels[i] = r;
                prevLand = r.land;
            }

            resultTick = (int) Math.ceil(reels[REELS - 1].land) + RESULT_DELAY;
            // CELEBRATION, READY and LAST_BURST are indexed by Kind ordinal, so they need one
            // entry per Kind in declaration order.
            endTick = resultTick + CELEBRATION[result.kind().ordinal()];
            // Built last because cues read the finished reels and tease.
            cues = Collections.unmodifiableList(makeCues());
        }

        /** Builds the cue list: lever, motor whirr, reel clicks and stops, sorted by tick. */
        private List<Cue> makeCues() {
            List<Cue> cues = new ArrayList<>();
            cues.add(new Cue(0, Sound.LEVER, -1, 1f, 1f));

            // Whirr every 7 ticks until shortly before the last reel lands.
            int whirTick = (int) Math.floor(reels[REELS - 1].land) - 12;
            int n = 0;
            // Whirrs start at tick 8 and repeat at 15, 22, …, alternating pitch 1 and 0.96.
            for (int t = START[0] + LEVER_HOLD; t < whirTick; t += 7, n++) {
                cues.add(new Cue(t, Sound.WHIRR, -1, 0.5f, n % 2 == 0 ? 1f : 0.96f));
            }

            for (int i = 0; i < REELS; i++) {
                Reel r = reels[i];
                boolean teaseBrake = tease && i == 2;
                // Starting at 1 skips the spin-up stage.
                for (int j = 1; j < r.count; j++) {
                    // From the cruise stage on, a click for each whole turn passed.
                    double end = j + 1 < r.count ? r.t0[j + 1] : r.land;
                    double span = end - r.t0[j];
                    double endTurn = r.turn0[j] + r.v0[j] * span + 0.5 * r.acc[j] * span * span;
                    // The epsilon drops a turn reached only at the stage's end, so a landing turn
                    // gets its STOP cue rather than a click.
                    for (long p = (long) Math.floor(r.turn0[j]) + 1; p < endTurn - 1e-6; p++) {
                        // For example, with finalTurn 40 a plain reel clicks at turns 35 to 39
                        // only. The teasing reel clicks on every turn from cruise on.
                        if (!teaseBrake && p <= r.finalTurn - CLICK_FACES) continue;
                        // Time at which the stage reaches turn p.
                        double s = Math.abs(r.acc[j]) < 1e-12
                                ? (p - r.turn0[j]) / r.v0[j]
                                : (-r.v0[j] + Math.sqrt(Math.max(0,
                                        r.v0[j] * r.v0[j] + 2 * r.acc[j] * (p - r.turn0[j])))) / r.acc[j];
                        // The root taken is the earlier crossing, and Math.max(0, …) keeps
                        // rounding from giving NaN. The flat branch divides by v0, which is
                        // nonzero on every flat stage. Pitch rises by reel: reel 2 on a turn with
                        // p % 3 = 2 gets 1.14.
                        cues.add(new Cue((int) Math.round(r.t0[j] + s), Sound.CLICK, i, 0.42f,
                                0.88f + 0.10f * i + 0.03f * (p % 3)));
                    }
                }
                // Rounded up like landTick(), so the sound never precedes the rest reported by
                // landed().
                cues.add(new Cue((int) Math.ceil(r.land), Sound.STOP, i, 0.9f, 0.94f + 0.05f * i));
            }

            // Ties on a tick follow Sound's declaration order (LEVER, WHIRR, CLICK, STOP), then
            // reel.
            cues.sort((a, b) -> a.tick() != b.tick() ? Integer.compare(a.tick(), b.tick())
                    : a.sound() != b.sound() ? a.sound().compareTo(b.sound()) : Integer.compare(a.reel(), b.reel()));
            return cues;
        }

        /**
         * Returns a copy so callers cannot alter the plan.
         */
        public int[] from() { return from.clone(); }

        public int[] stops() { return stops.clone(); }

        public long seed() { return seed; }

        public SlotMachineGame.Result result() { return result; }

        public boolean tease() { return tease; }

        /** All cues, sorted by tick, then sound, then reel. */
        public List<Cue> cues() { return cues; }

        /** Reel {@code reel}'s angle, in turns, at tick time {@code at}. */
        public double turn(int reel, double at) { return reels[reel].turnAt(at); }

        /** Reel {@code reel}'s speed at {@code at}, in turns/tick ({@code 0} at rest). */
        public double speed(int reel, double at) { return reels[reel].speedAt(at); }

        /** The tick reel {@code reel} lands on. */
        public int landTick(int reel) { return (int) Math.ceil(reels[reel].land); }

        /** Whether reel {@code reel} is at rest at tick time {@code at}. */
        public boolean landed(int reel, double at) { return at >= reels[reel].land; }

        public int resultTick() { return resultTick; }

        public int endTick() { return endTick; }

        /** The result tick plus the per-outcome {@link #READY} delay. */
        public int readyTick() { return resultTick + READY[result.kind().ordinal()]; }

        public int celebration() { return CELEBRATION[result.kind().ordinal()]; }

        /** Lever angle in degrees: eased pull down, hold, then swing back to
         *  {@link #LEVER_REST}. */
        public double lever(double at) {
            if (at <= 0) return LEVER_REST;
            if (at < LEVER_DOWN) {
                // Eased pull from rest to fully down (zero speed at both ends).
                double s = at / LEVER_DOWN;
                // Smoothstep, e.g. at tick 4 the factor is 0.5, giving 40.5 degrees.
                return LEVER_REST + (LEVER_PULLED - LEVER_REST) * s * s * (3 - 2 * s);
            }
            if (at < LEVER_DOWN + LEVER_HOLD) return LEVER_PULLED;
            // Ease-out swing back to rest.
            double s = (at - LEVER_DOWN - LEVER_HOLD) / LEVER_BACK;
            if (s >= 1) return LEVER_REST;
            double u = 1 - s;
            // Cubic ease-out that leaves fastest and settles at zero speed. The lever is back at
            // rest from tick 26.
            return LEVER_PULLED + (LEVER_REST - LEVER_PULLED) * (1 - u * u * u);
        }

        /**
         * Counts from tick 0, so it also covers the ticks before reel 0 starts at tick 6.
         */
        private boolean spinning(double at) { return at >= 0 && at < reels[REELS - 1].land; }

        private double sinceResult(double at) { return at - resultTick; }

        private boolean celebrating(double at) {
            double s = sinceResult(at);
            // Only kinds declared at or after WIN celebrate.
            return s >= 0 && s < CELEBRATION[result.kind().ordinal()] && result.kind().ordinal() >= SlotMachineGame.Kind.WIN.ordinal();
        }

        /**
         * The lamp's brightness, 0..1: blinking while the reels spin, blinking faster
         * for a jackpot during the celebration, steady otherwise.
         */
        public double lamp(double at) {
            // Alternates 4 ticks bright and 4 ticks dim.
            if (spinning(at)) return ((int) Math.floor(at / 4)) % 2 == 0 ? 1.0 : 0.4;
            if (celebrating(at)) {
                int period = result.kind() == SlotMachineGame.Kind.JACKPOT ? 2 : 4;
                return ((int) Math.floor(sinceResult(at) / period)) % 2 == 0 ? 1.0 : 0.3;
            }
            return 1.0;
        }

        /**
         * Bulb {@code i}'s brightness, 0..1: a running light while the reels spin; during
         * a celebration all bulbs blink together, or alternate for a jackpot; steady
         * otherwise.
         */
        public double bulb(int i, double at) {
            // Every third bulb is lit (5 of 15), and the pattern steps toward lower indices every
            // 2 ticks.
            if (spinning(at)) return (((int) Math.floor(at / 2)) + i) % 3 == 0 ? 1.0 : 0.22;
            if (celebrating(at)) {
                int period = result.kind() == SlotMachineGame.Kind.JACKPOT ? 3 : 4;
                int phase = (int) Math.floor(sinceResult(at) / period);
                // Odd and even bulbs alternate every 3 ticks.
                if (result.kind() == SlotMachineGame.Kind.JACKPOT) return (phase + i) % 2 == 0 ? 1.0 : 0.22;
                return phase % 2 == 0 ? 1.0 : 0.22;
            }
            return 1.0;
        }

        /** Whole-view brightness: flashes every 4 ticks during a celebration. */
        public double flash(double at) {
            if (!celebrating(at)) return 1.0;
            return ((int) Math.floor(sinceResult(at) / 4)) % 2 == 0 ? 1.0 : 0.62;
        }
    }

    /** SplitMix64 generator, used only for the cruise-length jitter. */
    private static final class Rng {
        private long s;

        Rng(long seed) { this.s = seed; }

        long nextLong() {
            // Standard SplitMix64 step. Changing it changes every seed's cruise lengths.
            long z = (s += 0x9E3779B97F4A7C15L);
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        /**
         * The top 53 bits scaled into [0, 1), exact in a double, so below() never reaches its
         * bound.
         */
        double next() { return (nextLong() >>> 11) * (1.0 / (1L << 53)); }

        /** Uniform in {@code [0, bound)}. */
        int below(int bound) { return (int) (next() * bound); }
    }
}
