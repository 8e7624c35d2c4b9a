package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One blackjack hand, as pure logic.
 *
 * <p>Timed steps are scheduled with {@code at} and {@code after} and run as {@link #tick()}
 * advances the round, one tick per call.</p>
 */
public final class BlackjackRound {

    /**
     * DEALING leads to PLAYER_TURN, or straight to DEALER_TURN on a natural. PLAYER_TURN and
     * PLAYER_DRAW alternate until a stand, double, 21 or bust, followed by DEALER_TURN, RESULT,
     * CLEARING and DONE. abort jumps to DONE from any phase.
     */
    public enum Phase { DEALING, PLAYER_TURN, PLAYER_DRAW, DEALER_TURN, RESULT, CLEARING, DONE }

    /** Round outcome with a stable code and its payout. */
    public enum Result {
        /**
         * A stake of 10 returns 10 * 5 / 2 = 25 for BLACKJACK, 20 for a WIN, 10 for a PUSH and
         * nothing for a loss.
         */
        NONE(0, 0), WIN(1, 4), WIN_DEALER_BUST(2, 4), BLACKJACK(3, 5), LOSE(4, 0),
        LOSE_BUST(5, 0), LOSE_DEALER_BLACKJACK(6, 0), PUSH(7, 2), PUSH_BLACKJACKS(8, 2);

        public final int code;
        /** Half-bets returned: 5 = 3:2, 4 = 1:1, 2 = stake back, 0 = lost. */
        public final int halves;

        Result(int code, int halves) { this.code = code; this.halves = halves; }

        /** More than the stake is returned. */
        public boolean isWin() { return halves > 2; }
        public boolean isPush() { return halves == 2; }
        /**
         * NONE also has halves 0, so it is excluded here and counts as neither win, push nor loss.
         */
        public boolean isLoss() { return this != NONE && halves == 0; }

        public static Result byCode(int code) {
            // Unknown codes map to NONE rather than throwing.
            for (Result result : values()) if (result.code == code) return result;
            return NONE;
        }
    }

    /** The dealer's reaction to the outcome. */
    public enum Reaction { PAY, COLLECT, PUSH, CELEBRATE }

    public static final int DEAL_ACTION = 22;
    public static final int RELEASE = 14;
    public static final int FLIGHT = 9;
    public static final int LANDING = 23;
    public static final int FLIP = 16;
    public static final int PEEK = 28;
    public static final int OPENING = 14;
    public static final int SHUFFLE = 36;
    /** Decision window before an automatic stand, in ticks (30 s). */
    public static final int TURN_TIMEOUT = 600;
    /** Withdrawal of the cards once the round is over. */
    public static final int CLEAR = 18;
    public static final int END_HOLD = 14;
    public static final int REACTION = 34;

    /** Ticks the result is held for each reaction before the cards are cleared. */
    public static int resultHold(Reaction reaction) {
        return switch (reaction) {
            case PAY -> 36;
            case COLLECT -> 34;
            case PUSH -> 32;
            case CELEBRATE -> 34;
        };
    }

    /** Events emitted during the round. */
    public interface Listener {
        default void shuffled(int now) {}
        /** Card {@code card} (-1 = face down) at {@code slot} of {@code dealer/player}'s hand. */
        void cardDealt(boolean dealer, int slot, int card, boolean visible, int now);
        /** The hole card turns over. */
        void holeCardRevealed(int card, int now);
        /** Dealer checking for blackjack under an ace/10 up card. */
        default void dealerPeek(boolean blackjack, int now) {}
        /** The player turn opens: auto-stand at {@code deadline}. */
        void turnOpened(int deadline, int now);
        /** The 30 s elapsed without a decision: automatic stand. */
        default void turnTimedOut(int now) {}
        void phaseChanged(Phase phase, int now);
        void decided(Result result, int now);
        /** The dealer's reaction to the outcome. */
        void reaction(Reaction reaction, int now);
        /** The cards are withdrawn from both hands. */
        void cleared(int now);
    }

    /**
     * order is the scheduling sequence, used to break ties between steps due on the same tick.
     */
    private record Step(int at, int order, Runnable run) {}

    private final BlackjackShoe shoe;
    private final Listener listener;
    private final int bias;
    private final List<Integer> player = new ArrayList<>();
    private final List<Integer> dealer = new ArrayList<>();
    private final List<Step> steps = new ArrayList<>();
    private int sequence;

    private int now;
    /** Closing tick of the decision window (valid during PLAYER_TURN). */
    private int deadline;
    private Phase phase = Phase.DEALING;
    private Result result = Result.NONE;
    private boolean holeRevealed;
    private boolean doubled;
    private boolean playerBust;

    public BlackjackRound(BlackjackShoe shoe, Listener listener) {
        this(shoe, listener, 0);
    }

    /** A skill above 0 tilts the draws toward the player, below 0 toward the dealer (clamped to ±100). */
    public BlackjackRound(BlackjackShoe shoe, Listener listener, int skill) {
        this.shoe = shoe;
        this.listener = listener;
        // A skill of 250 behaves as 100.
        this.bias = Math.max(-100, Math.min(100, skill));

        // Shuffle first if the shoe needs it; the deal waits for it.
        int start = 0;
        if (shoe.needsShuffle()) {
            shoe.shuffle();
            listener.shuffled(0);
            start = SHUFFLE;
        }
        start += OPENING; // the cards take their place
        // Alternate deal: player, dealer up card, player, dealer hole card (face down).
        at(start, () -> deal(false, true));
        at(start + DEAL_ACTION, () -> deal(true, true));
        at(start + 2 * DEAL_ACTION, () -> deal(false, true));
        at(start + 3 * DEAL_ACTION, () -> deal(true, false));

        at(start + 3 * DEAL_ACTION + LANDING + 4, this::checkNaturals);
    }

    public Phase phase() { return phase; }
    public Result result() { return result; }
    public int now() { return now; }
    /** Closing tick of the decision window. */
    public int deadline() { return deadline; }
    public boolean doubled() { return doubled; }
    public boolean holeRevealed() { return holeRevealed; }
    public boolean isOver() { return phase == Phase.DONE; }

    public List<Integer> player() { return Collections.unmodifiableList(player); }
    public List<Integer> dealer() { return Collections.unmodifiableList(dealer); }
    /** Dealer hand as rendered: hole card masked until reveal. */
    public List<Integer> dealerVisible() {
        var out = new ArrayList<>(dealer);
        // Only index 1, the hole card, is masked; the up card and any later dealer cards stay
        // visible.
        if (!holeRevealed && out.size() >= 2) out.set(1, BlackjackCards.HIDDEN);
        return out;
    }

    public int playerTotal() { return BlackjackCards.total(player); }
    public int dealerVisibleTotal() { return BlackjackCards.total(dealerVisible()); }

    public boolean canHit() { return phase == Phase.PLAYER_TURN; }
    public boolean canStand() { return phase == Phase.PLAYER_TURN; }
    /**
     * Only on the first two cards, and only once per round.
     */
    public boolean canDouble() { return phase == Phase.PLAYER_TURN && player.size() == 2 && !doubled; }

    /** Takes a card; a bust ends the hand. True if the action counts. */
    public boolean hit() {
        if (!canHit()) return false;
        drawForPlayer();
        return true;
    }

    /** Lets the dealer play. */
    public boolean stand() {
        if (!canStand()) return false;
        dealerTurn();
        return true;
    }

    /** Doubles the hand: one more card, then the dealer plays. */
    public boolean doubleDown() {
        if (!canDouble()) return false;
        // This is set before the draw so the biased draw sees the double. The follow-up then sends
        // the hand to the dealer instead of reopening the turn.
        doubled = true;
        drawForPlayer();
        return true;
    }

    /** Cancels the round without resolving it: no result, no reaction. */
    public void abort() {
        // Pending steps are dropped and no phaseChanged is sent; tick does nothing from here on.
        steps.clear();
        phase = Phase.DONE;
    }

    public void tick() {
        if (phase == Phase.DONE) return;
        // now advances before anything runs, so a step scheduled at tick 14 runs on the 14th call.
        now++;
        // The timeout is checked before due steps, so an automatic stand on the deadline tick
        // schedules the dealer from this same tick.
        if (phase == Phase.PLAYER_TURN && now >= deadline) {
            listener.turnTimedOut(now);
            stand();
        }
        // The due step is picked again after each run because a step may schedule others; they run
        // in tick order, then scheduling order. DONE stops the loop and leaves later steps unrun.
        for (Step due; (due = nextDue()) != null; ) {
            steps.remove(due);
            due.run().run();
            if (phase == Phase.DONE) return;
        }
    }

    /** The earliest due step, ties broken by scheduling order. */
    private Step nextDue() {
        Step chosen = null;
        for (Step step : steps)
            if (step.at() <= now
                    && (chosen == null || step.at() < chosen.at()
                        || (step.at() == chosen.at() && step.order() < chosen.order())))
                chosen = step;
        return chosen;
    }

    private void at(int whenTime, Runnable action) {
        steps.add(new Step(whenTime, sequence++, action));
    }

    private void after(int ticks, Runnable action) {
        at(now + ticks, action);
    }

    private void setPhase(Phase next) {
        this.phase = next;
        listener.phaseChanged(next, now);
    }

    private void deal(boolean toDealer, boolean visible) {
        // With no bias the shoe draws plainly. Otherwise candidates are scored by their gain for
        // the player, negated for a negative bias so the tilt favours the dealer, with |bias| as
        // the strength.
        int card = bias == 0 ? shoe.draw()
                : shoe.drawFavouring(Math.abs(bias), candidate -> {
                    double gain = BlackjackBias.playerValue(player, dealer, toDealer, doubled, candidate);
                    return bias > 0 ? gain : -gain;
                });
        var hand = toDealer ? dealer : player;
        hand.add(card);
        // A face-down card is stored with its real value but reported as HIDDEN.
        listener.cardDealt(toDealer, hand.size() - 1, visible ? card : BlackjackCards.HIDDEN, visible, now);
    }

    private void checkNaturals() {
        // Both naturals are read once here, and the peek step uses these values. They hold because
        // no card is dealt during the peek.
        boolean playerBlackjack = BlackjackCards.isBlackjack(player);
        boolean dealerBlackjack = BlackjackCards.isBlackjack(dealer);
        int upCard = dealer.get(0);

        // Dealer peeks for blackjack under an ace or a ten-value up card.
        if (BlackjackCards.isAce(upCard) || BlackjackCards.isTenValue(upCard)) {
            listener.dealerPeek(dealerBlackjack, now);
            // The phase stays DEALING for the PEEK ticks, so no action is accepted until the turn
            // opens.
            after(PEEK, () -> {
                if (dealerBlackjack || playerBlackjack) revealThenResolve();
                else openTurn();
            });
        } else if (playerBlackjack) {
            // Player blackjack against an up card that cannot make one: resolve at once.
            revealThenResolve();
        } else {
            openTurn();
        }
    }

    private void openTurn() {
        setPhase(Phase.PLAYER_TURN);
        // A turn opened at tick 200 auto-stands at tick 800.
        deadline = now + TURN_TIMEOUT;
        listener.turnOpened(deadline, now);
    }

    private void drawForPlayer() {
        // PLAYER_DRAW blocks hit, stand and double for the 27 ticks until the new card is judged.
        setPhase(Phase.PLAYER_DRAW);
        deal(false, true);
        after(27, () -> {
            int total = playerTotal();
            if (total > 21) {
                playerBust = true;
                revealThenResolve();
            } else if (total == 21 || doubled) {
                dealerTurn();            // 21 leaves no decision to make; a double closes the turn
            } else {
                openTurn();
            }
        });
    }

    private void reveal() {
        // Several paths lead here; the listener hears of the hole card only once.
        if (holeRevealed) return;
        holeRevealed = true;
        listener.holeCardRevealed(dealer.get(1), now);
    }

    private void revealThenResolve() {
        setPhase(Phase.DEALER_TURN);
        reveal();
        // The dealer's draws are skipped: after a player bust or a natural the dealer's hand is
        // not played out.
        after(24, this::resolve);
    }

    private void dealerTurn() {
        setPhase(Phase.DEALER_TURN);
        reveal();
        after(24, this::dealerPlay);
    }

    private void dealerPlay() {
        // The dealer draws below 17 and stands on any total of 17 or more, one card every 29
        // ticks.
        if (BlackjackCards.total(dealer) < 17) {
            deal(true, true);
            after(29, this::dealerPlay);
        } else {
            resolve();
        }
    }

    private void resolve() {
        boolean playerBlackjack = BlackjackCards.isBlackjack(player);
        boolean dealerBlackjack = BlackjackCards.isBlackjack(dealer);
        int playerValue = BlackjackCards.total(player);
        int dealerValue = BlackjackCards.total(dealer);

        // A player bust is checked first, so it loses even if the dealer would bust too. Naturals
        // come before totals.
        if (playerBust) result = Result.LOSE_BUST;
        else if (playerBlackjack && dealerBlackjack) result = Result.PUSH_BLACKJACKS;
        else if (dealerBlackjack) result = Result.LOSE_DEALER_BLACKJACK;
        else if (playerBlackjack) result = Result.BLACKJACK;
        else if (dealerValue > 21) result = Result.WIN_DEALER_BUST;
        else if (playerValue > dealerValue || (playerValue == 21 && dealerValue == 21)) result = Result.WIN;
        else if (playerValue < dealerValue) result = Result.LOSE;
        else result = Result.PUSH;

        // Only BLACKJACK celebrates; WIN_DEALER_BUST pays, and PUSH_BLACKJACKS pushes like a plain
        // push.
        Reaction reaction = result == Result.BLACKJACK ? Reaction.CELEBRATE
                : result.isWin() ? Reaction.PAY
                : result.isPush() ? Reaction.PUSH
                : Reaction.COLLECT;

        setPhase(Phase.RESULT);
        listener.decided(result, now);
        listener.reaction(reaction, now);
        // With PAY the cards clear 36 ticks after the result and the round ends 18 ticks later, at
        // result + 54.
        after(resultHold(reaction), () -> {
            // After the result hold, clear the cards, then finish the round.
            setPhase(Phase.CLEARING);
            listener.cleared(now);
            after(CLEAR, () -> setPhase(Phase.DONE));
        });
    }
}
