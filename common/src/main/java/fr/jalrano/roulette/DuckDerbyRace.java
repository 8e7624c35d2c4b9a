package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Plans duck derby races: per-lane progress tracks for a fixed winner, picked among several
 * attempts by a style score (comeback, front runner, photo finish). Planning is pure (no
 * Minecraft types) and uses {@link StrictMath} so the same seed replays bit for bit.
 */
public final class DuckDerbyRace {
    public static final int LANES = 4;
    /** Start gate opens at this tick, over {@link #GATE_TICKS} ticks. */
    public static final int GATE_START = 6;
    public static final int GATE_TICKS = 10;
    /**
     * Race ticks count from GO; the winner crosses at GO + RACE, tick 140.
     */
    public static final int GO = 24;
    public static final int RACE = 116;
    /**
     * Timeline: the result shows RESULT_DELAY ticks after the winner finishes, the return starts
     * HOLD ticks after the last finish and lasts RETURN ticks, then the gate closes over
     * GATE_CLOSE ticks.
     */
    public static final int RESULT_DELAY = 14;
    public static final int HOLD = 44;
    public static final int RETURN = 36;
    /** Ticks for the gate to close again after the return. */
    public static final int GATE_CLOSE = 10;
    /** Walking stride length in px of track. */
    public static final double STRIDE_PX = 6.5D;
    public static final double PITCH_MAX = 0.30D;
    /** Pace, in px per tick, at which a duck's walk reaches full swing. */
    public static final double FULL_PACE_PX = 0.26D;

    /**
     * Samples per track; each table holds SAMPLES + 1 points running from 0 to 1.
     */
    private static final int SAMPLES = 480;
    private static final int ATTEMPTS = 48;
    // Ticks of finish-line speed the ducks coast on past the line.
    private static final double COAST_TICKS = 5D;

    /** Race styles the planner scores for. */
    private static final int COMEBACK = 0, FRONT_RUNNER = 1, PHOTO_FINISH = 2;

    private DuckDerbyRace() {
    }

    /** SplitMix64: neither sequence nor bit handling depends on the JVM's Random or libm. */
    private static final class Rng {
        private long state;

        Rng(long seed) {
            state = seed;
        }

        long nextLong() {
            // Draw order matters: adding or moving an Rng call changes every later value for the
            // same seed, and so changes the replay.
            long z = (state += 0x9E3779B97F4A7C15L);
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        /** Uniform in [0,1): top 53 bits scaled by 2^-53. */
        double next() {
            return (nextLong() >>> 11) * (1D / (1L << 53));
        }

        double range(double low, double high) {
            return low + (high - low) * next();
        }

        int below(int bound) {
            // next() is below 1, so the result lies in 0 to bound - 1.
            return (int) (next() * bound);
        }
    }

    private static double smooth(double x) {
        // Smoothstep on x clamped to [0,1]: smooth(0.5) = 0.5, flat at both ends.
        double s = Math.max(0D, Math.min(1D, x));
        return s * s * (3D - 2D * s);
    }

    /** A quack due at an absolute race tick; volume and pitch are fixed at planning time. */
    public record Quack(int tick, int lane, float volume, float pitch) {
    }

    /** A duck's placement along its lane: z position, body pitch and lift. */
    public static final class Pose {
        public double z;
        public double pitch;
        public double lift;
    }

    /** One planned race: per-lane progress tracks, ranks and quacks. */
    public static final class Plan {
        private final int winner;
        private final long seed;
        private final int[] finish;
        private final double[][] table;
        private final double[] coast, tau;
        private final int[] rank;
        private final List<Quack> quacks;

