package fr.jalrano.casinodeco;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out a group of neighbouring sofas as straight runs and corners, free of Minecraft types.
 * Sides are N 0, E 1, S 2, W 3; a mask has one bit per side.
 *
 * <p>Side by side, sofas facing the same way join into a run with its back opposite that facing.
 * A lone sofa facing along the end of a run turns to continue it. The end of a run becomes a
 * corner, with two backs, when the sofa in front of it starts a run leaving the other way.
 * Cells given a stored back mask lie next to unloaded chunks: they keep that back and lay out
 * with the facing it implies, so their runs and corners carry on across the chunk edge.
 */
final class SofaLayout {
    private static final int[] STEP_X = {0, 1, 0, -1};
    private static final int[] STEP_Z = {-1, 0, 1, 0};

    /** A sofa position seen from above. */
    record Cell(int x, int z) {
        private Cell next(int side) {
            return new Cell(x + STEP_X[side & 3], z + STEP_Z[side & 3]);
        }
    }

    /** The joined sides and back sides of one cell. */
    record Layout(int joins, int backs) {
    }

    private SofaLayout() {
    }

    /** The mask bit of a side; the index wraps, so {@code facing + 2} is the opposite side. */
    static int bit(int index) {
        return 1 << (index & 3);
    }

    /** Turns a side mask clockwise (N to E) by quarter turns. */
    static int turnMask(int mask, int turns) {
        int t = turns & 3;
        int m = mask & 15;
        return (m << t | m >> (4 - t)) & 15;
    }

    /**
     * Armrest sides: the free side across from each joined side, so the ends of a run.
     * A lone sofa gets both sides beside its facing. The geometry puts no arm on a back side.
     */
    static int arms(int joins, int facing) {
        if ((joins & 15) == 0) return bit(facing + 1) | bit(facing + 3);
        return turnMask(joins, 2) & ~joins & 15;
    }

    /**
     * Lays out every cell of {@code facings} (its own facing index). {@code joins} holds the
     * sides with a sofa next to it, {@code backs} the stored backs of cells next to unloaded chunks.
     */
    static Map<Cell, Layout> calculate(Map<Cell, Integer> facings, Map<Cell, Integer> joins, Map<Cell, Integer> backs) {
        return new Group(facings, joins, backs).lay();
    }

    private static boolean across(int facing, int side) {
        return ((facing - side) & 1) != 0;
    }

    private static int side(int mask) {
        return Integer.numberOfTrailingZeros(mask);
    }

    /** Working state of one calculation. */
    private static final class Group {
        private final Map<Cell, Integer> facings, links, stored;
        private final List<Cell> cells;
        private final Map<Cell, Integer> facing = new HashMap<>();
        private final Map<Cell, Integer> joins = new HashMap<>();
        private final Map<Cell, Integer> corners = new HashMap<>();

        Group(Map<Cell, Integer> facings, Map<Cell, Integer> links, Map<Cell, Integer> stored) {
            this.facings = facings;
            this.links = links;
            this.stored = stored;
            this.cells = new ArrayList<>(facings.keySet());
            cells.sort(Comparator.comparingInt(Cell::x).thenComparingInt(Cell::z));
        }

        Map<Cell, Layout> lay() {
            for (Cell cell : cells) facing.put(cell, settled(cell));
            for (Cell cell : cells) {
                Integer back = stored.get(cell);
                if (back != null && Integer.bitCount(back) == 2) {
                    corners.put(cell, side(back & ~bit(facing.get(cell) + 2)) + 2 & 3);
                }
            }
            adopt();
            for (Cell cell : cells) joins.put(cell, sides(cell));
            turn();
            for (Cell cell : cells) keep(cell);
            Map<Cell, Layout> result = new HashMap<>();
            for (Cell cell : cells) result.put(cell, new Layout(joins.get(cell), backs(cell)));
            return result;
        }

        /** The facing a cell lays out with: its own, or the one its stored back implies. */
        private int settled(Cell cell) {
            int own = facings.get(cell) & 3;
            Integer back = stored.get(cell);
            if (back == null || back == 0) return own;
            if (Integer.bitCount(back) == 1) return side(back) + 2 & 3;
            return (back & bit(own + 2)) != 0 ? own : own + 2 & 3;
        }

        /** Sides a join may use: all for a free cell, the non-back sides of a stored one. */
        private int allowed(Cell cell) {
            Integer back = stored.get(cell);
            if (back == null || back == 0) return 15;
            if (Integer.bitCount(back) == 1) return turnMask(back, 1) | turnMask(back, 3);
            return ~back & 15;
        }

        /** True if both cells record the other as a neighbouring sofa. */
        private boolean linked(Cell cell, int side) {
            Cell next = cell.next(side);
            return facings.containsKey(next)
                && (links.getOrDefault(cell, 0) & bit(side)) != 0
                && (links.getOrDefault(next, 0) & bit(side + 2)) != 0;
        }

