/*
 * Each Plinko path is a number whose bits choose the bounces on the way down. PlinkoGame maps a
 * path to the pin struck in each row and to a pocket, whose probability is the share of equally
 * likely paths reaching it. PlinkoDrop turns paths into timed balls, pin hits and cues, and judges
 * a drop on its best pocket. Payouts split stake times quarters over four using a roll.
 */
package fr.jalrano.roulette;

import static fr.jalrano.roulette.PlinkoGame.PATHS;
import static fr.jalrano.roulette.PlinkoGame.ROWS;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PlinkoTest {
    @Test
    void pocketCountsTheRightBouncesAndItsProbabilityCountsThePaths() {
        int[] paths = new int[PlinkoGame.POCKETS];
        for (int path = 0; path < PATHS; path++) {
            paths[PlinkoGame.pocketOf(path)]++;
            // The pocket is one less than the place the path would strike in the row after the
            // last.
            assertEquals(PlinkoGame.pinStruck(path, ROWS) - 1, PlinkoGame.pocketOf(path));
        }
        for (int pocket = 0; pocket < PlinkoGame.POCKETS; pocket++) {
            // Every path is equally likely, so a pocket's probability is its count over PATHS.
            assertEquals(paths[pocket] / (double) PATHS, PlinkoGame.probability(pocket), 1e-15);
        }
    }

    @Test
    void ballTouchesEveryPinOfItsPathAndLandsInItsPocket() {
        for (int path = 0; path < PATHS; path++) {
            PlinkoDrop.Ball ball = PlinkoDrop.plan(new int[] {path}, path * 7L).ball(0);
            assertEquals(PlinkoGame.pocketOf(path), ball.pocket());
            for (int row = 0; row < ROWS; row++) {
                int place = PlinkoGame.pinStruck(path, row);
                // hitPin is a pin index across all rows, the row's first pin plus the place
                // struck.
                assertEquals(PlinkoGame.firstPin(row) + place, ball.hitPin(row));
                double[] at = ball.position(ball.hitTick(row));
                double distance = Math.hypot(at[0] - PlinkoGame.pinX(row, place), at[1] - PlinkoGame.rowY(row));
                // On each hit tick the ball's centre is exactly CONTACT from the pin's centre, and
                // later rows are hit later.
                assertEquals(PlinkoDrop.CONTACT, distance, 1e-9);
                if (row > 0) assertTrue(ball.hitTick(row) > ball.hitTick(row - 1));
            }
            double[] landed = ball.position(ball.landTick());
            // The ball lands centred on its pocket, resting on the pocket top.
            assertEquals(PlinkoGame.pocketX(ball.pocket()), landed[0], 1e-9);
            assertEquals(PlinkoGame.POCKET_TOP + PlinkoGame.BALL_RADIUS, landed[1], 1e-9);
        }
    }

    @Test
    void payoutIsStakeTimesQuartersOverFourWithTheRemainderDrawn() {
        for (int stake = 1; stake <= 64; stake++) {
            for (int quarters : PlinkoGame.ROW_QUARTERS) {
                // Each of the four rolls pays the floor or the ceiling of total / 4, and together
                // they pay the whole total: stake 3 at 6 quarters is 18, paid as 4, 4, 5, 5 over
                // the rolls.
                long total = (long) stake * quarters, sum = 0;
                for (int roll = 0; roll < 4; roll++) {
                    int paid = PlinkoGame.payout(stake, quarters, roll);
                    sum += paid;
                    assertTrue(paid == total / 4 || paid == (total + 3) / 4);
                }
                assertEquals(total, sum);
            }
        }
        // A zero stake or a zero-quarter pocket pays nothing.
        assertEquals(0, PlinkoGame.payout(0, 32, 0));
        assertEquals(0, PlinkoGame.payout(5, 0, 0));
    }

    @Test
    void dropIsJudgedOnItsBestPocketAfterEveryBallLands() {
        // Three balls are judged on the best pocket they reach, here 32 quarters, a jackpot; each
        // ball is released BALL_GAP after the one before, and the result waits RESULT_DELAY past
        // every landing.
        PlinkoDrop.Plan plan = PlinkoDrop.plan(new int[] {0b1111, 0, 0b1}, 5);
        assertEquals(32, plan.bestQuarters());
        assertEquals(PlinkoGame.Kind.JACKPOT, plan.kind());
        for (int i = 0; i < plan.ballCount(); i++) {
            assertEquals(PlinkoDrop.START + PlinkoDrop.BALL_GAP * i, plan.ball(i).release());
            assertTrue(plan.resultTick() >= plan.ball(i).landTick() + PlinkoDrop.RESULT_DELAY);
        }
        // Hits are in tick order; zero balls and four balls are both refused.
        for (int i = 1; i < plan.hits().size(); i++) assertTrue(plan.hits().get(i).tick() >= plan.hits().get(i - 1).tick());
        assertThrows(IllegalArgumentException.class, () -> PlinkoDrop.plan(new int[0], 5));
        assertThrows(IllegalArgumentException.class, () -> PlinkoDrop.plan(new int[4], 5));
    }

    @Test
    void sameInputsReplayTheSameBounces() {
        int[] paths = {0b10110010, 0b01};
        // The same paths and seed replay the same hits and cues, while seed 2 changes the hits.
        assertEquals(PlinkoDrop.plan(paths, 1).hits(), PlinkoDrop.plan(paths, 1).hits());
        assertEquals(PlinkoDrop.plan(paths, 1).cues(), PlinkoDrop.plan(paths, 1).cues());
        assertNotEquals(PlinkoDrop.plan(paths, 1).hits(), PlinkoDrop.plan(paths, 2).hits());
    }
}
