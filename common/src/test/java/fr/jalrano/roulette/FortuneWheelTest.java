/*
 * The fortune wheel's segments have weights, and a roll from 0 to TOTAL_WEIGHT - 1 maps to a
 * segment. A segment's payout is counted in quarters of the stake, and its kind comes from
 * comparing that with 4. FortuneWheelSpin plans the turning from a resting segment to the drawn
 * one and stops exactly on it.
 */
package fr.jalrano.roulette;

import static fr.jalrano.roulette.FortuneWheelGame.SEGMENTS;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FortuneWheelTest {
    @Test
    void eachSegmentTakesAsManyRollsAsItsWeight() {
        int[] hits = new int[SEGMENTS];
        // Every valid roll is mapped once, so each segment must be hit exactly as often as its
        // weight; -1 and TOTAL_WEIGHT are refused.
        for (int roll = 0; roll < FortuneWheelGame.TOTAL_WEIGHT; roll++) hits[FortuneWheelGame.segmentForRoll(roll)]++;
        for (int segment = 0; segment < SEGMENTS; segment++) assertEquals(FortuneWheelGame.weight(segment), hits[segment]);
        assertThrows(IllegalArgumentException.class, () -> FortuneWheelGame.segmentForRoll(-1));
        assertThrows(IllegalArgumentException.class, () -> FortuneWheelGame.segmentForRoll(FortuneWheelGame.TOTAL_WEIGHT));
    }

    @Test
    void kindComparesTheSegmentWithTheStake() {
        for (int segment = 0; segment < SEGMENTS; segment++) {
            int quarters = FortuneWheelGame.quarters(segment);
            // 0 quarters pays nothing, 1 to 3 refunds part of the stake, 4 returns it, the top
            // row's quarters are the jackpot and anything else above 4 is a win.
            FortuneWheelGame.Kind expected = quarters == 0 ? FortuneWheelGame.Kind.NONE
                    : quarters < 4 ? FortuneWheelGame.Kind.PARTIAL : quarters == 4 ? FortuneWheelGame.Kind.PUSH
                    : quarters == FortuneWheelGame.ROW_QUARTERS[0] ? FortuneWheelGame.Kind.JACKPOT : FortuneWheelGame.Kind.WIN;
            assertEquals(expected, FortuneWheelGame.evaluate(segment).kind());
        }
    }

    @Test
    void spinStartsFromItsSegmentAndStopsOnTheDrawnOne() {
        for (int from = 0; from < SEGMENTS; from++) {
            for (int stop = 0; stop < SEGMENTS; stop++) {
                // The seed varies with each start and stop pair.
                FortuneWheelSpin.Plan plan = FortuneWheelSpin.plan(from, stop, from * 31L + stop);
                assertEquals(FortuneWheelSpin.restTurn(from), plan.turn(0));
                // After landing and recoiling, the wheel rests on a whole turn, and the segment
                // shown is -turn modulo SEGMENTS, so a rest at turn 3 shows segment SEGMENTS - 3.
                double rest = plan.turn(plan.landTick() + FortuneWheelSpin.RECOIL_TICKS);
                assertEquals(Math.rint(rest), rest);
                assertEquals(stop, Math.floorMod(-(long) rest, SEGMENTS));
                assertEquals(stop, plan.result().segment());
            }
        }
    }

    @Test
    void wheelOnlyTurnsForwardAndSmoothlyUntilItLands() {
        FortuneWheelSpin.Plan plan = FortuneWheelSpin.plan(3, 11, 99);
        double step = 0.25;
        // Sampling every quarter tick until landing, each step moves forward and by no more than
        // SPEED times the step, with 1e-9 allowed for rounding.
        for (double t = 0; !plan.landed(t + step); t += step) {
            double moved = plan.turn(t + step) - plan.turn(t);
            assertTrue(moved >= 0 && moved <= FortuneWheelSpin.SPEED * step + 1e-9, "at " + t);
        }
        // The wheel's speed is zero on the landing tick.
        assertEquals(0, plan.speed(plan.landTick()));
    }
}
