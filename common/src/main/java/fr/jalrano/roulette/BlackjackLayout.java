package fr.jalrano.roulette;

/**
 * The felt's geography: where the five player spots are around the table and
 * where each card lies, in mesh coordinates about the center column
 * {@code X = CENTER_X}.
 * <ul>
 *   <li>Spots at 30/60/90/120/150 degrees on a ring of {@link #SPOT_RADIUS}.</li>
 *   <li>Player cards lie on a ring of {@link #CARD_RADIUS}, fanned along it.</li>
 * </ul>
 * Card slots yaw to face the spot, so every hand reads from its own seat.
 */
public final class BlackjackLayout {
    private BlackjackLayout() {
    }

    public static final int SPOTS = 5;
    public static final double CENTER_X = 32.0D;
    public static final double[] SPOT_ANGLE = {30.0D, 60.0D, 90.0D, 120.0D, 150.0D};
    /** Ring radius of the spots. */
    public static final double SPOT_RADIUS = 23.6D;
    /** Ring radius of the player cards. */
    public static final double CARD_RADIUS = 16.7D;
    /** Card geometry. */
    public static final double CARD_W = 5.0D;
    public static final double CARD_L = 6.4D;
    /** Felt top height. */
    public static final double FELT_Y = 13.5D;
    /** Card height. */
    public static final double CARD_Y = 13.8D;
    /** Height step per stacked card. */
    public static final double LAYER = 0.06D;
    /** Fan step inside a player hand. */
    public static final double FAN = 3.0D;
    /** Dealer hand: the two deal spots, then the fan run. */
    public static final double[] DEALER_SLOT_X = {28.2D, 35.8D};
    public static final double DEALER_CARD_Z = 9.4D;
    public static final double DEALER_FAN_START = 41.2D;
    public static final double DEALER_FAN = 3.4D;
    /** The shoe the cards are dealt from. */
    public static final double SHOE_X = 50.5D;
    public static final double SHOE_Z = 3.0D;
    public static final double SHOE_Y = 15.3D;
    /** Where cleared cards are swept to. */
    public static final double TRAY_X = CENTER_X;
    public static final double TRAY_Z = 3.4D;

    public record Slot(double x, double y, double z, double yaw) {
    }

    /** Where spot {@code spot} sits on the ring: {@code [x, z]}. */
    public static double[] spotCenter(int spot) {
        double theta = Math.toRadians(SPOT_ANGLE[spot]);
        // For spot 2 (90 degrees), cos is about 0 and sin is 1, giving [32.0, 23.6].
        return new double[]{CENTER_X + SPOT_RADIUS * Math.cos(theta), SPOT_RADIUS * Math.sin(theta)};
    }

    /**
     * A player card's slot: on the card ring at the spot's angle, fanned along
     * the ring by {@link #FAN} per card and stacked by {@link #LAYER}.
     */
    public static Slot playerCard(int spot, int index) {
        double theta = Math.toRadians(SPOT_ANGLE[spot]);
        double hx = CENTER_X + CARD_RADIUS * Math.cos(theta);
        double hz = CARD_RADIUS * Math.sin(theta);
        // Tangent to the ring; its sign depends on which side of the center column the spot is.
        double side = Math.cos(theta) > 1.0E-9D ? -1.0D : 1.0D;
        double tx = side * Math.sin(theta);
        double tz = side * -Math.cos(theta);
        // Card 0 sits at -1.5 and card 1 at +1.5, straddling the spot's ring point. Each later
        // card moves on by another 3.0.
        double along = (index - 0.5D) * FAN;
        // The yaw is theta + PI, so the card faces back out toward its own spot.
        return new Slot(hx + tx * along, CARD_Y + LAYER * index, hz + tz * along,
                theta + Math.PI);
    }

    /** The dealer's hand slots: slots 0-1 are the deal spots; extras fan out from {@link #DEALER_FAN_START}. */
    public static Slot dealerCard(int index) {
        double x = index < 2 ? DEALER_SLOT_X[index]
                : DEALER_FAN_START + DEALER_FAN * (index - 2);
        return new Slot(x, CARD_Y + LAYER * index, DEALER_CARD_Z, -Math.PI / 2.0D);
    }

    /** A card's slot: player hands live at their spot, the dealer's along {@link #DEALER_CARD_Z}. */
    public static Slot slot(boolean toDealer, int spot, int index) {
        return toDealer ? dealerCard(index) : playerCard(spot, index);
    }

    /** Heading (radians) from the point {@code (CENTER_X, -4.6)} to a mesh XZ point. */
    public static double bearing(double meshX, double meshZ) {
        // The origin is shifted to z = -4.6, so a point on the centre column ahead of it has
        // bearing 0.
        return Math.atan2(meshX - CENTER_X, meshZ + 4.6D);
    }

    /** The player spot whose angle is nearest to a mesh XZ point. */
    public static int nearestSpot(double meshX, double meshZ) {
        double theta = Math.toDegrees(Math.atan2(meshZ, meshX - CENTER_X));
        // Any real difference beats MAX_VALUE, so this start value is replaced on the first pass.
        int best = 2;
        double bestDegrees = Double.MAX_VALUE;
        for (int spot = 0; spot < SPOTS; spot++) {
            // Plain absolute degrees are compared, with no wrap-around at 360.
            double diff = Math.abs(theta - SPOT_ANGLE[spot]);
            if (diff < bestDegrees) {
                bestDegrees = diff;
                best = spot;
            }
        }
        return best;
    }

    /**
     * Mesh coordinates to block-relative coordinates: centred on (24, 24) in XZ,
     * turned {@code rotation} quarter-turns, scaled by 1/16 and offset by half a block.
     */
    public static double[] toBlock(double meshX, double meshY, double meshZ, int rotation) {
        double half = 0.5D;
        double x = meshX - 24.0D;
        double z = meshZ - 24.0D;
        // Each pass maps (x, z) to (-z, x), so (1, 0) becomes (0, 1). A rotation of zero or less
        // turns nothing.
        for (int i = 0; i < rotation; i++) {
            double t = x;
            x = -z;
            z = t;
        }
        // A mesh X of 40 with no rotation gives 16 / 16 + 0.5 = 1.5.
        return new double[]{half + x / 16.0D, meshY / 16.0D, half + z / 16.0D};
    }

}
