/*
 * Opens the casino guide book before each test by using it with one tick. Each test then turns
 * pages through buttons, keys, side tabs, contents lines and item links. The current page is
 * parsed back out of the screen's narration text rather than read from the screen object. Every
 * test starts on page 1 of 37.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoGuideScreen;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The casino guide book as Alice reads it through the Fabric start: 37 pages, opened by using the book. */
class CasinoGuideTest {
    @TempDir Path save;
    Play play;

    @BeforeEach void open() {
        play = new Play(save);
        play.hold(RouletteMod.CASINO_GUIDE, 1);
        // Using the book opens the guide screen on the client, and one tick settles it.
        play.mc.useItem();
        play.tick(1);
    }

    @AfterEach void stop() {
        play.close();
    }

    /** The page shown, 1-based, as the screen's narration reads it ("Casino Guide — 3 / 37"). */
    int page() {
        String narration = play.mc.screen.getNarrationMessage().getString();
        // The number between "— " and " /" is the page: "Casino Guide — 3 / 37" gives 3.
        return Integer.parseInt(narration.substring(narration.indexOf("— ") + 2, narration.indexOf(" /")));
    }

    AbstractWidget button(String label) {
        // Every child is cast to a widget and matched by its label; a missing label throws.
        return play.mc.screen.children().stream().map(c -> (AbstractWidget) c)
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    void click(String label) {
        AbstractWidget w = button(label);
        // Clicks the exact centre of the widget.
        play.mc.mouseHandler.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    void turnTo(int target) {
        // Key 78 turns one page forward; target must be a page from 1 to 37.
        while (page() < target)
            play.mc.keyboardHandler.press(78);
    }

    /** Clicks the centre of the drawn item with this id (after the frame Alice sees). */
    boolean clickItem(String id, int mouseButton) {
        GuiGraphicsExtractor frame = play.mc.render();
        GuiGraphicsExtractor.DrawnItem item = frame.items().stream()
                .filter(i -> i.stack().getItem().toString().equals(id)).findFirst().orElseThrow();
        // Returns whether the screen handled the click; a left click on a linked item is not
        // handled.
        return play.mc.mouseHandler.click(item.x() + 8, item.y() + 8, mouseButton);
    }

    @Test void usingTheBookOpensTheGuideOnItsCover() {
        CasinoGuideScreen guide = assertInstanceOf(CasinoGuideScreen.class, play.mc.screen);
        assertEquals("Casino Guide — 1 / 37", guide.getNarrationMessage().getString());
        GuiGraphicsExtractor frame = play.mc.render();
        assertTrue(frame.visibleText().startsWith("MineVegas\nCasino Guide\nBuild a casino"), frame.visibleText());
        // The first blit's texture must exist, so the blank page image is found.
        assertTrue(frame.blits().getFirst().found(), "the blank page placeholder ships");
        assertTrue(play.mc.isPaused());
    }

    @Test void nextAndPreviousButtonsTurnPagesAndHideAtTheEnds() {
        assertFalse(button("Previous page").visible);
        // Clicking the hidden previous button on page 1 does nothing.
        click("Previous page");
        assertEquals(1, page());
        click("Next page");
        click("Next page");
        assertEquals(3, page());
        assertTrue(play.mc.render().visibleText().startsWith("Playing\n"));
        click("Previous page");
        assertEquals(2, page());
        turnTo(37);
        assertFalse(button("Next page").visible);
        // On page 37 the next button is hidden, and clicking where it was leaves the page
        // unchanged.
        click("Next page");
        assertEquals(37, page());
    }

    @Test void keysNAndOTurnForwardKAndPBack() {
        // Turning back on page 1 stays on page 1.
        play.mc.keyboardHandler.press(80);
        assertEquals(1, page());
        play.mc.keyboardHandler.press(78);
        play.mc.keyboardHandler.press(79);
        assertEquals(3, page());
        play.mc.keyboardHandler.press(75);
        assertEquals(2, page());
        play.mc.keyboardHandler.press(80);
        assertEquals(1, page());
        turnTo(37);
        // Turning forward on page 37 stays on page 37.
        play.mc.keyboardHandler.press(79);
        assertEquals(37, page());
    }

    @Test void sideTabsJumpToMachinesDecorAndSettings() {
        AbstractWidget machines = button("Machines");
        play.mc.mouseHandler.moveTo(machines.getX() + 2, machines.getY() + 2);
        // The side tab's tooltip is its name.
        assertEquals("Machines", String.join("", play.mc.render().tooltip()));
        click("Machines");
        assertEquals(3, page());
        click("Decoration");
        assertEquals(18, page());
        assertTrue(play.mc.render().visibleText().startsWith("Decoration\n"));
        click("Settings");
        assertEquals(35, page());
        assertTrue(play.mc.render().visibleText().startsWith("The Croupier's Hand\n"));
    }

    @Test void contentsLinesJumpToTheirChapters() {
        // Page 2 holds the contents lines, which are clickable links.
        play.mc.keyboardHandler.press(78);
        click("Croupiers");
        assertEquals(16, page());
    }

    @Test void rightClickOnALinkedItemJumpsToItsPage() {
        play.mc.keyboardHandler.press(78);
        play.mc.keyboardHandler.press(78);
        // A left click on the slot machine's icon does nothing and stays on page 3; a right click
        // opens its page, 7.
        assertFalse(clickItem("roulettecasino:slot_machine", 0));
        assertEquals(3, page());
        assertTrue(clickItem("roulettecasino:slot_machine", 1));
        assertEquals(7, page());
        assertTrue(play.mc.render().visibleText().startsWith("Slot Machine\n"));
    }

    @Test void closeButtonClosesTheGuide() {
        // The close button is clicked on page 34, away from the ends, and closing unpauses the
        // game.
        turnTo(34);
        click("Close");
        assertNull(play.mc.screen);
        assertFalse(play.mc.isPaused());
    }
}
