package fr.jalrano.roulette;

/*
 * Idle light show shared by the casino's pieces: four patterns that take turns on a
 * looping clock, crossfading from one to the next.
 */
public final class CasinoIdleLights {
    // Ticks each pattern runs before the next one takes over.
    public static final int SPAN = 120;
    /**
     * One full cycle is PATTERNS × SPAN = 480 ticks.
     */
    public static final int PATTERNS = 4;
    /**
     * The first 14 ticks of each span blend in from the previous pattern.
     */
    public static final int CROSSFADE = 14;
    // End-game return: ticks over which a piece eases back from its action colour onto its
    // idle show.
    public static final int RETURN = 14;

    private CasinoIdleLights() {
    }

    /*
     * The clock an element uses, given its coordinates: the time shifted by a hash of the
     * position, taken modulo one full cycle of the patterns.
     */
    public static double clock(double time, int x, int y, int z) {
        // The offset is in [0, 480), so neighbouring pieces run out of step. long arithmetic
        // avoids overflow at large coordinates, and floorMod keeps the offset non-negative for
        // negative ones.
        return time + Math.floorMod(x * 31L + y * 17L + z * 47L, PATTERNS * SPAN);
    }

    // Smoothstep easing, clamped to [0, 1].
    private static double smooth(double t) {
        t = Math.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    // Full smooth wave, in [0, 1].
    private static double wave(double u) {
        // 1 at integer u and 0 at half-integers. StrictMath gives identical results on every
        // platform.
        return 0.5 + 0.5 * StrictMath.cos(2.0 * Math.PI * u);
    }

    /*
     * The four patterns, driven by the bulb's position along the element and the time.
     * Amplitude in [0.25, 1]: a bulb idles dimly instead of going out.
     */
    private static double pattern(int kind, double position, double time) {
        return 0.25 + 0.75 * switch (kind) {
            case 0 -> Math.pow(wave(position - time / 64.0), 6.0); // chase
            case 1 -> Math.pow(wave(2.0 * position + time / 80.0), 4.0); // breathe
            case 2 -> wave(time / 48.0) * (0.4 + 0.6 * wave(3.0 * position)); // city
            default -> Math.pow(wave(5.0 * position - time / 40.0), 3.0); // break
        };
    }

    /*
     * Live amplitude of bulb {@code index} out of {@code count} at a given clock value,
     * crossfading from the previous pattern at the start of each span.
     */
    public static double bulb(int index, int count, double time) {
        if (count <= 0)
            throw new IllegalArgumentException("No bulbs");
        // time is wrapped into [0, 480), also for negative time, so p is in 0..3. Example: time
        // 250 gives p = 2 and local 10.
        double t = time - Math.floor(time / (PATTERNS * (double) SPAN)) * (PATTERNS * (double) SPAN);
        int p = (int) (t / SPAN);
        double local = t - p * (double) SPAN;
        // id is in [0, 1). floorMod accepts negative or oversized indexes.
        double id = Math.floorMod(index, count) / (double) count;
        double current = pattern(p, id, time);
        double previous = pattern(Math.floorMod(p - 1, PATTERNS), id, time);
        // At p = 0 the previous pattern is 3. mix reaches 1 at local 14 and holds there for the
        // rest of the span.
        double mix = smooth(local / CROSSFADE);
        return previous * (1.0 - mix) + current * mix;
    }

    /*
     * The beacon's continuous pulsation, in [0.62, 1].
     */
    public static double beacon(double time) {
        return 0.62 + 0.38 * wave(time / 64.0);
    }

    /*
     * The end-game return: {@code fade} ticks since activity ended, returns the value to
     * display, a short smooth fade from {@code acted} onto {@code idle}.
     */
    public static double afterGame(double acted, double idle, double fade) {
        // fade 0 shows acted, fade >= 14 shows idle, and negative fade clamps to acted.
        double mix = smooth(fade / RETURN);
        return acted * (1.0 - mix) + idle * mix;
    }
}
