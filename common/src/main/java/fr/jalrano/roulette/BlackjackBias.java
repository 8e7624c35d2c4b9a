/*
 * Precomputes infinite-deck blackjack tables in its static block, in a fixed order. Dealer
 * final-total distributions come first. Then, for each upcard, come the dealer distribution given
 * no natural and the basic-strategy table. Last come the expected values of the opening deals.
 * playerValue uses these, plus the lazily memoised follow, to price a candidate next card at any
 * point in a deal. bestPlay reads the strategy table, and the bias estimates interpolate two fixed
 * tables. Each distribution array holds six probabilities: dealer finishing on 17 to 21 at indexes
 * 0 to 4, then bust at index 5.
 */
package fr.jalrano.roulette;

import java.util.Arrays;
import java.util.List;

/**
 * Infinite-deck blackjack expected values and basic strategy against a dealer
 * who peeks for naturals.
 */
public final class BlackjackBias {
    public static final int STAND = 0;
    public static final int HIT = 1;
    public static final int DOUBLE = 2;

    /**
     * Indexed by card value, with ace = 1 and index 0 unused; ten-value cards take 4 ranks of 13.
     */
    private static final double[] P = new double[11];
    /**
     * Memo keyed by [pips capped at 31][holds an ace], filled by dealer().
     */
    private static final double[][][] DEALER = new double[32][2][];
    /**
     * Dealer distribution for each upcard, conditioned on the dealer not having a natural, since
     * naturals are settled by the peek.
     */
    private static final double[][] FROM_UP = new double[11][];
    /**
     * Indexed by [up][pips][soft][initial]. A 1 in the last index means doubling is still allowed.
     */
    private static final int[][][][] STRATEGY = new int[11][22][2][2];
    /**
     * Player expected value, averaged over later cards: FIRST knows the first card only, UP the
     * first card and the upcard, SECOND both player cards and the upcard.
     */
    private static final double[] FIRST = new double[11];
    private static final double[][] UP = new double[11][11];
    private static final double[][][] SECOND = new double[11][11][11];
    /**
     * Lazy cache for follow, indexed by dealerIndex. Values 0 to 63 encode a known dealer hand and
     * 64+up an upcard only, so 75 slots cover up to 64+10.
     */
    private static final double[][][][][] FOLLOW = new double[75][][][][];

    static {
        for (int card = 1; card <= 9; card++) P[card] = 1D / 13D;
        P[10] = 4D / 13D;
        for (int pips = 31; pips >= 2; pips--)
            for (int ace = 0; ace < 2; ace++) dealer(pips, ace == 1);
        for (int up = 1; up <= 10; up++) {
            double[] distribution = new double[6];
            double resolved = 0D;
            for (int card = 1; card <= 10; card++) {
                // Hole cards that would make a natural are skipped and the rest renormalised. With
                // a ten up, the ace is excluded and the remaining cards sum to 12/13.
                if (natural(up, card)) continue;
                resolved += P[card];
                add(distribution, dealer(up + card, up == 1 || card == 1), P[card]);
            }
            for (int i = 0; i < 6; i++) distribution[i] /= resolved;
            FROM_UP[up] = distribution;

            double[][] value = new double[22][2];
            // Pips run downward, so value[nextPips] is already filled when a hit reaches it.
            for (int pips = 21; pips >= 2; pips--) {
                for (int ace = 0; ace < 2; ace++) {
                    int total = total(pips, ace == 1);
                    double stand = stand(total, distribution);
                    double hit = 0D, doubled = 0D;
                    for (int card = 1; card <= 10; card++) {
                        int nextPips = pips + card;
                        int nextAce = ace == 1 || card == 1 ? 1 : 0;
                        // After one hit, play continues with the better of stand and hit; doubling
                        // is not offered again.
                        hit += P[card] * (nextPips > 21 ? -1D : value[nextPips][nextAce]);
                        doubled += P[card] * (nextPips > 21 ? -2D : 2D * stand(total(nextPips, nextAce == 1), distribution));
                    }
                    value[pips][ace] = total == 21 ? stand : Math.max(stand, hit);
                    // Ties favour standing, and a total of 21 always stands.
                    STRATEGY[up][pips][ace][0] = total == 21 || stand >= hit ? STAND : HIT;
                    // Doubling is chosen only when it is strictly better than both standing and
                    // hitting.
                    STRATEGY[up][pips][ace][1] = total == 21 ? STAND
                            : doubled > Math.max(stand, hit) ? DOUBLE : stand >= hit ? STAND : HIT;
                }
            }
        }
        for (int card1 = 1; card1 <= 10; card1++) {
            for (int up = 1; up <= 10; up++) {
                for (int card2 = 1; card2 <= 10; card2++) {
                    SECOND[card1][up][card2] = opening(card1, card2, up);
                    // UP averages SECOND over the player's second card; FIRST then averages UP
                    // over the upcard.
                    UP[card1][up] += P[card2] * SECOND[card1][up][card2];
                }
                FIRST[card1] += P[up] * UP[card1][up];
            }
        }
    }

