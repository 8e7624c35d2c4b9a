/*
 * CasinoOdds chooses each game's outcome from a win chance in percent and a random source given as
 * bound-to-value. With chance 100 every draw must be a winning one and with 0 none may be, for
 * roulette colours, derby lanes, slots, the wheel and plinko. Expected returns are checked against
 * every equally likely draw, listed by pool. Out-of-range colours, lanes, chances, random values
 * and unknown game names must throw IllegalArgumentException.
 */
package fr.jalrano.roulette;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.IntUnaryOperator;
import java.util.function.ToIntFunction;
import org.junit.jupiter.api.Test;

class CasinoOddsTest {
    private static IntUnaryOperator seeded(long seed) {
        // Adapts Random.nextInt(bound) to the IntUnaryOperator source that CasinoOdds calls.
        return new Random(seed)::nextInt;
    }

    @Test
    void redAndBlackWinExactlyAtTheirChance() {
        for (int colour = 0; colour < 2; colour++) {
            IntUnaryOperator random = seeded(colour);
            for (int n = 0; n < 300; n++) {
                // For colours 0 and 1, chance 100 always lands on that colour and chance 0 never
                // does.
                assertEquals(colour, RouletteSpin.color(CasinoOdds.roulette(colour, 100, random)));
                assertNotEquals(colour, RouletteSpin.color(CasinoOdds.roulette(colour, 0, random)));
            }
        }
    }

    @Test
    void greenChanceIsCountedInEighteenHundredthsForItsThirtySixFoldPay() {
        // For green the source is asked for a value below 1800; at chance 100, 99 still lands on
        // zero but 100 does not, so 100 of the 1800 values win.
        assertEquals(0, CasinoOdds.roulette(2, 100, bound -> bound == 1800 ? 99 : 0));
        assertNotEquals(0, CasinoOdds.roulette(2, 100, bound -> bound == 1800 ? 100 : 0));
        IntUnaryOperator random = seeded(2);
        // At chance 0 the wheel never lands on zero.
        for (int n = 0; n < 300; n++) assertNotEquals(0, CasinoOdds.roulette(2, 0, random));
    }

    @Test
    void derbyPicksTheStakedLaneAtTheChanceAndAnyOtherLaneOtherwise() {
        for (int lane = 0; lane < 4; lane++) {
            IntUnaryOperator random = seeded(lane);
            Set<Integer> beaten = new HashSet<>();
            for (int n = 0; n < 300; n++) {
                assertEquals(lane, CasinoOdds.derby(lane, 100, random));
                // The losing draws must cover exactly the three other lanes over 300 tries and
                // never the staked one.
                beaten.add(CasinoOdds.derby(lane, 0, random));
            }
            assertEquals(3, beaten.size());
            assertFalse(beaten.contains(lane));
        }
    }

    @Test
    void slotsWheelAndPlinkoReturnMoreThanTheStakeExactlyAtTheirChance() {
        IntUnaryOperator random = seeded(7);
        for (int n = 0; n < 300; n++) {
            // Slots pay a multiplier of the stake, while the wheel and plinko pay in quarters,
            // where 4 quarters return just the stake.
            assertTrue(SlotMachineGame.evaluate(CasinoOdds.slots(100, random)).multiplier() > 1);
            assertTrue(SlotMachineGame.evaluate(CasinoOdds.slots(0, random)).multiplier() <= 1);
            assertTrue(FortuneWheelGame.quarters(CasinoOdds.wheel(100, random)) > 4);
            assertTrue(FortuneWheelGame.quarters(CasinoOdds.wheel(0, random)) <= 4);
            assertTrue(PlinkoGame.quarters(PlinkoGame.pocketOf(CasinoOdds.plinko(100, random))) > 4);
            assertTrue(PlinkoGame.quarters(PlinkoGame.pocketOf(CasinoOdds.plinko(0, random))) <= 4);
        }
    }

    @Test
    void expectedReturnIsTheMeanPayOfWhatTheDrawsYield() {
        for (int chance : new int[] {0, 100}) {
            // Dividing the mean quarters by 4 converts them to multiples of the stake, the unit
            // expectedReturn uses.
            assertEquals(mean(pool(r -> SlotMachineGame.evaluate(CasinoOdds.slots(chance, r)).multiplier())),
                    CasinoOdds.expectedReturn("slots", chance), 1e-12);
            assertEquals(mean(pool(r -> FortuneWheelGame.quarters(CasinoOdds.wheel(chance, r)))) / 4,
                    CasinoOdds.expectedReturn("wheel", chance), 1e-12);
            assertEquals(mean(pool(r -> PlinkoGame.quarters(PlinkoGame.pocketOf(CasinoOdds.plinko(chance, r))))) / 4,
                    CasinoOdds.expectedReturn("plinko", chance), 1e-12);
        }
    }

    @Test
    void wheelDrawsKeepTheSegmentWeights() {
        // Both pools together must hold each segment as often as its weight, so splitting into
        // winning and losing draws never changes the wheel's odds.
        int[] counts = new int[FortuneWheelGame.SEGMENTS];
        for (int chance : new int[] {0, 100}) {
            for (int segment : pool(r -> CasinoOdds.wheel(chance, r))) counts[segment]++;
        }
        for (int segment = 0; segment < counts.length; segment++) {
            assertEquals(FortuneWheelGame.weight(segment), counts[segment]);
        }
    }

    // every equally likely draw: the first call picks the pool (0 is below any chance), the second walks it
    private static int[] pool(ToIntFunction<IntUnaryOperator> draw) {
        // The loop first runs once with size 1; the first call of each run returns 0, which is
        // below 100 and not below 0, so the chance alone picks the pool. Each later call records
        // its bound as the pool size and returns the run's index, so for a bound of 5 the draws at
        // indices 0 to 4 are all collected.
        int[] size = {1};
        List<Integer> drawn = new ArrayList<>();
        for (int i = 0; i < size[0]; i++) {
            int index = i;
            int[] calls = {0};
            drawn.add(draw.applyAsInt(bound -> {
                if (calls[0]++ == 0) return 0;
                size[0] = bound;
                return index;
            }));
        }
        return drawn.stream().mapToInt(Integer::intValue).toArray();
    }

    private static double mean(int[] values) {
        return Arrays.stream(values).average().orElseThrow();
    }

    @Test
    void badInputIsRejected() {
        IntUnaryOperator random = seeded(0);
        // In turn: a colour past green, a lane past the fourth, chance 101, chance -1, a source
        // returning its bound (one too many), and an unknown game.
        assertThrows(IllegalArgumentException.class, () -> CasinoOdds.roulette(3, 50, random));
        assertThrows(IllegalArgumentException.class, () -> CasinoOdds.derby(4, 50, random));
        assertThrows(IllegalArgumentException.class, () -> CasinoOdds.wheel(101, random));
        assertThrows(IllegalArgumentException.class, () -> CasinoOdds.plinko(-1, random));
        assertThrows(IllegalArgumentException.class, () -> CasinoOdds.slots(50, bound -> bound));
        assertThrows(IllegalArgumentException.class, () -> CasinoOdds.expectedReturn("poker", 50));
    }
}
