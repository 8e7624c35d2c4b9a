/*
 * RouletteSpin plans a spin that turns the disc from an initial pocket to a rolled one over
 * DURATION ticks, with a ball phase that follows the disc, and gives each pocket's colour. The
 * checks cover that the spin lands on the roll after at least one full turn, that both come to
 * rest, that the ball phase has no jump at contact, the colour layout and out-of-range input.
 */
package fr.jalrano.roulette;

import static fr.jalrano.roulette.RouletteSpin.DURATION;
import static fr.jalrano.roulette.RouletteSpin.POCKETS;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RouletteSpinTest {
    @Test
    void planStopsOnTheRolledPocketAfterAtLeastOneTurn() {
        for (int initial = 0; initial < POCKETS; initial++) {
            for (int roll = 0; roll < POCKETS; roll++) {
                RouletteSpin.Plan plan = RouletteSpin.plan(initial, roll);
                // The final frame shows the rolled pocket, and the plan always moves at least
                // POCKETS steps.
                assertEquals(roll, RouletteSpin.pocket(plan.finalFrame()));
                assertTrue(plan.steps() >= POCKETS);
            }
        }
    }

    @Test
    void discAndBallComeToRestOnTheFinalFrame() {
        for (int roll = 0; roll < POCKETS; roll++) {
            // Starting pockets are spread with roll * 7 modulo POCKETS.
            RouletteSpin.Plan plan = RouletteSpin.plan(roll * 7 % POCKETS, roll);
            double end = plan.initial() + plan.steps();
            // At DURATION the disc sits at initial + steps with zero speed.
            assertEquals(end, plan.phase(DURATION), 1e-9);
            assertEquals(0, plan.speed(DURATION));
            // at rest the ball sits where the idle renderer draws it: twice the disc phase
            assertEquals(2 * end, plan.ballPhase(DURATION), 1e-9);
            double contact = plan.contactTick();
            // The ball's phase just after contact stays within 1e-4 of its value at contact, so it
            // does not jump.
            assertEquals(plan.ballPhase(contact), plan.ballPhase(contact + 1e-7), 1e-4);
        }
    }

    @Test
    void zeroIsGreenAndTheRestSplitEvenlyByParity() {
        int[] counts = new int[3];
        for (int n = 0; n < POCKETS; n++) counts[RouletteSpin.color(n)]++;
        // Colour 2 is zero alone, colours 0 and 1 take 18 pockets each, and neighbouring non-zero
        // numbers alternate.
        assertEquals(2, RouletteSpin.color(0));
        assertEquals(1, counts[2]);
        assertEquals(18, counts[0]);
        assertEquals(18, counts[1]);
        for (int n = 1; n + 1 < POCKETS; n++) assertNotEquals(RouletteSpin.color(n), RouletteSpin.color(n + 1));
    }

    @Test
    void outOfRangeInputIsRejected() {
        // Rolls must lie in 0 to POCKETS - 1; the Plan constructor refuses an initial pocket of
        // POCKETS and 2 * POCKETS steps.
        assertThrows(IllegalArgumentException.class, () -> RouletteSpin.plan(0, POCKETS));
        assertThrows(IllegalArgumentException.class, () -> RouletteSpin.plan(0, -1));
        assertThrows(IllegalArgumentException.class, () -> new RouletteSpin.Plan(POCKETS, 40));
        assertThrows(IllegalArgumentException.class, () -> new RouletteSpin.Plan(0, 2 * POCKETS));
    }
}