        private Plan(int winner, long seed, int[] finish, double[][] table, Rng voiceRng) {
            this.winner = winner;
            this.seed = seed;
            this.finish = finish;
            this.table = table;
            coast = new double[LANES];
            tau = new double[LANES];
            rank = new int[LANES];
            for (int lane = 0; lane < LANES; lane++) {
                // Rank counts lanes that finish strictly earlier. Finishing times are all
                // distinct, so ranks run 0 to 3 with the winner at 0.
                int better = 0;
                for (int other = 0; other < LANES; other++) {
                    if (finish[other] < finish[lane]) better++;
                }
                rank[lane] = better;
                double[] t = table[lane];
                // Speed at the line in progress per tick: the last sample step times SAMPLES is
                // progress per unit of normalized time, divided by the finish tick.
                double endSpeed = (t[SAMPLES] - t[SAMPLES - 1]) * SAMPLES / finish[lane];
                coast[lane] = Math.min(0.05434782608695652D, endSpeed * COAST_TICKS);
                // With tau = coast / endSpeed, the exponential coast leaves the line at exactly
                // endSpeed, so speed stays continuous there.
                tau[lane] = coast[lane] / endSpeed;
            }
            quacks = Collections.unmodifiableList(makeQuacks(voiceRng));
        }

        public int winner() { return winner; }
        public long seed() { return seed; }
        public int rank(int lane) { return rank[lane]; }
        public int finishTick(int lane) { return GO + finish[lane]; }
        public int winnerFinishTick() { return GO + finish[winner]; }
        public int lastFinishTick() {
            int last = 0;
            for (int finishTick : finish) last = Math.max(last, finishTick);
            return GO + last;
        }
        public int resultTick() { return winnerFinishTick() + RESULT_DELAY; }
        public int returnStartTick() { return lastFinishTick() + HOLD; }
        public int returnEndTick() { return returnStartTick() + RETURN; }
        public int endTick() { return returnEndTick() + GATE_CLOSE; }
        public List<Quack> quacks() { return quacks; }

        /** Track progress: 0 to 1 at the finish line, then a short coast beyond it. */
        public double raceProgress(int lane, double ticks) {
            if (ticks <= 0D) return 0D;
            int laneFinish = finish[lane];
            if (ticks < laneFinish) {
                double scaled = ticks / laneFinish * SAMPLES;
                // Clamped to SAMPLES - 1 so base + 1 stays inside the table. Example: finish 116
                // and ticks 58 give scaled 240 and return table[240].
                int base = Math.min(SAMPLES - 1, (int) scaled);
                return table[lane][base] + (table[lane][base + 1] - table[lane][base]) * (scaled - base);
            }
            return 1D + coast[lane] * (1D - StrictMath.exp(-(ticks - laneFinish) / tau[lane]));
        }

        /** Progress at an absolute tick, with the return to the start layered on. */
        public double progress(int lane, double tick) {
            int returnStart = returnStartTick();
            if (tick < returnStart) return raceProgress(lane, tick - GO);
            // The progress reached at returnStart is eased down to 0 over RETURN ticks.
            return raceProgress(lane, returnStart - GO) * (1D - smooth((tick - returnStart) / RETURN));
        }

        /** Centered-difference pace (progress per tick). */
        public double pace(int lane, double tick) {
            double h = 0.5D;
            return (progress(lane, tick + h) - progress(lane, tick - h)) / (2D * h);
        }

        /** Opens the start gate, and closes it again after the return. */
        public double gate(double tick) {
            double open = Math.max(0D, Math.min(1D, (tick - GATE_START) / GATE_TICKS));
            double close = Math.max(0D, Math.min(1D, (tick - returnEndTick()) / GATE_CLOSE));
            // Opening eases out (open 0.5 gives 0.75) and closing eases in; the product is 0
            // before GATE_START and after the full close.
            return (1D - (1D - open) * (1D - open)) * (1D - close * close);
        }

