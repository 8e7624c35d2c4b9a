package fr.jalrano.roulette;

import java.util.List;

/**
 * Card values for Blackjack: a 52-card deck encoded {@code 0..51}
 * (rank {@code value % 13}, suit {@code value / 13}), plus the hand arithmetic.
 * Aces count 11 while that keeps the hand at or under 21 ("soft"); all
 * ten-valued cards count 10.
 */
public final class BlackjackCards {
    /** A face-down card whose value is not known; skipped in totals. */
    public static final int HIDDEN = -1;
    public static final int DECK = 52;

    private BlackjackCards() {
    }

    public static int rank(int card) {
        return card % 13; // 0 = Ace ... 12 = King
    }

    public static int suit(int card) {
        return card / 13;
    }

    public static boolean isRed(int card) {
        return suit(card) == 1 || suit(card) == 2;
    }

    /** Card points before the soft-ace adjustment: A = 1, J/Q/K = 10. */
    public static int pips(int card) {
        // Ranks 9 to 12 all cap at 10, so 10, J, Q and K score alike.
        return Math.min(rank(card) + 1, 10);
    }

    public static boolean isTenValue(int card) {
        return rank(card) >= 9;
    }

    public static boolean isAce(int card) {
        return rank(card) == 0;
    }

    /** Short rank label for the front of the cards: "A", "2".."10", "J", "Q", "K". */
    public static String rankName(int card) {
        int rank = rank(card);
        // Rank 11 gives "JQK".substring(1, 2), which is "Q".
        return rank == 0 ? "A" : rank < 10 ? Integer.toString(rank + 1) : "JQK".substring(rank - 10, rank - 9);
    }

    /** Best blackjack total of the cards; soft aces count 11 when that fits. */
    public static int total(List<Integer> cards) {
        int total = 0;
        int aces = 0;
        for (int card : cards) {
            if (card == HIDDEN) {
                continue;
            }
            total += pips(card);
            if (isAce(card)) {
                aces++;
            }
        }
        // Only one ace can ever count 11, since two would add 22; this is why one +10 is enough.
        if (aces > 0 && total + 10 <= 21) {
            total += 10;
        }
        return total;
    }

    /** True when an ace currently counts 11 (the total still fits). */
    public static boolean isSoft(List<Integer> cards) {
        int total = 0;
        boolean ace = false;
        for (int card : cards) {
            if (card == HIDDEN) {
                continue;
            }
            total += pips(card);
            ace |= isAce(card);
        }
        // This must stay in step with the soft-ace test in total(), or isSoft and total will
        // disagree.
        return ace && total + 10 <= 21;
    }

    /** A natural: exactly two known cards totalling 21. */
    public static boolean isBlackjack(List<Integer> cards) {
        // HIDDEN is checked here because total() skips it, so a face-down card plus two others
        // could still reach 21.
        return cards.size() == 2 && cards.get(0) != HIDDEN && cards.get(1) != HIDDEN
                && total(cards) == 21;
    }
}
