/*
 * SlotMachineGame maps each reel's faces to symbols and pays three symbols by the best PAYTABLE
 * row that fits them, where ANY matches every symbol. SlotMachineSpin plans each reel from a start
 * face to a stop face, with the reels landing in order and a tease on the third when the first two
 * match. The checks go through every stop triple and every symbol triple and fix the strip layout.
 */
package fr.jalrano.roulette;

import static fr.jalrano.roulette.SlotMachineGame.ANY;
import static fr.jalrano.roulette.SlotMachineGame.CHERRY;
import static fr.jalrano.roulette.SlotMachineGame.FACES;
import static fr.jalrano.roulette.SlotMachineGame.REELS;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;
import org.junit.jupiter.api.Test;

class SlotMachineTest {
    @Test
    void reelsStopInOrderOnTheDrawnFaces() {
        Random random = new Random(3);
        for (int code = 0; code < FACES * FACES * FACES; code++) {
            // Splits code into three base-8 digits, so with eight faces the loop visits each stop
            // triple once.
            int[] stops = {code / 64, code / 8 % 8, code % 8};
            int[] from = {random.nextInt(FACES), random.nextInt(FACES), random.nextInt(FACES)};
            SlotMachineSpin.Plan plan = SlotMachineSpin.plan(from, stops, random.nextLong());
            for (int reel = 0; reel < REELS; reel++) {
                // Each reel starts on its given face and rests on a whole turn whose value modulo
                // FACES is its stop, landing at least GAP ticks after the reel before.
                assertEquals(from[reel], plan.turn(reel, 0));
                double rest = plan.turn(reel, plan.landTick(reel) + SlotMachineSpin.RECOIL_TICKS);
                assertEquals(Math.rint(rest), rest);
                assertEquals(stops[reel], Math.floorMod((long) rest, FACES));
                if (reel > 0) assertTrue(plan.landTick(reel) - plan.landTick(reel - 1) >= SlotMachineSpin.GAP);
            }
            assertEquals(SlotMachineGame.evaluate(stops), plan.result());
            // the third reel teases when the first two show the same symbol
            assertEquals(SlotMachineGame.symbol(0, stops[0]) == SlotMachineGame.symbol(1, stops[1]), plan.tease());
        }
    }

    @Test
    void everyCombinationPaysItsHighestMatchingRow() {
        for (int a = 0; a < SlotMachineGame.SYMBOLS; a++) {
            for (int b = 0; b < SlotMachineGame.SYMBOLS; b++) {
                for (int c = 0; c < SlotMachineGame.SYMBOLS; c++) {
                    int best = 0;
                    for (SlotMachineGame.Row row : SlotMachineGame.PAYTABLE) {
                        // Brute force: the best multiplier among rows that fit, which evaluate
                        // must return.
                        if (fits(row.a(), a) && fits(row.b(), b) && fits(row.c(), c)) best = Math.max(best, row.multiplier());
                    }
                    assertEquals(best, SlotMachineGame.evaluate(a, b, c).multiplier());
                }
            }
        }
    }

    private static boolean fits(int slot, int symbol) {
        return slot == ANY || slot == symbol;
    }

    @Test
    void paytableRows() {
        // Three of symbol 0 pay 100 and are the jackpot; three cherries pay 4 and two from the
        // left pay 3.
        assertEquals(100, SlotMachineGame.evaluate(0, 0, 0).multiplier());
        assertEquals(SlotMachineGame.Kind.JACKPOT, SlotMachineGame.evaluate(0, 0, 0).kind());
        assertEquals(4, SlotMachineGame.evaluate(CHERRY, CHERRY, CHERRY).multiplier());
        assertEquals(3, SlotMachineGame.evaluate(CHERRY, CHERRY, 0).multiplier());
        // cherries only count from the left reel
        assertEquals(2, SlotMachineGame.evaluate(CHERRY, 0, CHERRY).multiplier());
        // Cherries on the middle and right reels alone pay nothing.
        assertEquals(0, SlotMachineGame.evaluate(0, CHERRY, CHERRY).multiplier());
        assertEquals(SlotMachineGame.Kind.NONE, SlotMachineGame.evaluate(0, CHERRY, CHERRY).kind());
    }

    @Test
    void stripsHoldOneOfEachHighSymbolAndTwoLemonsAndCherries() {
        for (int reel = 0; reel < REELS; reel++) {
            int[] counts = new int[SlotMachineGame.SYMBOLS];
            for (int face = 0; face < FACES; face++) counts[SlotMachineGame.symbol(reel, face)]++;
            // The counts are whole numbers, so their product is 1 only if each of the four high
            // symbols appears exactly once on the strip.
            assertEquals(1, counts[SlotMachineGame.SEVEN] * counts[SlotMachineGame.DIAMOND] * counts[SlotMachineGame.BAR] * counts[SlotMachineGame.BELL]);
            assertEquals(2, counts[SlotMachineGame.LEMON]);
            assertEquals(2, counts[CHERRY]);
        }
    }
}