        public void pose(int lane, double tick, Pose out) {
            double progress = progress(lane, tick);
            // The track is 46 px long: z runs from 56.5 at the start to 10.5 at the finish, and
            // past it while coasting.
            out.z = 56.5D - progress * 46D;
            out.pitch = 0D;
            out.lift = 0D;
            int returnStart = returnStartTick();
            // Until tick GATE_TICKS the duck stands flat and still.
            if (tick < GATE_TICKS) return;
            if (tick < GO) {
                // Bunched and excited: a small wiggle, building up to the start.
                double arousal = smooth((tick - GATE_TICKS) / (GO - GATE_TICKS));
                double phase = StrictMath.sin(tick * 1.1D + lane * 1.9D);
                out.pitch = 0.07D * arousal * phase;
                out.lift = 0.12D * arousal * Math.abs(phase);
                return;
            }
            // 63 - 17 = 46 converts progress to px. Pace is compared with FULL_PACE_PX in px per
            // tick, and the stride phase advances one cycle per STRIDE_PX of track.
            if (tick < returnStart) {
                // Leg-cycle phase follows track position, so the feet match the pace.
                out.pitch = PITCH_MAX * smooth(Math.abs(pace(lane, tick)) * (63D - 17D) / FULL_PACE_PX)
                        * StrictMath.sin((63D - 17D) * progress * (2D * Math.PI / STRIDE_PX) + lane * 1.3D);
                // Only the winner celebrates, from its own finish tick until the return.
                if (lane == winner && tick >= finishTick(lane)) {
                    celebrate(tick - finishTick(lane), tick, returnStart, out);
                }
            }
        }

        /** The winner tips forward and hops after crossing the line, settling before the return. */
        private void celebrate(double since, double tick, int returnStart, Pose out) {
            // The tip ramps in over 6 ticks and fades between 14 and 4 ticks before the return.
            // Hops recur every 11 ticks, three in all, the third fading out between 22 and 33
            // ticks after the line.
            double tip = smooth(since / 6D);
            double keep = 1D - smooth((tick - (returnStart - 14)) / 10D);
            out.pitch += 0.24D * tip * keep;
            if (since < 33D) {
                out.lift += 2D * Math.abs(StrictMath.sin(Math.PI * since / 11D))
                        * (1D - smooth((since - 22D) / 11D));
            }
        }

        // Each lane has its own base pitch; field quacks come faster as a duck nears the finish.
        private List<Quack> makeQuacks(Rng rng) {
            double[] basePitch = {1.14D, 0.97D, 1.26D, 0.80D};
            // Quacks in fixed are kept ahead of field ones when the spacing filter drops clashes.
            List<Quack> fixed = new ArrayList<>();
            List<Quack> field = new ArrayList<>();
            // Winner and runner-up quack as they cross the line; these claim their ticks first.
            for (int lane = 0; lane < LANES; lane++) {
                if (rank[lane] == 0) fixed.add(new Quack(finishTick(lane), lane, 1F, voice(rng, basePitch[lane] * 1.05D)));
                if (rank[lane] == 1) fixed.add(new Quack(finishTick(lane), lane, 0.75F, voice(rng, basePitch[lane])));
            }
            // Three ducks quack in random order while the gate opens.
            int[] order = shuffled(rng);
            for (int i = 0; i < LANES - 1; i++) {
                // Gate quacks land at ticks 10-12, 13-15 and 16-18; the fourth lane in the
                // shuffled order stays silent.
                fixed.add(new Quack(10 + i * 3 + rng.below(3), order[i], 0.80F, voice(rng, basePitch[order[i]])));
            }
            for (int lane = 0; lane < LANES; lane++) {
                // The first field quack falls 10 to 30 ticks after GO and the last at least 8
                // ticks before the lane's finish. Gaps of 24 to 42 ticks shrink by up to 35% as
                // progress nears 1.
                double tick = GO + rng.range(10D, 30D);
                while (tick < GO + finish[lane] - 8) {
                    field.add(new Quack((int) tick, lane, (float) rng.range(0.62D, 0.85D), voice(rng, basePitch[lane])));
                    tick += rng.range(24D, 42D) * (1D - 0.35D * progressAt(lane, tick - GO));
                }
            }
            // Drop quacks closer than 3 ticks to one already taken.
            List<Quack> out = new ArrayList<>();
            for (List<Quack> layer : List.of(fixed, field)) {
                for (Quack quack : layer) {
                    boolean clash = false;
                    // Each quack is checked against every kept quack, so the first of two close
                    // quacks wins, with fixed before field.
                    for (Quack taken : out) clash |= Math.abs(taken.tick() - quack.tick()) < 3;
                    if (!clash) out.add(quack);
                }
            }
            out.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
            return out;
        }

        private double progressAt(int lane, double ticks) {
            return Math.min(1D, raceProgress(lane, ticks)); // clamped past the finish coast
        }

