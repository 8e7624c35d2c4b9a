package fr.jalrano.roulette;

/**
 * Payout helpers:
 *
 * <ul>
 *   <li><b>Shares</b> ({@link #share}): a pot split between winners — floor shares plus one extra
 *       unit for each of the first winners while the remainder lasts.</li>
 *   <li><b>The draw</b> ({@link #roll}): a stateless keyed hash (the SplitMix64 mixer), so the
 *       same seed and index always give the same result.</li>
 *   <li><b>The expectation</b> ({@link #expected}): {@code prize / total}.</li>
 * </ul>
 */
public final class FairPayout {

    private FairPayout() {}

    /**
     * Share of winner {@code k} in a {@code winners}-part split of {@code total}: its floor share,
     * plus one unit for each of the first winners while a remainder lasts. The shares always sum
     * to {@code total}.
     */
    public static int share(long total, int winners, int k) {
        // Guards the division below against zero winners.
        if (total <= 0 || winners <= 0) {
            return 0;
        }

        long each = total / winners;
        long remainder = total % winners;

        // floorMod maps any k, including negative, onto a slot; total 10, winners 3 gives 4, 3, 3.
        return (int) (each + (Math.floorMod(k, winners) < remainder ? 1 : 0));
    }

    /**
     * Deterministic draw from a seed: the SplitMix64 mixer over
     * {@code seed + gamma * (i + 1)}, bounded through a sign-safe modulo.
     */
    public static int roll(long seed, int i, int bound) {
        // Widening i before adding 1 keeps i = Integer.MAX_VALUE from wrapping; long products wrap
        // modulo 2^64.
        long z = seed + 0x9E3779B97F4A7C15L * (i + 1L);

        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= (z >>> 31);

        // Math.floorMod keeps a negative mixed value inside 0..bound-1, so bound must be positive;
        // zero throws ArithmeticException.
        return (int) Math.floorMod(z, (long) bound);
    }

    /** {@code prize} divided by {@code total}, or 0 when {@code total} is not positive. */
    public static double expected(long prize, int total) {
        return total <= 0 ? 0 : (double) prize / total;
    }
}
