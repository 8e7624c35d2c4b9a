/*
 * FairPayout splits a whole-number total among winners so that shares differ by at most one, draws
 * a value from a seed and an index with no hidden state, and gives a prize-over-total expectation.
 */
package fr.jalrano.roulette;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.junit.jupiter.api.Test;

class FairPayoutTest {
    @Test
    void sharesSumToTheTotalAndDifferByAtMostOne() {
        // Covers every total from 1 to 60 against 1 to 7 winners.
        for (long total = 1; total <= 60; total++) {
            for (int winners = 1; winners <= 7; winners++) {
                long sum = 0;
                int min = Integer.MAX_VALUE, max = 0;
                for (int k = 0; k < winners; k++) {
                    int share = FairPayout.share(total, winners, k);
                    sum += share;
                    min = Math.min(min, share);
                    max = Math.max(max, share);
                }
                assertEquals(total, sum);
                assertTrue(max - min <= 1);
            }
        }
    }

    @Test
    void extraUnitsGoToTheFirstWinnersAndNothingSplitsToZero() {
        // 10 over 4 is 2 each with 2 left over, which go to winners 0 and 1, giving 3, 3, 2, 2;
        // index -1 gets the same as the last winner.
        assertEquals(3, FairPayout.share(10, 4, 1));
        assertEquals(2, FairPayout.share(10, 4, 2));
        assertEquals(FairPayout.share(10, 4, 3), FairPayout.share(10, 4, -1));
        // A zero total or zero winners gives a share of 0.
        assertEquals(0, FairPayout.share(0, 4, 0));
        assertEquals(0, FairPayout.share(10, 0, 0));
    }

    @Test
    void rollIsAPureFunctionOfItsArgumentsWithinBounds() {
        Random random = new Random(1);
        for (int n = 0; n < 2000; n++) {
            long seed = random.nextLong();
            int i = random.nextInt(8), bound = 1 + random.nextInt(40);
            // Each value lies in [0, bound) and is the same whenever the same seed, index and
            // bound are given.
            int value = FairPayout.roll(seed, i, bound);
            assertTrue(value >= 0 && value < bound);
            assertEquals(value, FairPayout.roll(seed, i, bound));
        }
        Set<Integer> seen = new HashSet<>();
        // Over 64 indices with seed 7, all four values of bound 4 occur.
        for (int i = 0; i < 64; i++) seen.add(FairPayout.roll(7L, i, 4));
        assertEquals(4, seen.size());
    }

    @Test
    void expectationIsPrizeOverTotal() {
        // 3 over 4 gives 0.75, and a zero total gives 0.
        assertEquals(0.75, FairPayout.expected(3, 4));
        assertEquals(0, FairPayout.expected(3, 0));
    }
}
