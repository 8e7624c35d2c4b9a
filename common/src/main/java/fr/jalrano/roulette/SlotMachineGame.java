package fr.jalrano.roulette;

/**
 * Pure rules/math for the Fruit Slot Machine: the reel strips, paytable, symbol
 * lookup and EV.
 *
 * <p>Each reel is an 8-face strip. A face is identified by its <b>strip index</b> 0..7;
 * symbols (0..5) map onto faces via the per-reel {@link #STRIPS}.
 */
public final class SlotMachineGame {

    private SlotMachineGame() {
    }

    public static final int REELS = 3;
    public static final int FACES = 8;

    // Symbols.
    public static final int SEVEN = 0;
    public static final int DIAMOND = 1;
    public static final int BAR = 2;
    public static final int BELL = 3;
    public static final int LEMON = 4;
    public static final int CHERRY = 5;
    public static final int SYMBOLS = 6;

    /** Wildcard for a don't-care position in a paytable row. */
    public static final int ANY = -1;

    public static final String[] NAMES = {"seven", "diamond", "bar", "bell", "lemon", "cherry"};

    /**
     * Per-reel strip: symbol of each strip index 0..7. Seven, diamond, bar and bell
     * have one cell per reel; lemon and cherry have two.
     */
    private static final int[][] STRIPS = {
            {SEVEN, CHERRY, BELL, LEMON, BAR, CHERRY, DIAMOND, LEMON},
            {SEVEN, LEMON, DIAMOND, CHERRY, BELL, LEMON, BAR, CHERRY},
            {SEVEN, CHERRY, BAR, LEMON, DIAMOND, CHERRY, BELL, LEMON},
    };

    /** Symbol on {@code reel} at {@code face} (strip index, wrapped to 0..7). */
    public static int symbol(int reel, int face) {
        // Negative faces wrap as well, so -1 reads index 7. The reel is not wrapped and must be
        // 0..2.
        return STRIPS[reel][Math.floorMod(face, FACES)];
    }

    /** The three stop positions (strip indexes) rendered as their symbols. */
    public static int[] symbols(int[] faces) {
        // Needs at least three entries; only the first three are read.
        return new int[]{symbol(0, faces[0]), symbol(1, faces[1]), symbol(2, faces[2])};
    }

    /** Coarse win category of a payout, for renderer colouring / feedback. */
    public enum Kind {NONE, PUSH, WIN, BIG, JACKPOT}

    /** One paytable row; {@link #ANY} is a wildcard. Earlier rows win on multiple matches. */
    public record Row(int a, int b, int c, int multiplier) {
    }

    /** Highest payout first (first match wins). */
    public static final Row[] PAYTABLE = {
            new Row(SEVEN, SEVEN, SEVEN, 100),     // jackpot
            new Row(DIAMOND, DIAMOND, DIAMOND, 30),
            new Row(BAR, BAR, BAR, 15),
            new Row(BELL, BELL, BELL, 10),
            new Row(LEMON, LEMON, LEMON, 6),
            new Row(CHERRY, CHERRY, CHERRY, 4),
            new Row(CHERRY, CHERRY, ANY, 3),
            new Row(CHERRY, ANY, ANY, 2),
    };

    /** Payout outcome: multiplier (0 = loss), the winning row (-1 = none) and its kind. */
    public record Result(int multiplier, int row, Kind kind) {
    }

    /**
     * Only paytable slots hold ANY; a symbol passed in is always 0..5.
     */
    private static boolean fits(int slot, int sym) {
        return slot == ANY || slot == sym;
    }

    /**
     * Payout driven by symbols directly.
     */
    public static Result evaluate(int a, int b, int c) {
        // Order matters: triple cherry must come before cherry-cherry-any, or three cherries would
        // pay 3 instead of 4.
        for (int i = 0; i < PAYTABLE.length; i++) {
            Row row = PAYTABLE[i];
            if (fits(row.a, a) && fits(row.b, b) && fits(row.c, c)) {
                return new Result(row.multiplier, i, kindOf(row.multiplier));
            }
        }
        // A loss reports row -1, so callers must not index PAYTABLE with it.
        return new Result(0, -1, Kind.NONE);
    }

    /** Payout for the three stop faces. */
    public static Result evaluate(int[] faces) {
        int[] sym = symbols(faces);
        return evaluate(sym[0], sym[1], sym[2]);
    }

    /**
     * 100 is a jackpot, 30 and 15 are big, 10 down to 2 are wins. No current row pays 1, so PUSH
     * is never reached from the paytable.
     */
    public static Kind kindOf(int multiplier) {
        if (multiplier >= 100) return Kind.JACKPOT;
        if (multiplier >= 15) return Kind.BIG;
        if (multiplier >= 2) return Kind.WIN;
        if (multiplier == 1) return Kind.PUSH;
        return Kind.NONE;
    }

    /** Exact expected return of one spin = sum(multiplier) over the {8^3} faces / 512. */
    public static double expectedReturn() {
        // Each reel holds one seven, diamond, bar and bell and two lemons and two cherries. The
        // total is 499, so the return is 499/512, about 0.975.
        long total = 0;
        for (int a = 0; a < FACES; a++)
            for (int b = 0; b < FACES; b++)
                for (int c = 0; c < FACES; c++)
                    total += evaluate(new int[]{a, b, c}).multiplier;
        // 512 is FACES cubed (8*8*8), with every stop combination counted once.
        return total / 512.0;
    }

    /** Fraction of the {8^3} faces that pay anything (multiplier above 0). */
    public static double hitFrequency() {
        int hits = 0;
        for (int a = 0; a < FACES; a++)
            for (int b = 0; b < FACES; b++)
                for (int c = 0; c < FACES; c++)
                    if (evaluate(new int[]{a, b, c}).multiplier > 0) hits++;
        // With the current strips, 140 of 512 combinations pay, about 27%.
        return hits / 512.0;
    }
}
