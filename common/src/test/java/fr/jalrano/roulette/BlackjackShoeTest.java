/*
 * Checks a multi-deck shoe of card ids 0 to DECK - 1: every id appears once per deck, the shuffle
 * order is fixed by the Random seed, a low shoe asks for a shuffle, an empty one rebuilds itself,
 * rigged cards come out first, and a favoured draw can pick the better of the top two cards. Also
 * checks BlackjackCards totals and natural detection on id lists.
 */
package fr.jalrano.roulette;

import static fr.jalrano.roulette.BlackjackShoe.DECKS;
import static fr.jalrano.roulette.BlackjackShoe.RESHUFFLE_BELOW;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class BlackjackShoeTest {
    /**
     * Takes one deck's worth of cards, so that two seeds can be compared by their shuffle order.
     */
    private static List<Integer> firstCards(long seed) {
        BlackjackShoe shoe = new BlackjackShoe(new Random(seed));
        List<Integer> cards = new ArrayList<>();
        for (int i = 0; i < 52; i++) cards.add(shoe.draw());
        return cards;
    }

    @Test
    void shoeHoldsEachCardOncePerDeck() {
        BlackjackShoe shoe = new BlackjackShoe(new Random(3));
        assertEquals(DECKS * BlackjackCards.DECK, shoe.remaining());
        int[] counts = new int[BlackjackCards.DECK];
        while (shoe.remaining() > 0) counts[shoe.draw()]++;
        // Each id must appear exactly DECKS times once the whole shoe is drawn.
        for (int count : counts) assertEquals(DECKS, count);
    }

    @Test
    void shuffleOrderIsFixedBySeed() {
        assertEquals(firstCards(5), firstCards(5));
        assertNotEquals(firstCards(5), firstCards(6));
    }

    @Test
    void lowShoeAsksForAShuffleAndAnEmptyOneRebuildsItself() {
        BlackjackShoe shoe = new BlackjackShoe(new Random(8));
        while (shoe.remaining() > RESHUFFLE_BELOW) shoe.draw();
        assertFalse(shoe.needsShuffle());
        // The loop stops with exactly RESHUFFLE_BELOW cards left, which is still enough; one more
        // draw drops below that threshold and raises the flag.
        shoe.draw();
        assertTrue(shoe.needsShuffle());
        while (shoe.remaining() > 0) shoe.draw();
        // Drawing from an empty shoe refills it to a full DECKS * DECK cards and then takes one.
        shoe.draw();
        assertEquals(DECKS * BlackjackCards.DECK - 1, shoe.remaining());
    }

    @Test
    void riggedCardsComeFirst() {
        BlackjackShoe shoe = BlackjackShoe.rigged(new Random(2), 5, 17, 0);
        assertEquals(List.of(5, 17, 0), List.of(shoe.draw(), shoe.draw(), shoe.draw()));
        // The rigged ids are served ahead of a full shoe, so after three draws none of the regular
        // cards is used up.
        assertEquals(DECKS * BlackjackCards.DECK, shoe.remaining());
    }

    @Test
    void favouringTakesTheBetterOfTheTopTwoOnlyWhenItsChanceHits() {
        for (long seed = 0; seed < 30; seed++) {
            BlackjackShoe plain = new BlackjackShoe(new Random(seed));
            int top = plain.draw(), next = plain.draw();
            // With chance 100 and each card scored by its own id, the favoured draw returns the
            // larger of the first two ids; with chance 0 it returns the top card, as a plain draw
            // would.
            assertEquals(Math.max(top, next), new BlackjackShoe(new Random(seed)).drawFavouring(100, card -> card));
            assertEquals(top, new BlackjackShoe(new Random(seed)).drawFavouring(0, card -> card));
        }
    }

    @Test
    void acesCountElevenWhileTheHandFits() {
        // Ace with id 12 totals 21; ids 0 and 13 both score as aces, so one counts 11 and the
        // other 1, for 12.
        assertEquals(21, BlackjackCards.total(List.of(0, 12)));
        assertEquals(12, BlackjackCards.total(List.of(0, 13)));
        // Two aces and id 8 make 11 + 1 + 9 = 21, and a hidden card adds nothing to the 10 beside
        // it.
        assertEquals(21, BlackjackCards.total(List.of(0, 0, 8)));
        assertEquals(10, BlackjackCards.total(List.of(9, BlackjackCards.HIDDEN)));
        assertTrue(BlackjackCards.isBlackjack(List.of(0, 12)));
        // A three-card 21 is not a natural.
        assertFalse(BlackjackCards.isBlackjack(List.of(0, 4, 4)));
    }
}
