package fr.jalrano.roulette;

/** Rules and odds of the 16-slot quarter wheel. */
public final class FortuneWheelGame {
    public static final int SEGMENTS = 16;

    private static final int[] QUARTERS = {
        20, 0, 2, 6, 0, 1, 4, 3,
        0, 8, 2, 4, 0, 3, 6, 1
    };

    /** Roll weight of each segment; they sum to TOTAL_WEIGHT. */
    private static final int[] WEIGHTS = {
        1, 5, 2, 6, 4, 4, 2, 1,
        5, 15, 2, 2, 4, 1, 6, 4
    };

    public static final int TOTAL_WEIGHT = 64;

    public static int weight(int segment) {
        return WEIGHTS[Math.floorMod(segment, SEGMENTS)];
    }

    /** Maps one uniform integer in [0, TOTAL_WEIGHT) to its weighted clockwise segment. */
    public static int segmentForRoll(int roll) {
        if (roll < 0 || roll >= TOTAL_WEIGHT) throw new IllegalArgumentException("Invalid wheel roll: " + roll);
        int remaining = roll;
        for (int segment = 0; segment < SEGMENTS; segment++) {
            // Walks cumulative ranges: roll 0 is segment 0, rolls 1 to 5 are segment 1, and roll
            // 63 is segment 15.
            if (remaining < WEIGHTS[segment]) return segment;
            remaining -= WEIGHTS[segment];
        }
        // Reached only if WEIGHTS sums below TOTAL_WEIGHT. A larger sum instead leaves the last
        // segments partly unreachable.
        throw new AssertionError("Wheel weights do not sum to TOTAL_WEIGHT");
    }

    /** Distinct slot values, highest first. */
    public static final int[] ROW_QUARTERS = {20, 8, 6, 4, 3, 2, 1, 0};

    private FortuneWheelGame() {}

    public static int quarters(int segment) {
        return QUARTERS[Math.floorMod(segment, SEGMENTS)];
    }

    /**
     * Counts by value, not weight; 0 appears on four segments.
     */
    public static int count(int quarters) {
        int total = 0;
        for (int segmentQuarters : QUARTERS) {
            if (segmentQuarters == quarters) total++;
        }
        return total;
    }

    public enum Kind {
        NONE,
        PARTIAL,
        PUSH,
        WIN,
        JACKPOT
    }

    public record Result(int segment, int quarters, Kind kind) {}

    public static Kind kindOf(int quarters) {
        if (quarters <= 0) return Kind.NONE;
        if (quarters < 4) return Kind.PARTIAL;
        if (quarters == 4) return Kind.PUSH;
        if (quarters < 20) return Kind.WIN;
        return Kind.JACKPOT;
    }

    public static Result evaluate(int segment) {
        // floorMod wraps any index into range, so -1 evaluates as segment 15.
        int normalized = Math.floorMod(segment, SEGMENTS);
        return new Result(normalized, QUARTERS[normalized], kindOf(QUARTERS[normalized]));
    }

    public static int payout(int ante, int quarters, int role) {
        if (ante <= 0 || quarters <= 0) return 0;
        // Widening to long keeps ante times quarters, up to 20 times the ante, from overflowing
        // int.
        return FairPayout.share((long) ante * quarters, 4, role);
    }

    public static Kind kindFor(int quarters, int ante) {
        Kind kind = kindOf(quarters);
        // A partial slot with no ante pays nothing, so it reports NONE rather than PARTIAL.
        return kind == Kind.PARTIAL && ante == 0 ? Kind.NONE : kind;
    }

    /** Weighted average multiplier (quarters divided by four) over all segments. */
    public static double expectedReturn() {
        long total = 0L;
        for (int i = 0; i < SEGMENTS; i++) total += (long) QUARTERS[i] * WEIGHTS[i];
        // 256 is TOTAL_WEIGHT times four quarters. The current tables sum to 250, giving about
        // 0.977.
        return total / 256.0D;
    }

    /** Weighted average payout over all segments and roles, divided by the ante. */
    public static double effectiveReturn(int ante) {
        if (ante <= 0) return 0.0D;
        long total = 0L;
        for (int segment = 0; segment < SEGMENTS; segment++) {
            for (int role = 0; role < 4; role++) total += (long) payout(ante, QUARTERS[segment], role) * WEIGHTS[segment];
        }
        // Divides by four roles, the ante and TOTAL_WEIGHT, so 1.0 means the ante comes back on
        // average.
        return total / (4.0D * ante * TOTAL_WEIGHT);
    }

    /** Exact weighted chance that a player's role is paid at all. */
    public static double hitFrequency(int ante) {
        int hits = 0;
        for (int segment = 0; segment < SEGMENTS; segment++) {
            for (int role = 0; role < 4; role++) {
                if (payout(ante, QUARTERS[segment], role) > 0) hits += WEIGHTS[segment];
            }
        }
        // 256 is TOTAL_WEIGHT times the four roles, since each role is counted separately.
        return hits / 256.0D;
    }

    /** Exact weighted chance that a player's role is paid more than its ante. */
    public static double profitFrequency(int ante) {
        if (ante <= 0) return 0.0D;
        int hits = 0;
        for (int segment = 0; segment < SEGMENTS; segment++) {
            for (int role = 0; role < 4; role++) {
                if (payout(ante, QUARTERS[segment], role) > ante) hits += WEIGHTS[segment];
            }
        }
        return hits / 256.0D;
    }

    public static String multiplierKey(int quarters) {
        return "gui.roulettecasino.wheel.mult." + quarters;
    }
}
