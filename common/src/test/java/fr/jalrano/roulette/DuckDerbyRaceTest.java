/*
 * DuckDerbyRace.plan(winner, seed) fixes a whole race in advance: each lane's finish tick and
 * rank, its progress at any tick, the gate, a list of quacks and the timeline that walks the ducks
 * back to the start. The checks cover that the chosen lane always wins, that ranks follow finish
 * ticks, that progress reaches 1 at the finish and never falls back during the race, the order of
 * the timeline's ticks, quack spacing, replay by seed and lane bounds.
 */
package fr.jalrano.roulette;

import static fr.jalrano.roulette.DuckDerbyRace.LANES;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class DuckDerbyRaceTest {
    @Test
    void plannedWinnerFinishesFirstAndRanksFollowFinishTicks() {
        for (int winner = 0; winner < LANES; winner++) {
            for (long seed = 0; seed < 5; seed++) {
                DuckDerbyRace.Plan plan = DuckDerbyRace.plan(winner, seed);
                // Marking each rank as seen proves the ranks form a permutation, with no two lanes
                // sharing one.
                boolean[] taken = new boolean[LANES];
                for (int lane = 0; lane < LANES; lane++) {
                    assertFalse(taken[plan.rank(lane)]);
                    taken[plan.rank(lane)] = true;
                    for (int other = 0; other < LANES; other++) {
                        // Rank order must match finish-tick order in both directions, which also
                        // rules out ties.
                        assertEquals(plan.rank(lane) < plan.rank(other), plan.finishTick(lane) < plan.finishTick(other));
                    }
                }
                assertEquals(0, plan.rank(winner));
            }
        }
    }

    @Test
    void ducksAdvanceAndCrossTheLineAtTheirFinishTick() {
        DuckDerbyRace.Plan plan = DuckDerbyRace.plan(2, 9);
        for (int lane = 0; lane < LANES; lane++) {
            int finish = plan.finishTick(lane);
            // Progress is exactly 1 at the finish tick and below 1 half a tick earlier, so ticks
            // may be fractional.
            assertEquals(1, plan.progress(lane, finish), 1e-12);
            assertTrue(plan.progress(lane, finish - 0.5) < 1);
            for (int tick = DuckDerbyRace.GO; tick < plan.returnStartTick(); tick++) {
                assertTrue(plan.progress(lane, tick + 1) >= plan.progress(lane, tick));
            }
        }
    }

    @Test
    void timelineEndsWithTheDucksBackBehindAShutGate() {
        DuckDerbyRace.Plan plan = DuckDerbyRace.plan(0, 3);
        // The result comes after the winner finishes, the return starts after the last duck
        // finishes, and the race ends after the return.
        assertTrue(plan.resultTick() > plan.winnerFinishTick());
        assertTrue(plan.returnStartTick() > plan.lastFinishTick());
        assertTrue(plan.endTick() > plan.returnEndTick());
        // The gate reads 1 at GO and 0 at the end, and every duck's progress is back to 0 once the
        // return ends.
        assertEquals(1, plan.gate(DuckDerbyRace.GO));
        assertEquals(0, plan.gate(plan.endTick()));
        for (int lane = 0; lane < LANES; lane++) assertEquals(0, plan.progress(lane, plan.returnEndTick()), 1e-12);
    }

    @Test
    void quacksAreSortedSpacedAndTheWinnerQuacksOnTheLine() {
        DuckDerbyRace.Plan plan = DuckDerbyRace.plan(3, 21);
        List<DuckDerbyRace.Quack> quacks = plan.quacks();
        // Consecutive quacks are at least 3 ticks apart, and the winner quacks on the tick it
        // finishes.
        for (int i = 1; i < quacks.size(); i++) assertTrue(quacks.get(i).tick() - quacks.get(i - 1).tick() >= 3);
        assertTrue(quacks.stream().anyMatch(q -> q.lane() == 3 && q.tick() == plan.winnerFinishTick()));
    }

    @Test
    void sameSeedReplaysTheRace() {
        DuckDerbyRace.Plan a = DuckDerbyRace.plan(1, 77), b = DuckDerbyRace.plan(1, 77), c = DuckDerbyRace.plan(1, 78);
        assertEquals(a.quacks(), b.quacks());
        assertNotEquals(a.quacks(), c.quacks());
        for (int lane = 0; lane < LANES; lane++) {
            assertEquals(a.finishTick(lane), b.finishTick(lane));
            // Sampling every 7.25 ticks checks fractional ticks as well as whole ones.
            for (double tick = 0; tick < a.endTick(); tick += 7.25) assertEquals(a.progress(lane, tick), b.progress(lane, tick));
        }
    }

    @Test
    void unknownLaneIsRejected() {
        // Only lanes 0 to LANES - 1 can be chosen to win.
        assertThrows(IllegalArgumentException.class, () -> DuckDerbyRace.plan(LANES, 0));
        assertThrows(IllegalArgumentException.class, () -> DuckDerbyRace.plan(-1, 0));
    }
}
