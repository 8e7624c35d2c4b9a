/*
 * Builds the two quads of a playing card from a pose: the front face and the back, each pushed
 * 0.03 units out along the card normal. The card spans 5 by 6.4 units times pose.scale. Yaw turns
 * it about the vertical axis, flip tilts it from lying flat toward upright, and lift rotates it
 * about a horizontal pivot. Textures come from a 14 by 4 grid of cells on one sheet, with rank
 * picking the column and suit the row. Each quad goes to the consumer as soon as it is built.
 */
package fr.jalrano.roulette;

import java.util.function.Consumer;

/** Builds the textured front and back quads of a playing card. */
public final class BlackjackCardGeometry {
    /**
     * 350/25 gives 14 columns and 128/32 gives 4 rows; column 13 holds the back design.
     */
    public static final int CELL_W = 25, CELL_H = 32, SHEET_W = 350, SHEET_H = 128;
    public static final int BACK_COLUMN = 13;
    private static final double HALF_THICKNESS = 0.03;

    private BlackjackCardGeometry() {
    }

    public static final class Quad {
        public final double[][] v = new double[4][3];
        public final double[][] uv = new double[4][2];
        public final double[] normal = new double[3];
    }

    private static double[][] cellUv(int column, int row) {
        // Each cell is inset by 0.02 texels so filtering does not pull in neighbouring cells;
        // column 1's left edge is 25.02/350.
        double left = (column * CELL_W + 0.02) / SHEET_W;
        double right = ((column + 1) * CELL_W - 0.02) / SHEET_W;
        double top = (row * CELL_H + 0.02) / SHEET_H;
        double bottom = ((row + 1) * CELL_H - 0.02) / SHEET_H;
        return new double[][]{
                {left, top}, {left, bottom}, {right, bottom}, {right, top}
        };
    }

    public static void quads(BlackjackCardMotion.Pose pose, int encodedCard, Consumer<Quad> out) {
        double half = pose.scale * 2.5;
        double halfH = pose.scale * 3.2;
        // across and front are perpendicular horizontal axes that yaw rotates.
        double cosYaw = Math.cos(pose.yaw), sinYaw = Math.sin(pose.yaw);
        double[] across = new double[]{-sinYaw, 0, cosYaw};
        double[] front = new double[]{cosYaw, 0, sinYaw};
        double[] up = new double[]{0, 1, 0};
        // At flip 0, the card's vertical axis lies along front and its normal points up, so the
        // card lies flat. At flip π it lies face down, with the normal pointing down.
        double cosFlip = Math.cos(pose.flip), sinFlip = Math.sin(pose.flip);
        double[] tiltedUp = new double[]{
                front[0] * cosFlip + up[0] * sinFlip,
                front[1] * cosFlip + up[1] * sinFlip,
                front[2] * cosFlip + up[2] * sinFlip
        };
        double[] normal = new double[]{
                -front[0] * sinFlip + up[0] * cosFlip,
                -front[1] * sinFlip + up[1] * cosFlip,
                -front[2] * sinFlip + up[2] * cosFlip
        };
        // -1 is a face-down card, drawn with the back texture on both sides
        int rank = encodedCard == BlackjackCards.HIDDEN ? BACK_COLUMN : BlackjackCards.rank(encodedCard);
        int suit = encodedCard == BlackjackCards.HIDDEN ? 0 : BlackjackCards.suit(encodedCard);
        double[][] face = cellUv(rank, suit), back = cellUv(BACK_COLUMN, 0);
        double[][] corners = {
                {-half, halfH}, {-half, -halfH}, {half, -halfH}, {half, halfH}
        };
        for (int side = 0; side < 2; side++) {
            Quad quad = new Quad();
            double sign = side == 0 ? 1 : -1;
            for (int i = 0; i < 4; i++) {
                // The back reverses the corner order so its winding faces the other way, and each
                // vertex keeps the UV of the corner it came from.
                int source = side == 0 ? i : new int[]{3, 2, 1, 0}[i];
                double horizontal = corners[source][0], vertical = corners[source][1];
                double x = horizontal * across[0] + vertical * tiltedUp[0] + sign * HALF_THICKNESS * normal[0];
                double y = horizontal * across[1] + vertical * tiltedUp[1] + sign * HALF_THICKNESS * normal[1];
                double z = horizontal * across[2] + vertical * tiltedUp[2] + sign * HALF_THICKNESS * normal[2];
                // Rotates in the Y–Z plane about a line at z = scale × 3.2; at lift 0, the points
                // are left unchanged.
                if (pose.lift != 0) {
                    double pivotZ = pose.scale * 3.2;
                    double shiftedY = y;
                    double shiftedZ = z - pivotZ;
                    double cosLift = Math.cos(pose.lift), sinLift = Math.sin(pose.lift);
                    y = shiftedY * cosLift - shiftedZ * sinLift;
                    z = shiftedY * sinLift + shiftedZ * cosLift + pivotZ;
                }
                quad.v[i][0] = pose.x + x; quad.v[i][1] = pose.y + y; quad.v[i][2] = pose.z + z;
                double[][] uv = side == 0 ? face : back;
                quad.uv[i][0] = uv[source][0]; quad.uv[i][1] = uv[source][1];
            }
            // The back's normal is negated to match its offset and reversed winding.
            quad.normal[0] = sign * normal[0]; quad.normal[1] = sign * normal[1]; quad.normal[2] = sign * normal[2];
            out.accept(quad);
        }
    }
}
