/*
 * Checks that MusicTimeline turns a time and seed into a Phase of track, offset and cycle count.
 * The track lengths must fill one cycle, and the seeded order must be a fixed permutation.
 * Playback walks that order with no gaps and repeats it each cycle.
 */
package fr.jalrano.casinosound;

import static fr.jalrano.casinosound.MusicTimeline.CYCLE_MS;
import static fr.jalrano.casinosound.MusicTimeline.LENGTH_MS;
import static org.junit.jupiter.api.Assertions.*;

import fr.jalrano.casinosound.MusicTimeline.Phase;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;

class MusicTimelineTest {
    @Test
    void tracksFillTheCycleExactly() {
        assertEquals(CYCLE_MS, Arrays.stream(LENGTH_MS).sum());
        assertEquals(MusicTimeline.IDS.length, LENGTH_MS.length);
    }

    @Test
    void orderIsAPermutationFixedBySeed() {
        boolean differs = false;
        for (long seed = 0; seed < 20; seed++) {
            int[] order = MusicTimeline.order(seed);
            assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, Arrays.stream(order).sorted().toArray());
            assertArrayEquals(order, MusicTimeline.order(seed));
            // One pair of neighbouring seeds giving different orders is enough, so equal orders
            // for some seeds still pass.
            differs |= !Arrays.equals(order, MusicTimeline.order(seed + 1));
        }
        assertTrue(differs);
    }

    @Test
    void playbackRunsThroughTheOrderWithoutGaps() {
        long seed = 42, start = 0;
        int[] order = MusicTimeline.order(seed);
        for (int track : order) {
            assertEquals(new Phase(track, 0, 0), MusicTimeline.at(start, seed));
            // The last millisecond still belongs to the track, and start then moves by its length,
            // so the next track begins exactly there.
            assertEquals(new Phase(track, LENGTH_MS[track] - 1, 0), MusicTimeline.at(start + LENGTH_MS[track] - 1, seed));
            start += LENGTH_MS[track];
        }
        assertEquals(new Phase(order[0], 0, 1), MusicTimeline.at(CYCLE_MS, seed));
    }

    @Test
    void laterCyclesReplayTheFirstAndNegativeTimeStartsAtZero() {
        Random random = new Random(5);
        for (int n = 0; n < 500; n++) {
            long time = random.nextLong(CYCLE_MS), seed = random.nextLong();
            Phase first = MusicTimeline.at(time, seed);
            assertTrue(first.offsetMs() >= 0 && first.offsetMs() < LENGTH_MS[first.track()]);
            // Adding 9 cycles keeps the track and offset and only sets the cycle count to 9.
            assertEquals(new Phase(first.track(), first.offsetMs(), 9), MusicTimeline.at(time + 9 * CYCLE_MS, seed));
        }
        // Negative time gives the same Phase as 0, including cycle 0.
        assertEquals(MusicTimeline.at(0, 3), MusicTimeline.at(-1234, 3));
    }
}
