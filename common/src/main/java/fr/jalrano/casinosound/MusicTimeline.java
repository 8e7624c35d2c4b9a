/*
 * Maps a time in milliseconds and a seed to the track playing in a looping, seed-shuffled playlist
 * of six tracks. order gives the same sequence for the same seed, and at walks that sequence
 * within one cycle.
 */
package fr.jalrano.casinosound;

import java.util.Random;

public final class MusicTimeline {

	public static final String[] IDS = {
			"airport_lounge", "backbay_lounge", "jazz_brunch",
			"george_street_shuffle", "cool_vibes", "bossa_antigua"};
	public static final long[] LENGTH_MS = {307_700, 266_600, 323_200, 268_400, 218_400, 283_400};
	/**
	 * Equals the sum of LENGTH_MS (1,667,700); at throws if the walk runs past the last track.
	 */
	public static final long CYCLE_MS = 1_667_700;

	public record Phase(int track, long offsetMs, long cycle) {}

	public static int[] order(long seed) {
		int[] indices = {0, 1, 2, 3, 4, 5};
		Random random = new Random(seed);
		for (int i = indices.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int swap = indices[i];
			indices[i] = indices[j];
			indices[j] = swap;
		}
		return indices;
	}

	public static Phase at(long timeMs, long seed) {
		long time = Math.max(0, timeMs);
		// Example: a time of 2,000,000 gives cycle 1 and offset 332,300. If track 0 (307,700)
		// comes first in the order, the phase lands 24,600 ms into the second track.
		long offset = time % CYCLE_MS;
		for (int i : order(seed)) {
			if (offset < LENGTH_MS[i]) return new Phase(i, offset, time / CYCLE_MS);
			offset -= LENGTH_MS[i];
		}
		throw new AssertionError("Playlist duration mismatch");
	}

	private MusicTimeline() {}
}
