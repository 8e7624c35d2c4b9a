package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A blackjack round as the table shows it: the round's {@link BlackjackRound.Listener} events,
 * recorded as the cards dealt and the dealer's timed gestures.
 *
 * <p>Every timed event is an offset from one shared {@code start} in game ticks. The state
 * encodes to plain longs and decodes back from them.
 */
public final class BlackjackTableState implements BlackjackRound.Listener {
    /** Frame version, leading the encoded list. */
    private static final int FORMAT = 1;

    /**
     * Seventeen header fields plus one padding slot, indices 0..17.
     */
    private static final int HEADER = 18;
    /**
     * Eight fields per card, in the order encode writes them.
     */
    private static final int PER_CARD = 8;

    // - Round ---------------------------------------------------------------------------------

    /** Game tick every timed event is an offset from. */
    public long start;

    /** The table spot the round is dealt at. */
    public int spot = 2;

    /** One entry per card drawn, in deal order. */
    public final List<BlackjackCardMotion.Card> cards = new ArrayList<>();

    /** Where the round is now. */
    public BlackjackRound.Phase phase = BlackjackRound.Phase.DONE;

    /** Game tick the phase was entered. */
    public long phaseAt;

    /** How the bet was decided. */
    public BlackjackRound.Result result = BlackjackRound.Result.NONE;

    /** Game tick the result was decided; {@code -1} while it isn't. */
    public long resultAt = -1L;

    /** Game tick the player's turn ends on its own; {@code -1} outside the turn. */
    public long deadline = -1L;

    /** Game tick the hands are gathered; {@code -1} before the call. */
    public long clearAt = -1L;

    /** The dealer's current timed gesture; {@link DealerPlayAnimation.Kind#NONE} between them. */
    public DealerPlayAnimation.Kind gesture = DealerPlayAnimation.Kind.NONE;

    /** Game tick the current gesture began. */
    public long gestureAt;

    /** Whether the current deal's card is headed to the dealer's slot. */
    public boolean gestureToDealer;

    /** Which card the current deal brings, in its hand. */
    public int gestureIndex;

    /** Game tick the smooth turn-to-watch started; {@code -1} before it. */
    public long watchFrom = -1L;

    /** Game tick the turn-back started; {@code -1} while still watching. */
    public long watchTo = -1L;

    /** Whether the hand was doubled down. */
    public boolean doubled;

    // - Building it up ------------------------------------------------------------------------

    public BlackjackTableState() {}

    /**
     * All later event delays are added to start.
     */
    public BlackjackTableState(long at, int spot) {
        start = at;
        this.spot = spot;
    }

    public boolean isActive() {
        return phase != BlackjackRound.Phase.DONE;
    }

    @Override
    public void shuffled(int delayTicks) {
        gesture = DealerPlayAnimation.Kind.SHUFFLE;
        gestureAt = start + delayTicks;
    }

    @Override
    public void cardDealt(boolean toDealer, int index, int value, boolean faceUp, int delayTicks) {
        BlackjackCardMotion.Card card = new BlackjackCardMotion.Card();
        card.toDealer = toDealer;
        card.index = index;
        card.value = value;
        card.faceUp = faceUp;
        card.dealtAt = start + delayTicks;
        card.spot = spot;
        cards.add(card);
        gesture = DealerPlayAnimation.Kind.DEAL;
        gestureAt = start + delayTicks;
        gestureToDealer = toDealer;
        gestureIndex = index;
    }

    @Override
    public void holeCardRevealed(int value, int delayTicks) {
        // The hole card is the dealer's second card.
        BlackjackCardMotion.Card hole = dealerCard(1);
        if (hole != null) {
            hole.value = value;
            hole.flipAt = start + delayTicks;
        }
        gesture = DealerPlayAnimation.Kind.FLIP;
        gestureAt = start + delayTicks;
    }

    @Override
    public void dealerPeek(boolean blackjack, int delayTicks) {
        BlackjackCardMotion.Card hole = dealerCard(1);
        if (hole != null) {
            hole.peekAt = start + delayTicks;
        }
        gesture = DealerPlayAnimation.Kind.PEEK;
        gestureAt = start + delayTicks;
    }

