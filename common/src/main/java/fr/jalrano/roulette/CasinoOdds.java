/*
 * Picks game outcomes so that rounds are won at a requested percentage. When the class loads, each
 * game's outcome space is split into a Pool of winning and losing outcome indices, each repeated
 * according to its weight, together with the average payout of each side. draw rolls once to
 * decide whether the round is won and then picks uniformly from the matching array. Callers pass
 * nextInt, which must return a value in 0..bound-1; any other value throws
 * IllegalArgumentException.
 */
package fr.jalrano.roulette;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

/** Draws game outcomes so that a chosen percentage of rounds is won. */
public final class CasinoOdds {
    /**
     * Both returns are average credits per outcome divided by 4, so a credit of 4 means a return
     * of 1.
     */
    private record Pool(int[] wins, int[] losses, double winningReturn, double losingReturn) {
        double expected(double win) {
            // For example, win 0.5 with returns 3 and 0.25 gives 1.5 + 0.125 = 1.625.
            return win * winningReturn + (1 - win) * losingReturn;
        }
    }

    private static final Pool[] ROULETTE = new Pool[3];
    private static final Pool SLOTS;
    private static final Pool WHEEL;
    private static final Pool PLINKO;

    static {
        for (int colour = 0; colour < ROULETTE.length; colour++) {
            // The loop variable is copied into an effectively final local so the lambda can
            // capture it.
            int expected = colour;
            // An outcome wins when its colour matches the pool index. Credit is 0 here because
            // expectedReturn computes the roulette return directly.
            ROULETTE[colour] = pool(RouletteSpin.POCKETS, outcome -> colorOf(outcome) == expected, outcome -> 1,
                    outcome -> 0);
        }
        // Each of the 512 indices is decoded into three reel stops. An outcome wins when its
        // multiplier is above 1, and the credit is the multiplier times 4, so the pool returns
        // equal average multipliers.
        SLOTS = pool(512,
                outcome -> SlotMachineGame.evaluate(stops(outcome)).multiplier() > 1,
                outcome -> 1,
                outcome -> SlotMachineGame.evaluate(stops(outcome)).multiplier() * 4);
        // A segment wins when its quarter count exceeds 4, that is, when its return is above 1.
        // Each segment is repeated by its weight.
        WHEEL = pool(FortuneWheelGame.SEGMENTS, outcome -> FortuneWheelGame.quarters(outcome) > 4,
                FortuneWheelGame::weight, FortuneWheelGame::quarters);
        PLINKO = pool(PlinkoGame.PATHS, outcome -> PlinkoGame.quarters(PlinkoGame.pocketOf(outcome)) > 4,
                outcome -> 1, outcome -> PlinkoGame.quarters(PlinkoGame.pocketOf(outcome)));
    }

    private CasinoOdds() {}

    public static int roulette(int columnColor, int winChance, IntUnaryOperator nextInt) {
        if (columnColor < 0 || columnColor > 2) throw new IllegalArgumentException("Invalid roulette color: " + columnColor);
        // Green uses a resolution of 1800, so winChance 100 wins only 100 of 1800 rolls (about
        // 5.6%); the other colours use 100, so the chance is a plain percentage.
        return draw(ROULETTE[columnColor], winChance, columnColor == 2 ? 1800 : 100, nextInt);
    }

    public static int derby(int selectedLane, int favouriteChance, IntUnaryOperator nextInt) {
        if (selectedLane < 0 || selectedLane >= DuckDerbyRace.LANES) {
            throw new IllegalArgumentException("Invalid derby lane: " + selectedLane);
        }
        // Removing the selected lane makes every beaten lane equally likely.
        checkPercent(favouriteChance);
        Objects.requireNonNull(nextInt, "nextInt");
        if (roll(nextInt, 100) < favouriteChance) return selectedLane;
        int losing = roll(nextInt, 3);
        // The three beaten lanes are mapped around the selected one: with selectedLane 1, rolls 0,
        // 1 and 2 become lanes 0, 2 and 3.
        return losing < selectedLane ? losing : losing + 1;
    }

    public static int[] slots(int winChance, IntUnaryOperator nextInt) {
        return stops(draw(SLOTS, winChance, 100, nextInt));
    }