    private BlackjackBias() {
    }

    /**
     * With resolved false, the candidate is the player's next card. With resolved true, it is the
     * dealer's next card. doubled doubles the stake and ends drawing.
     */
    public static double playerValue(List<Integer> player, List<Integer> dealer, boolean resolved,
                                     boolean doubled, int candidate) {
        int candidateValue = value(candidate);
        if (!resolved) {
            // Before anything is dealt, the candidate is the player's first card.
            if (player.isEmpty() || dealer.isEmpty()) return FIRST[candidateValue];
            int up = value(dealer.get(0));
            // The candidate completes the player's two-card hand.
            if (player.size() == 1) return SECOND[value(player.get(0))][up][candidateValue];
            int pips = pips(player) + candidateValue;
            boolean soft = hasAce(player) || candidateValue == 1;
            // A two-card dealer hand gives an exact dealer state; otherwise only the upcard slot
            // is used.
            int dealerIndex = dealer.size() >= 2
                    ? dealerIndex(pips(dealer), hasAce(dealer))
                    : 64 + up;
            int total = total(pips, soft);
            if (total > 21) return doubled ? -2D : -1D;
            if (doubled) return 2D * stand(total(pips, soft), distribution(dealerIndex));
            return follow(pips, soft, false, up, dealerIndex);
        }
        // The candidate becomes the dealer's upcard.
        if (dealer.isEmpty()) return player.isEmpty() ? 0D : UP[value(player.get(0))][candidateValue];
        if (dealer.size() == 1) {
            int up = value(dealer.get(0));
            boolean natural = BlackjackCards.isBlackjack(player);
            // The candidate is the hole card: a dealer natural pushes against a player natural and
            // otherwise costs the stake.
            if (BlackjackBias.natural(up, candidateValue)) return natural ? 0D : -1D;
            if (natural) return 1.5D;
            // Play then goes on with doubling allowed, against the dealer's exact two-card hand.
            return follow(pips(player), hasAce(player), true, up, dealerIndex(up + candidateValue, up == 1 || candidateValue == 1));
        }
        // The candidate is a dealer draw, capped at 31 pips, and it is scored against the player's
        // final total.
        return (doubled ? 2D : 1D) * stand(BlackjackCards.total(player),
                dealer(Math.min(pips(dealer) + candidateValue, 31), hasAce(dealer) || candidateValue == 1));
    }

    private static final int[] WON = {42, 55, 69, 84, 98, 113, 128, 146, 163, 181, 198, 220, 240, 262, 284,
            307, 332, 356, 382, 410, 436, 465, 492, 518, 544, 571, 598, 623, 647, 670, 694, 717, 739,
            760, 783, 803, 823, 842, 860, 879, 896};
    private static final int[] RETURN = {133, 165, 198, 232, 264, 301, 336, 376, 412, 454, 492, 541,
            583, 632, 678, 728, 780, 829, 885, 942, 995, 1052, 1107, 1161, 1212, 1265, 1317, 1365,
            1413, 1456, 1504, 1546, 1588, 1629, 1671, 1707, 1745, 1781, 1814, 1850, 1881};

    /** Interpolated from per-mille tables covering bias -100..100 in steps of 5. */
    public static double estimatedWins(int bias) {
        return interpolate(WON, bias);
    }

    public static double estimatedReturn(int bias) {
        return interpolate(RETURN, bias);
    }

    private static double interpolate(int[] values, int bias) {
        // Example: bias 12 gives index 22.4. WON[22]=492 and WON[23]=518 give 492 + 26 × 0.4 =
        // 502.4, which is 0.5024. At bias 100, upper stays at index 40.
        double index = (Math.max(-100, Math.min(100, bias)) + 100) / 5D;
        int lower = (int) Math.floor(index);
        int upper = Math.min(values.length - 1, lower + 1);
        return (values[lower] + (values[upper] - values[lower]) * (index - lower)) / 1000D;
    }

    public static int bestPlay(List<Integer> cards, int up, boolean peeked) {
        int pips = pips(cards);
        // A hand over 21 pips, counting each ace as one, has no decision left.
        if (pips > 21) return STAND;
        return STRATEGY[value(up)][pips][hasAce(cards) ? 1 : 0][peeked ? 1 : 0];
    }