        private static float voice(Rng rng, double pitch) {
            return (float) (pitch * rng.range(0.96D, 1.04D));
        }

        private static int[] shuffled(Rng rng) {
            int[] order = {0, 1, 2, 3};
            for (int i = order.length - 1; i > 0; i--) {
                int j = rng.below(i + 1);
                int swap = order[i];
                order[i] = order[j];
                order[j] = swap;
            }
            return order;
        }
    }

    public static Plan plan(int winner, long seed) {
        if (winner < 0 || winner >= LANES) throw new IllegalArgumentException("lane " + winner);
        // Mixing in the winner lane gives each winner its own stream for the same seed.
        Rng scout = new Rng(seed ^ (0x5DEECE66DL * (winner + 1)));
        double pick = scout.next();
        // Style odds are 35% comeback, 30% front runner and 35% photo finish.
        int label = pick < 0.35D ? COMEBACK : pick < 0.65D ? FRONT_RUNNER : PHOTO_FINISH;

        Plan best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        // Voices get separate streams, so quack draws do not shift the scout draws of later
        // attempts.
        Rng voices = new Rng(scout.nextLong());
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            int[] finish = finishingTimes(winner, scout);
            double[][] tables = new double[LANES][];
            for (int lane = 0; lane < LANES; lane++) {
                boolean wins = lane == winner;
                double min = -0.65D, max = 0.65D;
                // A negative target slows a duck early and speeds it late. A comeback winner gets
                // a negative target and the field no less than -0.25; a front runner gets the
                // reverse.
                if (label == COMEBACK) {
                    if (wins) max = -0.10D; else min = -0.25D;
                } else if (label == FRONT_RUNNER) {
                    if (wins) min = 0.10D; else max = 0.25D;
                }
                tables[lane] = progressTable(scout, min, max);
            }
            Plan candidate = new Plan(winner, seed, finish, tables, new Rng(voices.nextLong()));
            double score = score(candidate, label);
            // Strictly greater, so the earliest best attempt wins ties. If every attempt is
            // rejected, null is returned.
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private static int[] finishingTimes(int winner, Rng rng) {
        int[] others = new int[LANES - 1];
        for (int lane = 0, i = 0; lane < LANES; lane++) {
            if (lane != winner) others[i++] = lane;
        }
        for (int i = others.length - 1; i > 0; i--) {
            int j = rng.below(i + 1);
            int swap = others[i]; others[i] = others[j]; others[j] = swap;
        }
        int[] ticks = new int[LANES];
        // The winner finishes at RACE. The others, in shuffled order, finish 5 to 14 ticks later,
        // then 4 to 15 and 4 to 17 ticks apart, e.g. 116, 125, 131, 140.
        ticks[winner] = RACE;
        int finishTick = RACE + 5 + rng.below(10);
        for (int point = 0; point < others.length; point++) {
            ticks[others[point]] = finishTick;
            finishTick += 4 + rng.below(12 + point * 2);
        }
        return ticks;
    }

    private static double[] progressTable(Rng rng, double targetMin, double targetMax) {
        double target = rng.range(targetMin, targetMax);
        double freqA = rng.range(0.7D, 1.5D);
        double freqB = rng.range(1.9D, 3.4D);
        double swing = rng.range(0.14D, 0.36D);
        double chatter = rng.range(0.05D, 0.20D);
        double phaseA = rng.next(), phaseB = rng.next();
        double bump = rng.range(-0.55D, 0.85D);
        double bumpAt = rng.range(0.18D, 0.82D);
        double bumpWidth = rng.range(0.06D, 0.13D);

        // Velocity in log space, integrated with a trapezoidal sum, then normalized to end at 1.
        double[] table = new double[SAMPLES + 1];
        double previous = 0D;
        for (int i = 0; i <= SAMPLES; i++) {
            double norm = (double) i / SAMPLES;
            double b = (norm - bumpAt) / bumpWidth;
            // target * (1 - 2 * norm) runs from +target at the start to -target at the end, so a
            // positive target front-loads speed.
            double exponent = target * (1D - 2D * norm) + swing * StrictMath.sin(2D * Math.PI * (freqA * norm + phaseA))
                    + chatter * StrictMath.sin(2D * Math.PI * (freqB * norm + phaseB)) + bump * StrictMath.exp(-0.5D * b * b);
            // Cap the exponent to keep speeds within a bounded range.
            exponent = Math.max(-0.90D, Math.min(0.90D, exponent));
            // Slow start: velocity ramps up over the first 7% of the track.
            double velocity = StrictMath.exp(exponent) * (0.12D + 0.88D * smooth(norm / 0.07D));
            // Trapezoid sum: table[0] stays 0 and each step adds the mean of two adjacent
            // velocities.
            if (i > 0) table[i] = table[i - 1] + 0.5D * (previous + velocity);
            previous = velocity;
        }
        double end = table[SAMPLES];
        for (int i = 0; i <= SAMPLES; i++) table[i] /= end;
        // Set exactly, so rounding in the division cannot leave the end off 1.
        table[SAMPLES] = 1D;
        return table;
    }

    private static double score(Plan plan, int label) {
        double[] position = new double[LANES];
        int[] snapshot = new int[LANES];
        int lead = -1, changes = 0;
        int sustained = 0, lateTicks = 0;
        double secondAtReveal = 0D, worstRun = 0D;
        // Scoring samples whole race ticks 1 to RACE; at RACE the winner sits exactly on the line.
        for (int t = 1; t <= RACE; t++) {
            int leader = 0;
            // Strict > makes the lowest lane the leader on ties.
            double top = -1D, trailing = 2D;
            for (int lane = 0; lane < LANES; lane++) {
                position[lane] = plan.raceProgress(lane, t);
                if (position[lane] > top) {
                    top = position[lane];
                    leader = lane;
                }
                trailing = Math.min(trailing, position[lane]);
            }
            // Reject a field that strings out too far before the finish.
            if (t < RACE * 0.9D && top - trailing > 0.5D) return Double.NEGATIVE_INFINITY;
            if (t >= RACE * 0.3D) {
                lateTicks++;
                if (leader == plan.winner()) sustained++;
            }
            if (t >= RACE * 0.55D && t <= RACE * 0.92D) {
                worstRun = Math.max(worstRun, top - position[plan.winner()]);
            }
            if (t >= 12) {
                if (lead < 0) {
                    lead = leader;
                } else if (leader != lead && position[leader] - position[lead] >= 0.012D) {
                    lead = leader;
                    changes++;
                }
                // Integer math: the order snapshot is taken once, at tick 58.
                if (t == RACE * 50 / 100) {
                    for (int lane = 0; lane < LANES; lane++) {
                        int better = 0;
                        for (int other = 0; other < LANES; other++) {
                            if (position[other] > position[lane]) better++;
                        }
                        snapshot[lane] = better;
                    }
                }
            }
        }
        for (int lane = 0; lane < LANES; lane++) {
            // position still holds tick RACE, so this is the best runner-up progress as the winner
            // crosses.
            if (lane != plan.winner()) secondAtReveal = Math.max(secondAtReveal, position[lane]);
        }
        if (secondAtReveal < 0.80D) return Double.NEGATIVE_INFINITY; // the runner-up is too far behind
        int rankMismatches = 0;
        for (int lane = 0; lane < LANES; lane++) {
            if (snapshot[lane] != plan.rank(lane)) rankMismatches++;
        }
        // Reward a few lead changes, a close runner-up and a mid-race order unlike the final one.
        double score = 2.5D * Math.min(changes, 3) - 2.0D * Math.max(0, changes - 4) + 6D * secondAtReveal + 0.4D * rankMismatches
                - (changes < 2 ? 6D : 0D);
        double winnerShare = (double) sustained / lateTicks;
        if (label == COMEBACK) {
            score += worstRun >= 0.030D ? 6D : -6D;
        } else if (label == FRONT_RUNNER) {
            score += winnerShare >= 0.70D ? 6D : -8D * (0.70D - winnerShare);
        } else {
            score += secondAtReveal >= 0.94D ? 6D : -20D * (0.94D - secondAtReveal);
        }
        return score;
    }

}