    public static int wheel(int winChance, IntUnaryOperator nextInt) {
        return draw(WHEEL, winChance, 100, nextInt);
    }

    public static int plinko(int winChance, IntUnaryOperator nextInt) {
        return draw(PLINKO, winChance, 100, nextInt);
    }

    /** Expected return for one selected win chance. */
    public static double expectedReturn(String gameType, int winChance) {
        checkPercent(winChance);
        double win = winChance / 100.0D;
        return switch (Objects.requireNonNull(gameType, "type")) {
        case "roulette" -> win * 2;
        // For example, winChance 25 gives 0.25 * 3 + 0.75 / 3 = 0.75 + 0.25 = 1.0.
        case "derby", "duck_derby" -> win * 3 + (1 - win) / 3.0D;
        case "slots", "slot_machine" -> SLOTS.expected(win);
        case "wheel", "fortune_wheel" -> WHEEL.expected(win);
        case "plinko" -> PLINKO.expected(win);
        default -> throw new IllegalArgumentException("No explicit win chance for: " + gameType);
        };
    }

    private static int draw(Pool pool, int winChance, int resolution, IntUnaryOperator nextInt) {
        checkPercent(winChance);
        Objects.requireNonNull(nextInt, "nextInt");
        // With winChance 30 and resolution 100, rolls 0..29 pick the winning array; a second roll
        // then indexes into the chosen array.
        int[] values = roll(nextInt, resolution) < winChance ? pool.wins : pool.losses;
        return values[roll(nextInt, values.length)];
    }

    private static int roll(IntUnaryOperator nextInt, int bound) {
        int value = nextInt.applyAsInt(bound);
        if (value < 0 || value >= bound) throw new IllegalArgumentException("Random result outside 0.." + (bound - 1));
        return value;
    }

    private static void checkPercent(int winChance) {
        if (winChance < 0 || winChance > 100) throw new IllegalArgumentException("Win chance outside 0..100: " + winChance);
    }

    private static int colorOf(int outcome) {
        if (outcome == 0) return 2;
        // Outcome 0 is colour 2, even outcomes are colour 1, and odd outcomes are colour 0.
        return (outcome & 1) == 0 ? 1 : 0;
    }

    private static int[] stops(int encoded) {
        int radix = SlotMachineGame.FACES;
        // The index is read as three base-FACES digits; for example, with a radix of 5, 38 gives
        // {38 / 25, (38 / 5) % 5, 38 % 5} = {1, 2, 3}.
        return new int[] {encoded / (radix * radix), (encoded / radix) % radix, encoded % radix};
    }

    private static Pool pool(int categories, IntPredicate win, IntUnaryOperator weight, IntUnaryOperator credit) {
        int total = 0;
        // Math.addExact throws when the total weight overflows an int.
        for (int i = 0; i < categories; i++) total = Math.addExact(total, weight.applyAsInt(i));
        // Both arrays are sized for every outcome and then trimmed with Arrays.copyOf to the part
        // actually filled.
        int[] wins = new int[total];
        int[] losses = new int[total];
        int winCursor = 0, lossCursor = 0;
        long winPayout = 0, lossPayout = 0;
        for (int i = 0; i < categories; i++) {
            int count = weight.applyAsInt(i);
            if (win.test(i)) {
                Arrays.fill(wins, winCursor, winCursor + count, i);
                winCursor += count;
                winPayout += (long) count * credit.applyAsInt(i);
            } else {
                Arrays.fill(losses, lossCursor, lossCursor + count, i);
                lossCursor += count;
                lossPayout += (long) count * credit.applyAsInt(i);
            }
        }
        // Each side must be non-empty, otherwise draw could index an empty array. Throwing here
        // fails class initialisation.
        if (winCursor == 0 || lossCursor == 0) {
            throw new IllegalStateException("A game must contain winning and losing outcomes");
        }
        return new Pool(Arrays.copyOf(wins, winCursor), Arrays.copyOf(losses, lossCursor),
                winPayout / (4.0D * winCursor), lossPayout / (4.0D * lossCursor));
    }
}
