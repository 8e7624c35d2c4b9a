/*
 * Checks which items the casino machines accept as bets, using full client and server Play
 * sessions. These cover the item tags, an admin's toggles made through the croupier's hand
 * settings screen, and how they reach clients as rules payloads. They also check that the rules
 * survive a restart, and the paged bet list drawn beside each bet screen. The helpers find items
 * and texts in the last rendered frame and click at their drawn coordinates. Each test opens its
 * own Play in try-with-resources, so the world closes even when an assertion fails.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnItem;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which items are bets: the item tags (test tags in src/test/resources), the admin's edits in the casino-wide
 * settings, and the list beside every bet screen.
 */
class CasinoBetsTest {
    /**
     * The machine item goes on FLOOR, so its block, the one that is used, is MACHINE, one block
     * up.
     */
    static final BlockPos FLOOR = new BlockPos(0, -1, 3), MACHINE = new BlockPos(0, 0, 3);
    @TempDir
    Path save;

    /** Alice places the machine and opens it with an empty hand. */
    static void open(Play play, Item machine) {
        play.place(machine, FLOOR);
        reopen(play);
    }

    static void reopen(Play play) {
        // Escape first closes whatever screen is open, and an empty hand makes the use open the
        // machine rather than place something.
        play.mc.keyboardHandler.press(KeyEvent.ESCAPE);
        play.hold(Items.AIR, 0);
        play.use(MACHINE);
    }