        private boolean open(Cell cell, int side) {
            return linked(cell, side) && (allowed(cell) & bit(side)) != 0
                && (allowed(cell.next(side)) & bit(side + 2)) != 0;
        }

        /** Run joins: neighbours beside the facing that face the same way. */
        private int sides(Cell cell) {
            int mask = 0, own = facing.get(cell);
            for (int side = 0; side < 4; side++) {
                if (across(own, side) && open(cell, side) && facing.get(cell.next(side)) == own) mask |= bit(side);
            }
            return mask;
        }

        /**
         * Lone free sofas turn to continue a run at their front, else at their back. This goes in
         * rounds, and a sofa that turns in a round lends its facing to none in that round.
         */
        private void adopt() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Map<Cell, Cell> sources = new HashMap<>();
                for (Cell cell : cells) {
                    Cell source = source(cell);
                    if (source != null) sources.put(cell, source);
                }
                for (Map.Entry<Cell, Cell> entry : sources.entrySet()) {
                    if (sources.containsKey(entry.getValue())) continue;
                    facing.put(entry.getKey(), facing.get(entry.getValue()));
                    changed = true;
                }
            }
        }

        /** The run end a lone free sofa would continue, or null. */
        private Cell source(Cell cell) {
            if (stored.containsKey(cell) || sides(cell) != 0) return null;
            int own = facing.get(cell);
            for (int side : new int[] {own, own + 2 & 3}) {
                if (open(cell, side) && across(facing.get(cell.next(side)), side)) return cell.next(side);
            }
            return null;
        }

        /**
         * Joins run ends to the sofa in front when that one leaves by the run's side. This goes in
         * rounds: a corner waits while its partner could be one, and stored corners go first.
         */
        private void turn() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Map<Cell, Integer> found = new HashMap<>();
                Set<Cell> taken = new HashSet<>();
                for (Cell cell : cells) {
                    int toward = toward(cell);
                    if (toward < 0) continue;
                    found.put(cell, toward);
                    if (stored.containsKey(cell)) taken.add(cell.next(facing.get(cell)));
                }
                for (Map.Entry<Cell, Integer> entry : found.entrySet()) {
                    Cell cell = entry.getKey();
                    int front = facing.get(cell);
                    if (!stored.containsKey(cell) && (found.containsKey(cell.next(front)) || taken.contains(cell))) continue;
                    join(cell, front);
                    corners.put(cell, entry.getValue());
                    changed = true;
                }
            }
        }

        /** The side a corner's other run leaves by, or -1 if the cell cannot turn a corner now. */
        private int toward(Cell cell) {
            int front = facing.get(cell), toward;
            if (stored.containsKey(cell)) {
                Integer fixed = corners.get(cell);
                if (fixed == null) return -1;
                toward = fixed;
            } else {
                int run = joins.get(cell);
                if (corners.containsKey(cell) || run != bit(front + 1) && run != bit(front + 3)) return -1;
                toward = side(run);
            }
            Cell next = cell.next(front);
            if ((joins.get(cell) & bit(front)) != 0 || !open(cell, front)) return -1;
            // A corner partner is only taken by a stored corner, when its run leaves toward this cell
            if (corners.containsKey(next) && corners.get(next) != (front + 2 & 3)) return -1;
            return facing.get(next) == toward && (joins.get(next) & bit(front + 2)) == 0 ? toward : -1;
        }

        /**
         * A stored corner keeps its joins toward cells that touch only stored cells and face its
         * own way, as the block guesses for a cell in an unloaded chunk.
         */
        private void keep(Cell cell) {
            Integer back = stored.get(cell);
            if (back == null || Integer.bitCount(back) != 2) return;
            for (int side = 0; side < 4; side++) {
                Cell next = cell.next(side);
                if ((joins.get(cell) & bit(side)) != 0 || !open(cell, side) || !edge(next)) continue;
                if (!facings.get(next).equals(facings.get(cell)) || corners.containsKey(next)) continue;
                join(cell, side);
            }
        }

        /** True for a free cell whose recorded neighbours are all stored, as for one in an unloaded chunk. */
        private boolean edge(Cell cell) {
            if (stored.containsKey(cell)) return false;
            for (int side = 0; side < 4; side++) {
                if ((links.getOrDefault(cell, 0) & bit(side)) != 0 && !stored.containsKey(cell.next(side))) return false;
            }
            return true;
        }

        private void join(Cell cell, int side) {
            joins.merge(cell, bit(side), (a, b) -> a | b);
            joins.merge(cell.next(side), bit(side + 2), (a, b) -> a | b);
        }

        private int backs(Cell cell) {
            Integer back = stored.get(cell);
            if (back != null) return back;
            int front = facing.get(cell);
            Integer toward = corners.get(cell);
            if (toward != null) return bit(front + 2) | bit(toward + 2);
            return bit(front + 2) & ~joins.get(cell);
        }
    }
}
