package fr.jalrano.roulette;

/**
 * The Duck Derby sign's light geometry: the position of each bulb, in model units.
 */
public final class DuckDerbySignLights {

    private DuckDerbySignLights() {}

    public static final int BULBS = 12;

    /** Model-unit size of one bulb. */
    public static final double SIZE = 0.75;

    /**
     * Bulbs 0 and 1 sit on the left, 2 to 9 in an evenly spaced row, 10 and 11 on the right.
     */
    public static double x(int bulb) {
        if (bulb < 2) {
            return 4.5;
        }

        if (bulb < 10) {
            // 37 / 7 spacing: bulb 2 sits at 5.5 and bulb 9 at 42.5.
            return 5.5 + (bulb - 2) * 5.285714285714286;
        }

        return 43.5;
    }

    public static double y(int bulb) {
        if (bulb < 2) {
            // Left bulbs are at y 21 and 26, the top row at 30.5, and the right bulbs at 26 then
            // 21. The chase runs up, across and down.
            return 21 + 5.0 * bulb;
        }

        if (bulb < 10) {
            return 30.5;
        }

        if (bulb == 10) {
            return 26.0;
        }

        return 21;
    }
}
