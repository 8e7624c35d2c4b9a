package fr.jalrano.roulette;

public final class PlinkoLights {
    public static final int BULBS = 11;

    // Row and column of each pin, and its place around the board's outer edge
    // (-1 for pins that are not on the edge).
    private static final int[] ROW_OF = new int[PlinkoGame.PIN_COUNT];
    private static final int[] INDEX_OF = new int[PlinkoGame.PIN_COUNT];
    private static final int[] EDGE = new int[PlinkoGame.PIN_COUNT];
    private static final int EDGE_LENGTH;

    // Order in which the bulbs are chased.
    private static final int[] CHASE = {5, 6, 7, 0, 1, 2, 3, 4, 10, 9, 8};

    static {
        int p = 0;
        for (int row = 0; row < PlinkoGame.ROWS; row++) {
            for (int index = 0; index < PlinkoGame.pinsInRow(row); index++, p++) {
                ROW_OF[p] = row;
                INDEX_OF[p] = index;
                EDGE[p] = -1;
            }
        }

        int length = 0;
        for (int row = 7; row >= 0; row--)
            EDGE[PlinkoGame.firstPin(row)] = length++;
        for (int index = 1; index < PlinkoGame.pinsInRow(0); index++)
            EDGE[PlinkoGame.firstPin(0) + index] = length++;
        for (int row = 1; row < PlinkoGame.ROWS; row++)
            EDGE[PlinkoGame.firstPin(row) + PlinkoGame.pinsInRow(row) - 1] = length++;
        int last = 7;
        for (int index = PlinkoGame.pinsInRow(last) - 2; index >= 1; index--)
            EDGE[PlinkoGame.firstPin(last) + index] = length++;
        EDGE_LENGTH = length;
    }

    private PlinkoLights() {}

    public static int rowOf(int pin) { return ROW_OF[pin]; }
    public static int indexOf(int pin) { return INDEX_OF[pin]; }
    public static double pinX(int pin) { return PlinkoGame.pinX(ROW_OF[pin], INDEX_OF[pin]); }
    public static double pinY(int pin) { return PlinkoGame.rowY(ROW_OF[pin]); }

    /** The position of a bulb in the chase order, or 0 if it has none. */
    public static int chasePlace(int bulb) {
        for (int place = 0; place < CHASE.length; place++) {
            if (CHASE[place] == bulb) return place;
        }
        return 0;
    }

    private static double bump(double distance, double width) {
        return Math.max(0.0, 1.0 - Math.abs(distance) / width);
    }

    private static double smooth(double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        return t * t * (3.0 - 2.0 * t);
    }

    private static double hash(int n) {
        long x = (long) (n + 1) * 0x9E3779B97F4A7C15L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        x = x ^ (x >>> 31);
        return (x >>> 11) * 0x1.0p-53;
    }

    // kind: 0 cascade, 1 wave, 2 sparkle, 3 comet, 4 ripple, 5 breathe
    static double pattern(int kind, int pin, double t) {
        int row = ROW_OF[pin];
        double x = pinX(pin);
        double y = pinY(pin);
        double v;
        switch (kind) {
            case 0 -> { // cascade raining down the board
                double head = (t % 36) / 36.0 * 13 - 1 - row;
                v = head < -0.6 ? 0 : head < 0 ? 1 + head / 0.6 : Math.max(0, 1 - head / 3.5);
            }
            case 1 -> { // wave travelling diagonally, left to right and back
                double diagonal = (x - 6.0) / 36.0 * 0.8 + row / 7.0 * 0.2;
                double phase = t % 64 / 32.0;
                double front = (phase < 1 ? phase : 2 - phase) * 1.3 - 0.15;
                v = bump(diagonal - front, 0.16);
            }
            case 2 -> { // sparkle: each bulb flashes on its own schedule
                v = Math.pow(Math.max(0, StrictMath.sin(2 * Math.PI * (t / 26 + hash(pin)))), 3);
            }
            case 3 -> { // comet running around the edge
                if (EDGE[pin] < 0) {
                    v = 0.15;
                    break;
                }
                double head = t / 2.0 % EDGE_LENGTH;
                double comet = 0.2;
                for (int k = 0; k < 3; k++) {
                    double d = wrap(head + k * EDGE_LENGTH / 3.0 - EDGE[pin]);
                    comet = Math.max(comet, trailOf(d));
                }
                v = comet;
            }
            case 4 -> { // ripple pulsing outward from the top-centre pin
                double dt = Math.hypot(x - 24.0, (y - 36.5) * 1.15) / 4.0;
                double phase = (t % 36) / 36.0 * 9;
                v = Math.max(Math.max(bump(dt - phase, 0.9), bump(dt - phase + 9, 0.9)),
                    Math.max(bump(dt - phase - 4.5, 0.9), bump(dt - phase + 4.5, 0.9)));
            }
            default -> { // 5 breathe: rows fade in and out, twinkling in between
                double stagger = 6 * row;
                double in = t - stagger;
                double out = t - 96 - 3 * (7 - row);
                double fade = smooth(in / 4.0) * (1 - smooth(out / 4.0));
                double twinkle = t < 52 || t > 92 ? 1 : 0.55 + 0.45 * StrictMath.cos(2 * Math.PI * (t - 52) / 10.0);
                v = fade * twinkle;
            }
        }
        return 0.22 + 0.78 * v;
    }

    private static double wrap(double d) {
        double w = d % EDGE_LENGTH;
        if (w < -EDGE_LENGTH / 2.0) w += EDGE_LENGTH;
        if (w >= EDGE_LENGTH / 2.0) w -= EDGE_LENGTH;
        return w;
    }

    private static double trailOf(double d) {
        if (d < -0.5 || d > 4) return 0;
        return d < 0 ? 1 + d / 0.5 : 1 - d / 4.0 * 0.85;
    }

    public static final int CROSSFADE = 14;

    /** Length of each pattern in ticks. */
    public static final int SPAN = 120;
    public static final int PATTERNS = 6;

    /** Ticks allowed to bring every bulb back to idle once the pattern ends. */
    public static final int RETURN = CROSSFADE;

    /** Smoothly resolve every bulb back to its resting state when the show stops. */
    public static double back(double from, double idle, double progress) {
        double mix = smooth(progress / RETURN);
        return from * (1 - mix) + idle * mix;
    }

    /** Smoothly take over from the resting state over four ticks. */
    public static double into(double idle, double show, double progress) {
        double mix = smooth(progress / 4.0);
        return idle * (1 - mix) + show * mix;
    }

    /**
     * The six patterns play one after another, each SPAN ticks long, and the sequence loops.
     */
    public static double lamp(int pin, double t) {
        double timeline = Math.floorMod((long) Math.floor(t), (long) PATTERNS * SPAN)
            + (t - Math.floor(t));
        int next = (int) (timeline / SPAN);
        double phase = timeline - next * SPAN;
        double value = pattern(next, pin, phase);
        if (phase >= CROSSFADE) return value;
        // Crossfade from the end of the previous pattern into the start of this one.
        double previous = pattern((next + PATTERNS - 1) % PATTERNS, pin, phase + SPAN);
        double mix = smooth(phase / CROSSFADE);
        return previous * (1 - mix) + value * mix;
    }

    /** Every third place in the chase order is lit; the lit set moves one place every six ticks. */
    public static double bulb(int bulb, double t) {
        int beat = (int) Math.floor(t / 6.0);
        return Math.floorMod(chasePlace(bulb) - beat, 3) == 0 ? 1.0 : 0.3;
    }
}