    /** Alice shift-clicks the item from her inventory onto the open machine: did the machine take it? */
    static boolean stakes(Play play, Item item) {
        // Inventory slot 9 is the first main-inventory slot, which the machine screen also shows.
        play.player.getInventory().setItem(9, new ItemStack(item));
        play.tick(1);
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) play.mc.screen;
        // Items are drawn at their top-left corner, so +8 reaches the centre of a 16 px icon; only
        // a copy lying over a slot is taken, which skips the bet list.
        DrawnItem drawn = play.mc.render().items().stream()
                .filter(d -> d.stack().is(item) && screen.findSlot(d.x() + 8, d.y() + 8) != null).findFirst().orElseThrow();
        play.mc.mouseHandler.setShiftDown(true);
        play.mc.mouseHandler.click(drawn.x() + 8, drawn.y() + 8, 0);
        play.mc.mouseHandler.setShiftDown(false);
        play.tick(1);
        // The item counts as staked when the player has none left; a refused shift-click leaves it
        // in the inventory.
        return play.count(item) == 0;
    }

    /** The items of the bet list: those drawn beside the machine's slots. */
    static List<Item> listed(Play play) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) play.mc.screen;
        // The bet list is every drawn item that lies over no slot, in drawing order.
        return play.mc.render().items().stream().filter(d -> screen.findSlot(d.x() + 8, d.y() + 8) == null)
                .map(d -> d.stack().getItem()).toList();
    }

    /** Alice, in creative with the croupier's hand, opens the casino-wide settings. */
    static void openSettings(Play play) {
        play.mc.keyboardHandler.press(KeyEvent.ESCAPE);
        play.creative();
        play.hold(CroupierHandItem.ITEM, 1);
        // Using the croupier's hand in creative opens the casino-wide settings screen.
        play.mc.useItem();
        play.tick(1);
    }

    /** A left click where the item is drawn last (the settings' catalogue). */
    static void click(Play play, Item item) {
        // reduce keeps the last match, so the catalogue entry is clicked rather than an earlier
        // copy of the same item.
        DrawnItem drawn = play.mc.render().items().stream().filter(d -> d.stack().is(item)).reduce((a, b) -> b).orElseThrow();
        play.mc.mouseHandler.click(drawn.x() + 8, drawn.y() + 8, 0);
    }

    static DrawnText drawn(Play play, String text) {
        return play.mc.render().texts().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
    }

    static void click(Play play, String text) {
        // Clicks 2 px inside the text's drawn origin.
        play.mc.mouseHandler.click(drawn(play, text).x() + 2, drawn(play, text).y() + 2, 0);
    }

    static long rulesReceived(Play play) {
        // Counts the rules payloads this connection has received, so a test compares the count
        // before and after an action.
        return play.mc.getConnection().payloads().stream().filter(CasinoBetRules.RulesPayload.TYPE.id()::equals).count();
    }

    @Test
    void aMachineTakesWhatTheTagsMakeBetsAndRefusesVanillaItems() {
        try (Play play = new Play(save)) {
            open(play, RouletteMod.TABLE_ITEM);
            assertTrue(stakes(play, Items.GOLD_BLOCK), "roulettecasino:bets, through #c:storage_blocks/gold");
            assertTrue(stakes(play, RouletteMod.SLOT_MACHINE_REEL), "c:ingots/gold, whose storage block is a bet");
            assertFalse(stakes(play, Items.GOLD_NUGGET), "vanilla, in no tag");
            assertFalse(stakes(play, Items.GLASS), "not_bets wins over bets");
            // Being tagged both as an ingot and as a nugget is enough for the reel-less mechanism
            // to be refused.
            assertFalse(stakes(play, RouletteMod.DUCK_DERBY_MECHANISM), "an ingot that is also a nugget");
        }
    }

    @Test
    void anAdminTogglesBetsInTheCasinoSettingsAndTheMachinesFollowUntilTheOriginalBetsComeBack() {
        try (Play play = new Play(save)) {
            open(play, RouletteMod.TABLE_ITEM);
            openSettings(play);
            long received = rulesReceived(play);
            // Toggles the nugget, which is not a bet, on and the gold block, which is one, off;
            // each edit sends every client one rules payload, hence received + 2.
            click(play, Items.GOLD_NUGGET);
            click(play, Items.GOLD_BLOCK);
            play.tick(1);
            assertEquals(received + 2, rulesReceived(play));
            // Reopening makes the machine screen use the new rules.
            reopen(play);
            assertTrue(stakes(play, Items.GOLD_NUGGET));
            assertFalse(stakes(play, Items.GOLD_BLOCK));
            openSettings(play);
            click(play, "Default bets");
            // Restoring the default bets takes a second click on the confirm label.
            click(play, "Click again to confirm");
            play.tick(1);
            reopen(play);
            assertFalse(stakes(play, Items.GOLD_NUGGET));
            assertTrue(stakes(play, Items.GOLD_BLOCK));
        }
    }

    @Test
    void aPlayerWithoutTheCroupiersHandIsRefusedAndShownTheRulesAgain() {
        try (Play play = new Play(save)) {
            openSettings(play);
            long received = rulesReceived(play);
            // Back in survival the player may no longer edit, though the settings screen stays
            // open.
            play.player.setGameMode(GameType.SURVIVAL);
            click(play, Items.GOLD_NUGGET);
            play.tick(1);
            // The refused edit leaves the admin's bet list empty, and the server sends the
            // unchanged rules back once.
            assertTrue(CasinoBetRules.current().bets().isEmpty());
            assertEquals(received + 1, rulesReceived(play));
        }
    }

    @Test
    void theBetRulesComeBackAfterARestartAndReachTheJoiningPlayer() {
        try (Play play = new Play(save)) {
            play.place(RouletteMod.TABLE_ITEM, FLOOR);
            openSettings(play);
            click(play, Items.GOLD_NUGGET);
            play.tick(1);
            // After the restart the new connection has had exactly one rules payload, the one sent
            // on joining, and the nugget is still a bet, so the edit was saved.
            play.restart();
            assertEquals(1, rulesReceived(play));
            reopen(play);
            assertTrue(stakes(play, Items.GOLD_NUGGET));
        }
    }

    @Test
    void everyBetScreenListsTheBetsBesideItInPagesWithTheExchangeInTheTooltip() {
        int i = 0;
        for (Item machine : List.of(RouletteMod.BLACKJACK_TABLE_ITEM, RouletteMod.DUCK_DERBY_ITEM,
                RouletteMod.SLOT_MACHINE_ITEM, RouletteMod.FORTUNE_WHEEL_ITEM, RouletteMod.PLINKO_ITEM))
            try (Play play = new Play(save.resolve("machine" + i++))) {
                open(play, machine);
                // The tags give the same two bets, gold block then reel, beside every machine
                // screen.
                assertEquals(List.of(Items.GOLD_BLOCK, RouletteMod.SLOT_MACHINE_REEL), listed(play), machine::toString);
            }
        try (Play play = new Play(save)) {
            play.creative();
            play.hold(CroupierHandItem.ITEM, 1);
            // A third bet and a payout rule, as the admin's settings screen sends them.
            ClientPlayNetworking.send(new CasinoBetRules.EditPayload(CasinoBetRules.BET, Identifier.parse("minecraft:gold_nugget")));
            ClientPlayNetworking.send(new CasinoSettings.EditPayload("world", 0L, "exchange", "minecraft:gold_block",
                    "minecraft:gold_nugget", 9, false));
            play.tick(1);
            open(play, RouletteMod.TABLE_ITEM);
            play.mc.resize(420, 50, 2); // a small window: two columns, one row a page
            // At this size a page holds two items, so the nugget added last moves to page 2 of 2.
            assertEquals(List.of(Items.GOLD_BLOCK, RouletteMod.SLOT_MACHINE_REEL), listed(play));
            DrawnItem block = play.mc.render().items().getFirst();
            play.mc.mouseHandler.moveTo(block.x() + 8, block.y() + 8);
            assertEquals(List.of("block.minecraft.gold_block", "Paid as 9 × item.minecraft.gold_nugget per item won"),
                    play.mc.render().tooltip());
            DrawnText page = drawn(play, "1/2");
            // The next-page arrow is drawn 5 px past the end of the "1/2" label.
            play.mc.mouseHandler.click(page.x() + play.mc.font.width("1/2") + 5, page.y() + 4, 0); // the ▶ arrow
            assertEquals(List.of(Items.GOLD_NUGGET), listed(play));
        } finally {
            // The game instance is shared, so its window size is restored for later tests even if
            // an assertion failed.
            Minecraft.getInstance().resize(640, 360, 2);
        }
    }
}