    private static double opening(int card1, int card2, int up) {
        // Chance of a dealer natural: a ten is needed under an ace (4/13), an ace under a ten
        // (1/13).
        double tenOdds = up == 1 ? P[10] : up == 10 ? P[1] : 0D;
        double noTen = 1D - tenOdds;
        // A player natural pays 1.5 unless the dealer also has one, which pushes for 0.
        if (natural(card1, card2)) return 1.5D * noTen;
        return -tenOdds + noTen * follow(card1 + card2, card1 == 1 || card2 == 1, true, up,
                64 + up);
    }

    /**
     * Expected value of playing on from pips by STRATEGY, memoised per dealer index, upcard, pips,
     * softness and initial. NaN marks a slot not yet computed.
     */
    private static double follow(int pips, boolean soft, boolean initial, int up, int dealer) {
        int total = total(pips, soft);
        if (total > 21) return -1D;
        double[] remaining = distribution(dealer);
        if (total == 21) return stand(21, remaining);
        var dealerGroup = FOLLOW[dealer];
        if (dealerGroup == null) FOLLOW[dealer] = dealerGroup = new double[11][][][];
        var byDecisionState = dealerGroup[up];
        if (byDecisionState == null) {
            dealerGroup[up] = byDecisionState = new double[22][2][2];
            for (var bySoft : byDecisionState)
                for (var byInitial : bySoft)
                    Arrays.fill(byInitial, Double.NaN);
        }
        var bySoft = byDecisionState[pips];
        double cached = bySoft[soft ? 1 : 0][initial ? 1 : 0];
        if (!Double.isNaN(cached)) return cached;

        int decision = STRATEGY[up][pips][soft ? 1 : 0][initial ? 1 : 0];
        double value = 0D;
        if (decision == STAND) {
            value = stand(total, remaining);
        } else {
            for (int card = 1; card <= 10; card++) {
                int next = pips + card;
                boolean nextSoft = soft || card == 1;
                if (decision == DOUBLE) {
                    value += P[card] * (total(next, nextSoft) > 21 ? -2D :
                            2D * stand(total(next, nextSoft), remaining));
                } else {
                    // The recursion ends because pips grow with each card, and totals over 21
                    // return -1.
                    value += P[card] * follow(next, nextSoft, false, up, dealer);
                }
            }
        }
        bySoft[soft ? 1 : 0][initial ? 1 : 0] = value;
        return value;
    }

    private static double stand(int total, double[] dealerFinal) {
        double value = dealerFinal[5];
        for (int dealer = 17; dealer <= 21; dealer++)
            value += dealerFinal[dealer - 17] * (total > dealer || total == 21 ? 1
                    : total < dealer ? -1 : 0);
        return value;
    }

    private static double[] dealer(int pips, boolean soft) {
        // Capped so any overflowing hand lands in the 32-row memo; all such totals bust.
        pips = Math.min(pips, 31);
        var overall = DEALER[pips];
        if (overall[soft ? 1 : 0] != null) return overall[soft ? 1 : 0];
        double[] value = new double[6];
        int total = total(pips, soft);
        if (total > 21) {
            value[5] = 1D;
        } else if (total >= 17) {
            value[total - 17] = 1D;
        } else {
            for (int card = 1; card <= 10; card++)
                add(value, dealer(pips + card, soft || card == 1), P[card]);
        }
        overall[soft ? 1 : 0] = value;
        return value;
    }

    private static int dealerIndex(int pips, boolean soft) {
        // Yields 0 to 63, which stays below the 64+up range read by distribution().
        return Math.min(pips, 31) * 2 + (soft ? 1 : 0);
    }

    private static double[] distribution(int dealerIndex) {
        return dealerIndex >= 64 ? FROM_UP[dealerIndex - 64] : DEALER[dealerIndex / 2][dealerIndex % 2];
    }

    private static void add(double[] target, double[] source, double probability) {
        for (int i = 0; i < 6; i++) target[i] += probability * source[i];
    }

    private static boolean natural(int first, int second) {
        return first == 1 && second == 10 || first == 10 && second == 1;
    }

    private static int total(int pips, boolean soft) {
        // One ace counts 11 when that keeps the total at 21 or below. Soft 7 pips becomes 17,
        // while soft 15 stays 15.
        return soft && pips + 10 <= 21 ? pips + 10 : pips;
    }

    private static int value(int card) {
        // Maps an encoded card to the 1 to 10 value used as a table index.
        return BlackjackCards.isAce(card) ? 1 : BlackjackCards.pips(card);
    }

    // -1 marks a face-down card
    private static int pips(List<Integer> cards) {
        int pips = 0;
        for (int card : cards) if (card != BlackjackCards.HIDDEN) pips += BlackjackCards.pips(card);
        return pips;
    }

    private static boolean hasAce(List<Integer> cards) {
        for (int card : cards) if (card != BlackjackCards.HIDDEN && BlackjackCards.isAce(card)) return true;
        return false;
    }
}
