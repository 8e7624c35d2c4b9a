package fr.jalrano.roulette;

/**
 * Plinko rules and geometry.
 * <p>
 * A path's eight bits are the left/right choices at the eight rows of pins.
 */
public final class PlinkoGame {
    /**
     * Rows of pins. Each bounce has two ways out.
     */
    public static final int ROWS = 8;

    /**
     * Pockets at the bottom; {@code C(8, k)} paths lead to pocket {@code k}.
     */
    public static final int POCKETS = ROWS + 1;

    /**
     * Up to three balls per drop.
     */
    public static final int BALLS = 3;

    /**
     * All {@code 2^8} left/right paths.
     */
    public static final int PATHS = 1 << ROWS;

    // Geometry, in blocks.

    /**
     * X of the centre pin of the top row.
     */
    public static final double CENTRE_X = 24;

    /**
     * Y of the top row of pins.
     */
    public static final double TOP_ROW_Y = 36.5;

    /**
     * Vertical spacing between rows of pins.
     */
    public static final double ROW_PITCH = 3.0;

    /**
     * Horizontal gap between pins in one row.
     */
    public static final double PIN_PITCH = 4.0;

    /**
     * X of the leftmost pocket's centre.
     */
    public static final double POCKET_LEFT = 8.0;

    /**
     * Pin collision radius.
     */
    public static final double POST_RADIUS = 0.5;

    /**
     * Ball collision radius.
     */
    public static final double BALL_RADIUS = 0.9;

    /**
     * Z of the plane the ball moves in.
     */
    public static final double BALL_Z = 12;

    /**
     * Where balls are released.
     */
    public static final double CHUTE_X = CENTRE_X;
    public static final double CHUTE_Y = TOP_ROW_Y + 2;

    /**
     * Row 0 holds three pins and each row below holds one more.
     */
    public static int pinsInRow(int row) {
        return row + 3;
    }

    /**
     * Places in a row are centred on CENTRE_X; with three pins in row 0, place 1 sits at x = 24.
     */
    public static double pinX(int row, int place) {
        return CENTRE_X + (place - (row + 2) / 2.0) * PIN_PITCH;
    }

    public static double rowY(int row) {
        return TOP_ROW_Y - row * ROW_PITCH;
    }

    /**
     * Index of a row's first pin when pins are numbered row by row; the sum of row + 3 over
     * earlier rows. Row 2 starts at 3 + 4 = 7, and eight rows give 52 pins.
     */
    public static int firstPin(int row) {
        return row * (row + 5) / 2;
    }

    public static final int PIN_COUNT = firstPin(ROWS);
    public static final double POCKET_TOP = 14.5;
    public static final double POCKET_FLOOR = POCKET_TOP - 3;

    /** Top of the catch plate. */
    public static final double PLATE_TOP = 14.0;

    /**
     * Pocket 4 is under the centre at x = 24; pockets 0 and 8 are at 8 and 40.
     */
    public static double pocketX(int pocket) {
        return POCKET_LEFT + pocket * PIN_PITCH;
    }

    /** Whether the ball leaves {@code row} moving right. Bit N of the path. */
    public static boolean right(int path, int row) {
        return (path >> row & 1) != 0;
    }

    /**
     * The pocket is the number of rights taken.
     */
    public static int pocketOf(int path) {
        return Integer.bitCount(path & 0xff);
    }

    /** Place struck at a row: one plus the rights taken in rows 0..row-1. */
    public static int pinStruck(int path, int row) {
        // The struck place runs from 1 to row + 1, so the two edge pins of a row are never struck.
        return 1 + Integer.bitCount(path & ((1 << row) - 1));
    }

    public enum Kind {NONE, PARTIAL, WIN, BIG, JACKPOT}

    /**
     * Payout of each pocket, in quarters of the stake.
     */
    private static final int[] QUARTERS = {32, 12, 8, 2, 1, 2, 8, 12, 32};

    /**
     * Pocket payouts in quarters, from the edge to the centre.
     */
    public static final int[] ROW_QUARTERS = {32, 12, 8, 2, 1};

    private PlinkoGame() {
    }

    /**
     * Payout of a pocket, in quarters of the stake.
     */
    public static int quarters(int pocket) {
        // floorMod wraps out-of-range pockets, so pocket -1 reads pocket 8.
        return QUARTERS[Math.floorMod(pocket, POCKETS)];
    }

    public static Kind kindOf(int quarters) {
        return quarters <= 0 ? Kind.NONE : quarters < 4 ? Kind.PARTIAL : quarters < 12 ? Kind.WIN : quarters < 32 ? Kind.BIG : Kind.JACKPOT;
    }

    /**
     * Stake times {@code quarters / 4}, shared out by {@link FairPayout} for the given slot.
     */
    public static int payout(int stake, int quarters, int slot) {
        // The product is widened to long so a large stake times 32 cannot overflow int.
        return stake > 0 && quarters > 0 ? FairPayout.share((long) stake * quarters, 4, slot) : 0;
    }

    /**
     * As {@link #kindOf}, but a partial result with a zero second argument is {@link Kind#NONE}.
     */
    public static Kind kindFor(int quarters, int stake) {
        Kind kind = kindOf(quarters);
        return kind == Kind.PARTIAL && stake == 0 ? Kind.NONE : kind;
    }

    public static String multiplierKey(int quarters) {
        return "gui.roulettecasino.plinko.mult." + quarters;
    }

    /**
     * Probability of a pocket: {@code C(8, pocket)} out of {@link #PATHS}.
     */
    public static double probability(int pocket) {
        if (pocket < 0 || pocket > ROWS) return 0;
        long n = 1;
        // Each step divides exactly, so n stays the whole binomial; pocket 4 gives 70 / 256.
        for (int i = 0; i < pocket; i++) n = n * (ROWS - i) / (i + 1);
        return n / (double) PATHS;
    }

    /**
     * Expected return per unit of stake, before any rounding of payouts.
     */
    public static double expectedReturn() {
        double total = 0;
        // Summing C(8, k) times quarters gives 998, so the return is 998 / 1024, about 0.975.
        for (int k = 0; k < POCKETS; k++) total += probability(k) * quarters(k) / 4.0;
        return total;
    }

    /**
     * What a stake is worth once payouts are rounded to whole coins: the payouts of
     * {@link #payout}, each pocket counted at its probability and averaged over the
     * four slots, per unit of stake.
     */
    public static double effectiveReturn(int stake) {
        if (stake <= 0) return 0;
        double total = 0;
        for (int k = 0; k < POCKETS; k++) {
            // The four slots of FairPayout are averaged, which is why each term is divided by 4.
            for (int stream = 0; stream < 4; stream++)
                total += probability(k) * payout(stake, QUARTERS[k], stream) / 4.0;
        }
        return total / stake;
    }
}