    @Override
    public void turnOpened(int expiresInTicks, int delayTicks) {
        // Counted from the round start, not from this event's delay.
        deadline = start + expiresInTicks;
        // Only the first opening sets the watch start, so a later opening doesn't restart the turn
        // toward the player.
        if (watchFrom < 0) {
            watchFrom = start + delayTicks;
        }
        // A reopened turn cancels any pending turn back.
        watchTo = -1L;
    }

    @Override
    public void phaseChanged(BlackjackRound.Phase next, int delayTicks) {
        phase = next;
        phaseAt = start + delayTicks;
        // A deadline only exists during the player's turn.
        if (next != BlackjackRound.Phase.PLAYER_TURN) {
            deadline = -1L;
        }
        // The turn back starts once, and only if a watch began and no turn back is already set.
        if ((next == BlackjackRound.Phase.DEALER_TURN || next == BlackjackRound.Phase.RESULT)
                && watchFrom >= 0 && watchTo < 0) {
            watchTo = start + delayTicks;
        }
    }

    @Override
    public void decided(BlackjackRound.Result result, int delayTicks) {
        this.result = result;
        resultAt = start + delayTicks;
    }

    @Override
    public void reaction(BlackjackRound.Reaction r, int delayTicks) {
        // Exhaustive switch; a new Reaction constant won't compile until it is mapped here.
        gesture = switch (r) {
            case PAY -> DealerPlayAnimation.Kind.PAY;
            case COLLECT -> DealerPlayAnimation.Kind.COLLECT;
            case PUSH -> DealerPlayAnimation.Kind.PUSH;
            case CELEBRATE -> DealerPlayAnimation.Kind.CELEBRATE;
        };
        gestureAt = start + delayTicks;
    }

    @Override
    public void cleared(int delayTicks) {
        clearAt = start + delayTicks;
        for (BlackjackCardMotion.Card card : cards) {
            // Every card leaves at the same tick.
            card.clearAt = clearAt;
        }
        gesture = DealerPlayAnimation.Kind.CLEAR;
        gestureAt = clearAt;
    }

    /** The dealer's card in {@code index}, or null. */
    public BlackjackCardMotion.Card dealerCard(int index) {
        // Returns the first match; later duplicates of the same index are ignored.
        for (BlackjackCardMotion.Card card : cards) {
            if (card.toDealer && card.index == index) {
                return card;
            }
        }
        return null;
    }

    /** The dealer's body input at world {@code time}. */
    public void dealerInput(double time, DealerPlayAnimation.Input input) {
        // Cleared first, so fields a gesture doesn't set keep no earlier values.
        input.clear();
        double since = time - gestureAt;
        // A gesture plays only from its start tick up to its duration; outside that, the dealer
        // gets no gesture.
        if (gesture != DealerPlayAnimation.Kind.NONE && since >= 0
                && since < DealerPlayAnimation.duration(gesture)) {
            input.kind = gesture;
            input.time = (float) since;
            if (gesture == DealerPlayAnimation.Kind.DEAL) {
                BlackjackLayout.Slot slot =
                        BlackjackLayout.slot(gestureToDealer, spot, gestureIndex);
                input.bearing = (float) BlackjackLayout.bearing(slot.x(), slot.z());
            } else if (gesture == DealerPlayAnimation.Kind.PAY
                    || gesture == DealerPlayAnimation.Kind.COLLECT
                    || gesture == DealerPlayAnimation.Kind.PUSH) {
                double[] spot = BlackjackLayout.spotCenter(this.spot);
                input.bearing = (float) BlackjackLayout.bearing(spot[0], spot[1]);
            }
        }
        if (watchFrom >= 0) {
            // The turn to watch and the turn back each take ten ticks.
            double level = smooth((time - watchFrom) / 10.0);
            if (watchTo >= 0) {
                level *= 1.0 - smooth((time - watchTo) / 10.0);
            }
            input.watch = (float) level;
            double[] spot = BlackjackLayout.spotCenter(this.spot);
            input.watchBearing = (float) BlackjackLayout.bearing(spot[0], spot[1]);
            input.watchTime = (float) (time - watchFrom);
        }
    }

