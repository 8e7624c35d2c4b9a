/*
 * Drives a blackjack round by building it over a rigged shoe whose first cards are chosen, then
 * ticking its clock until the round waits for the player, has a result or is over. The helpers
 * chain: deal turns one-based values into card ids and settles, and stand then stands and settles
 * again. One Log listener per test instance counts shuffles, dealt cards, opened turns and
 * timeouts, and keeps the last reaction. Because that Log is shared, its counts add up over every
 * round a single test deals.
 */
package fr.jalrano.roulette;

import static fr.jalrano.roulette.BlackjackRound.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.jalrano.roulette.BlackjackRound.Phase;
import fr.jalrano.roulette.BlackjackRound.Reaction;
import fr.jalrano.roulette.BlackjackRound.Result;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class BlackjackRoundTest {
    /**
     * Only counts events or keeps the latest reaction; the other callbacks do nothing, so
     * assertions can read totals after a round runs.
     */
    static final class Log implements BlackjackRound.Listener {
        int shuffles, cards, turns, timeouts;
        Reaction reaction;

        @Override public void shuffled(int now) { shuffles++; }
        @Override public void cardDealt(boolean dealer, int slot, int card, boolean visible, int now) { cards++; }
        @Override public void holeCardRevealed(int card, int now) {}
        @Override public void turnOpened(int deadline, int now) { turns++; }
        @Override public void turnTimedOut(int now) { timeouts++; }
        @Override public void phaseChanged(Phase phase, int now) {}
        @Override public void decided(Result result, int now) {}
        @Override public void reaction(Reaction reaction, int now) { this.reaction = reaction; }
        @Override public void cleared(int now) {}
    }

    private final Log log = new Log();

    // card values (1 = ace), dealt player, dealer up, player, dealer hole, then in draw order
    private BlackjackRound deal(int... values) {
        int[] ids = new int[values.length];
        // Ids are one below the value, so an ace (1) becomes 0 and a ten becomes 9; dealing 10, 9,
        // 7, 8 therefore puts ids 9 and 6 in the player's hand.
        for (int i = 0; i < values.length; i++) ids[i] = values[i] - 1;
        BlackjackRound round = new BlackjackRound(BlackjackShoe.rigged(new Random(1), ids), log);
        settle(round);
        return round;
    }

    private static void settle(BlackjackRound round) {
        // The 5000-tick cap keeps a round that never reaches any of these states from looping
        // forever; otherwise the loop stops at the first tick where the player may act, a result
        // exists or the round is over.
        for (int i = 0; i < 5000 && !round.canHit() && round.result() == NONE && !round.isOver(); i++) round.tick();
    }

    private Result stand(int... values) {
        BlackjackRound round = deal(values);
        assertTrue(round.stand());
        settle(round);
        return round.result();
    }

    @Test
    void dealAlternatesAndHidesTheHoleCard() {
        // The player gets the first and third values (10, 7 → ids 9, 6) and the dealer the second
        // and fourth (9, 8 → ids 8, 7), with the hole card shown as -1.
        BlackjackRound round = deal(10, 9, 7, 8);
        assertEquals(List.of(9, 6), round.player());
        assertEquals(List.of(8, 7), round.dealer());
        assertEquals(List.of(8, -1), round.dealerVisible());
        assertEquals(Phase.PLAYER_TURN, round.phase());
        assertTrue(round.canDouble());
    }

    @Test
    void bustLosesWithoutTheDealerDrawing() {
        // 10 + 7 = 17, and hitting an 8 makes 25, so the round is lost while the dealer still
        // holds only two cards.
        BlackjackRound round = deal(10, 9, 6, 7, 8);
        assertTrue(round.hit());
        settle(round);
        assertEquals(LOSE_BUST, round.result());
        assertEquals(2, round.dealer().size());
    }

    @Test
    void dealerDrawsBelowSeventeenAndStandsOnSoftSeventeen() {
        // The player stands on 18; the dealer's 12 draws 4 (16) and then 2 (18) and stops on four
        // cards, so the trailing 5 is never drawn and the hand pushes.
        BlackjackRound drawing = deal(10, 10, 8, 2, 4, 2, 5);
        drawing.stand();
        settle(drawing);
        assertEquals(18, BlackjackCards.total(drawing.dealer()));
        assertEquals(4, drawing.dealer().size());
        assertEquals(PUSH, drawing.result());
        assertEquals(Reaction.PUSH, log.reaction);
        // Ace and 6 make a soft 17, on which the dealer keeps two cards, and the player's 19 wins.
        BlackjackRound soft = deal(10, 6, 9, 1, 5);
        soft.stand();
        settle(soft);
        assertEquals(2, soft.dealer().size());
        assertEquals(WIN, soft.result());
    }

    @Test
    void doubleTakesOneCardThenTheDealerPlays() {
        // 5 + 4 = 9 doubles into a single 2 for 11 on three cards, then the dealer stands on 10 +
        // 7 = 17 and wins.
        BlackjackRound round = deal(5, 10, 4, 7, 2);
        assertTrue(round.doubleDown());
        settle(round);
        assertTrue(round.doubled());
        assertEquals(3, round.player().size());
        assertEquals(LOSE, round.result());
        // After one hit (2 + 3 + 4), the player holds three cards and doubling is refused.
        BlackjackRound hit = deal(2, 10, 3, 7, 4);
        hit.hit();
        settle(hit);
        assertFalse(hit.doubleDown());
    }

    @Test
    void naturalsSettleBeforeAnyDecision() {
        // Ace and ten against 9 and 7 pay blackjack; two naturals push; a dealer natural beats the
        // player whether the ace is the up card or the hole card. None of the four rounds opens a
        // turn.
        assertEquals(BLACKJACK, deal(1, 9, 10, 7).result());
        assertEquals(Reaction.CELEBRATE, log.reaction);
        assertEquals(PUSH_BLACKJACKS, deal(1, 1, 10, 10).result());
        assertEquals(LOSE_DEALER_BLACKJACK, deal(10, 1, 9, 10).result());
        assertEquals(LOSE_DEALER_BLACKJACK, deal(10, 10, 9, 1).result());
        assertEquals(0, log.turns);
    }

    @Test
    void twentyOneEndsTheTurnAndBeatsADealerTwentyOne() {
        // 5 + 6 hits a 10 for 21, which ends the turn by itself; the dealer's 16 draws 5 to 21,
        // and the player still wins.
        BlackjackRound round = deal(5, 10, 6, 6, 10, 5);
        round.hit();
        settle(round);
        assertEquals(21, BlackjackCards.total(round.dealer()));
        assertEquals(WIN, round.result());
        assertEquals(1, log.turns);
    }

    @Test
    void standComparesTotals() {
        // 20 against 19 wins, 18 against 19 loses, and 12 against a dealer 16 that draws a 10 (26)
        // wins by bust.
        assertEquals(WIN, stand(10, 10, 10, 9));
        assertEquals(Reaction.PAY, log.reaction);
        assertEquals(LOSE, stand(10, 10, 8, 9));
        assertEquals(Reaction.COLLECT, log.reaction);
        assertEquals(WIN_DEALER_BUST, stand(10, 10, 2, 6, 10));
    }

    @Test
    void payoutsAreCountedInHalfStakes() {
        for (Result result : Result.values()) {
            // Halves of the stake returned: a blackjack 5 (2.5 times), any win 4, any push 2, and
            // everything else 0. Every result except NONE that returns nothing counts as a loss,
            // and codes map back to their results, with 99 giving NONE.
            int halves = result == BLACKJACK ? 5 : result.name().startsWith("WIN") ? 4
                    : result.name().startsWith("PUSH") ? 2 : 0;
            assertEquals(halves, result.halves, result.name());
            assertEquals(result != NONE && halves == 0, result.isLoss());
            assertEquals(result, Result.byCode(result.code));
        }
        assertEquals(NONE, Result.byCode(99));
    }

    @Test
    void silenceStandsAtTheDeadlineAndTheRoundThenEnds() {
        BlackjackRound round = deal(10, 10, 8, 7);
        // When the turn opens, the deadline is TURN_TIMEOUT ticks ahead of the round's clock.
        assertEquals(BlackjackRound.TURN_TIMEOUT, round.deadline() - round.now());
        while (round.now() < round.deadline() - 1) round.tick();
        assertTrue(round.canHit());
        // The tick that reaches the deadline times out the turn and stands the player's 20 against
        // the dealer's 17.
        round.tick();
        assertEquals(1, log.timeouts);
        settle(round);
        assertEquals(WIN, round.result());
        while (!round.isOver()) round.tick();
        assertFalse(round.hit());
    }

    @Test
    void aLowShoeIsShuffledBeforeTheDeal() {
        // Draws until the shoe asks for a shuffle; the round's constructor shuffles it back to
        // full at once, and the first card only comes after the SHUFFLE and OPENING delays.
        BlackjackShoe shoe = new BlackjackShoe(new Random(4));
        while (!shoe.needsShuffle()) shoe.draw();
        BlackjackRound round = new BlackjackRound(shoe, log);
        assertEquals(1, log.shuffles);
        assertEquals(BlackjackShoe.DECKS * 52, shoe.remaining());
        while (log.cards == 0) round.tick();
        assertEquals(BlackjackRound.SHUFFLE + BlackjackRound.OPENING, round.now());
    }

    @Test
    void skillMovesTheWinRateToItsEstimate() {
        // Each skill level must give a win rate within 0.05 of its estimate.
        for (int skill : new int[] {-100, 0, 100}) {
            assertEquals(BlackjackBias.estimatedWins(skill), winRate(skill), 0.05, "skill " + skill);
        }
    }

    /**
     * Plays 500 rounds from one shoe seeded with 11, always taking BlackjackBias.bestPlay, which
     * is told that doubling is possible only while the player has two cards; the shoe is reused
     * across rounds, so its reshuffles are part of the sample.
     */
    private double winRate(int skill) {
        BlackjackShoe shoe = new BlackjackShoe(new Random(11));
        int wins = 0, rounds = 500;
        for (int n = 0; n < rounds; n++) {
            BlackjackRound round = new BlackjackRound(shoe, log, skill);
            settle(round);
            while (round.canHit()) {
                int play = BlackjackBias.bestPlay(round.player(), round.dealer().get(0), round.player().size() == 2);
                if (play == BlackjackBias.HIT) round.hit();
                else if (play == BlackjackBias.DOUBLE) round.doubleDown();
                else round.stand();
                settle(round);
            }
            if (round.result().isWin()) wins++;
        }
        return (double) wins / rounds;
    }
}
