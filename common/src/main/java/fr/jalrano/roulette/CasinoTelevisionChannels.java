package fr.jalrano.roulette;

/** Channel order of the casino TV: 0 is off, then channels 1 to {@link #LAST}. */
public final class CasinoTelevisionChannels {
    /** The last channel; the TV's {@code screen} property runs 0..7. */
    private static final int LAST = 7;

    private CasinoTelevisionChannels() {
    }

    /** The channel after {@code screen}; after the last one the set turns off. */
    public static int next(int screen) {
        return Math.floorMod(screen + 1, LAST + 1);
    }
}
