package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.IntToDoubleFunction;

/**
 * The dealer's shoe: several 52-card decks shuffled together and dealt from one run.
 */
public final class BlackjackShoe {
    public static final int DECKS = 6;
    /** The shoe wants a rebuild once fewer than this many cards remain. */
    public static final int RESHUFFLE_BELOW = 60;

    private final Random random;
    private final List<Integer> cards = new ArrayList<>();
    /** Scripted draws served before any shoe card. */
    private final List<Integer> rigged = new ArrayList<>();

    public BlackjackShoe(Random random) {
        this.random = random;
        shuffle();
    }

    /**
     * A deterministic shoe: the {@code order} cards are drawn first, in sequence, then the shuffled
     * shoe continues.
     */
    public static BlackjackShoe rigged(Random random, int... order) {
        BlackjackShoe shoe = new BlackjackShoe(random);
        // Scripted ids are added on top of a full shoe, so the same card can turn up again later
        // from the shuffled cards.
        for (int id : order) shoe.rigged.add(id);
        return shoe;
    }

    /** Builds DECKS full decks and shuffles them (Fisher-Yates). */
    public void shuffle() {
        cards.clear();
        for (int deck = 0; deck < DECKS; deck++)
            for (int id = 0; id < BlackjackCards.DECK; id++) cards.add(id);
        for (int i = cards.size() - 1; i > 0; i--) {
            // j covers 0..i inclusive, so a card may stay in place; leaving i out would bias the
            // shuffle.
            int j = random.nextInt(i + 1);
            int carried = cards.get(i);
            cards.set(i, cards.get(j));
            cards.set(j, carried);
        }
    }

    public boolean needsShuffle() { return cards.size() < RESHUFFLE_BELOW; }

    public int remaining() { return cards.size(); }

    /** Draws the next card id, reshuffling on demand when the shoe runs dry. */
    public int draw() {
        // Rigged cards come first.
        if (!rigged.isEmpty()) return rigged.removeFirst();
        // Only an empty shoe is rebuilt here; the RESHUFFLE_BELOW threshold is left to callers
        // through needsShuffle.
        if (cards.isEmpty()) shuffle();
        return cards.removeLast();
    }

    /**
     * A draw nudged by {@code score}: with {@code chance}% probability it takes the higher scoring
     * of the top two cards, otherwise the top card. Rigged scripts and a nearly empty shoe use the
     * plain draw.
     */
    public int drawFavouring(int chance, IntToDoubleFunction score) {
        // The chance roll uses the Random only when no script is pending and two cards remain. A
        // chance of 0 never favours; 100 or more always does.
        if (!rigged.isEmpty() || cards.size() < 2 || random.nextInt(100) >= chance)
            return draw();
        int top = cards.get(cards.size() - 1);
        int next = cards.get(cards.size() - 2);
        // Strict comparison, so a tie keeps the top card.
        if (score.applyAsDouble(next) > score.applyAsDouble(top)) {
            // remove(int) removes by index, not by value: the second card goes and the top card
            // stays.
            cards.remove(cards.size() - 2);
            return next;
        }
        return cards.removeLast();
    }
}