    private static double smooth(double s) {
        // Clamped to 0..1 so the curve holds flat outside the ten ticks.
        double t = s < 0 ? 0 : Math.min(s, 1.0);
        return t * t * (3 - 2 * t);
    }

    // - Wire ----------------------------------------------------------------------------------

    public List<Long> encode() {
        // Field order must match the indices read in decode.
        List<Long> out = new ArrayList<>();
        out.add((long) FORMAT);
        out.add(start);
        out.add((long) spot);
        out.add((long) phase.ordinal());
        out.add(phaseAt);
        out.add((long) result.code);
        out.add(resultAt);
        out.add(deadline);
        out.add(clearAt);
        out.add((long) gesture.ordinal());
        out.add(gestureAt);
        out.add(gestureToDealer ? 1L : 0L);
        out.add((long) gestureIndex);
        out.add(watchFrom);
        out.add(watchTo);
        out.add(doubled ? 1L : 0L);
        out.add((long) cards.size());
        // Padding slot at index 17; decode does not read it.
        out.add(0L);
        for (BlackjackCardMotion.Card card : cards) {
            out.add(card.toDealer ? 1L : 0L);
            out.add((long) card.index);
            out.add((long) card.value);
            out.add(card.faceUp ? 1L : 0L);
            out.add(card.dealtAt);
            out.add(card.flipAt);
            out.add(card.peekAt);
            out.add(card.clearAt);
        }
        return out;
    }

    /** Back from the frame, or null when it isn't playable. */
    public static BlackjackTableState decode(List<Long> raw) {
        // The list is rejected if it is shorter than the header or leads with another format
        // number.
        if (raw == null || raw.size() < HEADER || raw.get(0) != FORMAT) {
            return null;
        }
        // Count is capped at 64, and the size is checked before any card slot is read.
        int count = (int) raw.get(16).longValue();
        if (count < 0 || count > 64 || raw.size() < HEADER + count * PER_CARD) {
            return null;
        }
        BlackjackTableState table = new BlackjackTableState();
        table.start = raw.get(1);
        // Spot is clamped to 0..4.
        table.spot = (int) Math.max(0, Math.min(4, raw.get(2)));
        BlackjackRound.Phase[] phases = BlackjackRound.Phase.values();
        // Out-of-range phase ordinals clamp to the first or last phase instead of throwing.
        table.phase = phases[(int) Math.max(0, Math.min(phases.length - 1, raw.get(3)))];
        table.phaseAt = raw.get(4);
        table.result = BlackjackRound.Result.byCode((int) raw.get(5).longValue());
        table.resultAt = raw.get(6);
        table.deadline = raw.get(7);
        table.clearAt = raw.get(8);
        table.gesture = DealerPlayAnimation.Kind.byOrdinal((int) raw.get(9).longValue());
        table.gestureAt = raw.get(10);
        table.gestureToDealer = raw.get(11) != 0;
        table.gestureIndex = (int) raw.get(12).longValue();
        table.watchFrom = raw.get(13);
        table.watchTo = raw.get(14);
        table.doubled = raw.get(15) != 0;
        for (int i = 0; i < count; i++) {
            int b = HEADER + i * PER_CARD;
            BlackjackCardMotion.Card card = new BlackjackCardMotion.Card();
            card.toDealer = raw.get(b) != 0;
            card.index = (int) raw.get(b + 1).longValue();
            card.value = (int) raw.get(b + 2).longValue();
            card.faceUp = raw.get(b + 3) != 0;
            card.dealtAt = raw.get(b + 4);
            card.flipAt = raw.get(b + 5);
            card.peekAt = raw.get(b + 6);
            card.clearAt = raw.get(b + 7);
            // The spot is not encoded per card; each card takes the table's.
            card.spot = table.spot;
            table.cards.add(card);
        }
        return table;
    }
}
