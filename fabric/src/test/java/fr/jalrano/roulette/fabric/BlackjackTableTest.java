/*
 * Drives a blackjack table end to end through a simulated client and server held in a Play, as a
 * single player staking gold nuggets. Each test gets a fresh save and tags nuggets as bets. It
 * then places and opens the table with open(), which also stacks the shoe. After that it acts
 * through real mouse clicks and key presses. The helpers stake, click and until each tick the
 * server afterwards, so the next assertion sees the server's answer. The screen field must be read
 * again whenever the table is reopened, because the helpers all go through it.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.BlackjackMenu;
import fr.jalrano.roulette.BlackjackRound;
import fr.jalrano.roulette.BlackjackScreen;
import fr.jalrano.roulette.BlackjackShoe;
import fr.jalrano.roulette.BlackjackTableBlockEntity;
import fr.jalrano.roulette.CasinoBets;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.RouletteMod;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alice at the blackjack table, staking gold nuggets; the table faces her, its players' row at z 3. */
class BlackjackTableTest {
    /**
     * Placing the table item on FLOOR puts the table's used cell at TABLE, one block up; its other
     * cells spread over x -2..1 and z 3..4.
     */
    static final BlockPos FLOOR = new BlockPos(0, -1, 3), TABLE = new BlockPos(0, 0, 3);
    /**
     * JUnit gives each test its own empty directory, so worlds never leak between tests.
     */
    @TempDir
    Path save;
    Play play;
    BlackjackScreen screen;

    @BeforeEach
    void start() {
        play = new Play(save);
        // Nuggets are in no bet tag of their own, so they are bound into the bet tag here before
        // any table is opened.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of(Items.GOLD_NUGGET));
    }

    @AfterEach
    void stop() {
        // Shuts the client and server down after each test so the next one starts from nothing.
        play.close();
    }

    BlackjackTableBlockEntity table() {
        // The cast holds only once the table has been placed; before that the position has no
        // block entity.
        return (BlackjackTableBlockEntity) play.level().getBlockEntity(TABLE);
    }

    BlackjackMenu menu() {
        return screen.getMenu();
    }

    /** Places the table, gives Alice the nuggets and opens the table; the shoe then deals {@code cards} first. */
    void open(int nuggets, int... cards) {
        play.place(RouletteMod.BLACKJACK_TABLE_ITEM, FLOOR);
        play.hold(Items.GOLD_NUGGET, nuggets);
        play.use(TABLE);
        // The use happens synchronously, so the client already shows the table's screen here.
        screen = (BlackjackScreen) play.mc.screen;
        // Rigging after opening makes the given cards the next ones dealt; open(0) with no cards
        // leaves the shoe's own order.
        table().rigShoe(cards);
    }

    /** Shift-clicks the nuggets of Alice's first hotbar slot into the bet slots. */
    void stake() {
        // Menu slot 30 is the first hotbar slot in this menu's layout, after the table's own slots
        // and the main inventory.
        Slot hotbar = menu().slots.get(30);
        // Screens expose no slot coordinates, so every GUI pixel is scanned until one lies over
        // that slot; if none does, nothing is staked.
        for (int x = 0; x < play.mc.getGuiWidth(); x++)
            for (int y = 0; y < play.mc.getGuiHeight(); y++)
                if (screen.findSlot(x, y) == hotbar) {
                    // Shift is held only around the click, so a quick-move happens and later
                    // clicks stay plain.
                    play.mc.mouseHandler.setShiftDown(true);
                    play.mc.mouseHandler.click(x, y, 0);
                    play.mc.mouseHandler.setShiftDown(false);
                    // One tick lets the server apply the quick-move before the caller checks
                    // counts.
                    play.tick(1);
                    return;
                }
    }

    void click(String label) {
        // Only visible widgets count, so a hidden button with the same label is never pressed; a
        // missing label throws.
        AbstractWidget button = screen.children().stream()
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        // Clicking 2 px inside the top-left corner lands on the button whatever its width.
        play.mc.mouseHandler.click(button.getX() + 2, button.getY() + 2, 0);
        play.tick(1);
    }

    void until(int phase) {
        // Ticks for at most 900 ticks; if the phase never comes, the assert below fails with the
        // phase actually reached.
        for (int i = 0; i < 900 && menu().phase() != phase; i++)
            play.tick(1);
        assertEquals(phase, menu().phase());
    }

    static String overlay(ServerPlayer player) {
        // The latest action-bar message is read as a translation key, which the assertions compare
        // instead of translated text.
        return ((TranslatableContents) player.getOverlayMessages().getLast().getContents()).getKey();
    }

    @Test
    void theTableNeedsEightFreeCellsAndIsReservedForThePlayerUsingIt() {
        // Glass in one of the eight cells, (-2, 0, 4), must make placement fail and leave the item
        // in hand.
        play.level().setBlock(new BlockPos(-2, 0, 4), Blocks.GLASS.defaultBlockState(), 3);
        play.place(RouletteMod.BLACKJACK_TABLE_ITEM, FLOOR);
        assertTrue(play.level().getBlockState(TABLE).isAir());
        assertEquals(1, play.count(RouletteMod.BLACKJACK_TABLE_ITEM));
        play.level().setBlock(new BlockPos(-2, 0, 4), Blocks.AIR.defaultBlockState(), 3);
        open(0);
        // Cell index to position: x = cell % 4 - 2, z = 3 + cell / 4; e.g. cell 5 is (-1, 0, 4).
        for (int cell = 0; cell < 8; cell++)
            assertTrue(play.level().getBlockState(new BlockPos(cell % 4 - 2, 0, 3 + cell / 4)).is(RouletteMod.BLACKJACK_TABLE));
        assertEquals(0, play.count(RouletteMod.BLACKJACK_TABLE_ITEM));
        ServerPlayer bob = play.server.join("Bob");
        // A second player using a table that is already open gets the busy message and no menu.
        bob.connection.useOnBlock(TABLE, Direction.UP);
        play.tick(1);
        assertEquals("message.roulettecasino.blackjack.busy", overlay(bob));
        assertFalse(bob.containerMenu instanceof BlackjackMenu);
    }

    @Test
    void aDealNeedsAStakeAndDrawsWithTheCroupiersBias() {
        // A croupier tilts this table's draws fully toward the player.
        play.creative();
        open(10);
        // With the croupier's hand in the off hand, the creative player may edit this table's
        // settings.
        play.player.getInventory().setOffhandItem(new ItemStack(CroupierHandItem.ITEM));
        // Sets this table's bias to 100, keyed by the table position as a long.
        ClientPlayNetworking.send(new CasinoSettings.EditPayload("machine", TABLE.asLong(), "bias", "", "", 100, false));
        // The deal button is sent straight to the server with nothing staked, so it must be
        // refused with no_bet.
        play.mc.gameMode.handleInventoryButtonClick(menu().containerId, BlackjackMenu.DEAL);
        play.tick(2);
        assertEquals("message.roulettecasino.blackjack.no_bet", play.overlay());
        stake();
        click("Deal");
        until(BlackjackMenu.PHASE_TURN);
        // A reference round on a shoe rigged from seed 7 with 100 as its last argument; its
        // listener is a proxy whose every method does nothing and returns null.
        BlackjackRound round = new BlackjackRound(BlackjackShoe.rigged(new Random(7L)), (BlackjackRound.Listener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BlackjackRound.Listener.class}, (p, m, a) -> null), 100);
        // Ticks the reference round until its dealing ends, so both hands are complete before they
        // are compared.
        while (round.phase() == BlackjackRound.Phase.DEALING)
            round.tick();
        assertArrayEquals(round.player().stream().mapToInt(Integer::intValue).toArray(), menu().cards(false));
        assertArrayEquals(round.dealerVisible().stream().mapToInt(Integer::intValue).toArray(), menu().cards(true));
    }

    @Test
    void aDoubledHandIsPlayedOutAndPaysItsHalvesToThePlayerAloneThenFreesTheTable() {
        // Alice 9 + 2, doubled on a 10; the dealer shows 6, has 16 and busts on a 10.
        open(10, 8, 5, 1, 9, 9, 9);
        // A second stack of 10 in slot 1 stays in the inventory after stake(), giving the double
        // its matching stake.
        play.player.getInventory().setItem(1, new ItemStack(Items.GOLD_NUGGET, 10));
        stake();
        click("Deal");
        until(BlackjackMenu.PHASE_TURN);
        click("Double");
        // Both stacks, 20 nuggets, are now on the table.
        assertEquals(0, play.count(Items.GOLD_NUGGET));
        until(BlackjackMenu.PHASE_RESULT);
        assertTrue(play.mc.render().visibleText().contains("Dealer busts, you win"));
        assertEquals(BlackjackRound.Result.WIN_DEALER_BUST.code, menu().data(BlackjackMenu.D_RESULT));
        // The payout counts halves of the total stake; paying, say, 4 halves of 20 gives 20 * 4 /
        // 2 = 40 nuggets.
        int halves = menu().data(BlackjackMenu.D_PAYOUT);
        // 100 ticks let the result pass, the winnings drop and the screen close.
        play.tick(100);
        ServerPlayer bob = play.server.join("Bob");
        // The second player touches every drop first and must pick none up, so only the table's
        // owner can take them.
        play.drops().forEach(drop -> drop.playerTouch(bob));
        assertTrue(bob.getInventory().getNonEquipmentItems().stream().allMatch(ItemStack::isEmpty));
        assertEquals(20 * halves / 2, play.pickUp(Items.GOLD_NUGGET));
        assertNull(play.mc.screen);
        assertEquals("", table().ownerName());
    }

    @Test
    void theTurnHitsCannotDoubleWithoutTheItemsAndStandsByItselfAfterItsTimeOut() {
        open(10, 1, 5, 1, 9, 1);
        stake();
        click("Deal");
        until(BlackjackMenu.PHASE_TURN);
        // After staking all 10 there is nothing left to double with, so the request is refused.
        play.mc.gameMode.handleInventoryButtonClick(menu().containerId, BlackjackMenu.DOUBLE);
        play.tick(1);
        assertEquals("message.roulettecasino.blackjack.cannot_double", play.overlay());
        click("Hit");
        until(BlackjackMenu.PHASE_TURN);
        assertEquals(3, menu().cards(false).length);
        // Waiting out the whole turn timeout without acting makes the table stand for the player.
        play.tick(BlackjackRound.TURN_TIMEOUT);
        assertEquals("message.roulettecasino.blackjack.timeout", play.overlay());
        assertEquals(BlackjackMenu.PHASE_DEALER, menu().phase());
    }

    @Test
    void theKeysHitWithHAndStandWithSAndSpaceDoesNotDouble() {
        open(20, 1, 5, 1, 9, 1);
        // Two stacks of 10: stake() moves slot 0, and slot 1 would still pay for a double, so
        // refusing it on Space comes from the key alone.
        play.player.getInventory().setItem(0, new ItemStack(Items.GOLD_NUGGET, 10));
        play.player.getInventory().setItem(1, new ItemStack(Items.GOLD_NUGGET, 10));
        stake();
        click("Deal");
        until(BlackjackMenu.PHASE_TURN);
        play.mc.keyboardHandler.press(KeyEvent.SPACE);
        play.tick(10);
        assertEquals(2, menu().cards(false).length);
        play.mc.keyboardHandler.press('H');
        play.tick(10);
        // A hit deals its card over several ticks, so the turn phase is awaited again before
        // counting cards.
        until(BlackjackMenu.PHASE_TURN);
        assertEquals(3, menu().cards(false).length);
        play.mc.keyboardHandler.press('S');
        play.tick(1);
        assertEquals(BlackjackMenu.PHASE_DEALER, menu().phase());
    }

    @Test
    void closingOrTwoIdleMinutesReturnTheStagedStakesAndFreeTheTable() {
        open(10);
        stake();
        // Escape closes the screen, and the staged stake goes back to the inventory.
        play.mc.keyboardHandler.press(KeyEvent.ESCAPE);
        play.tick(1);
        assertEquals(10, play.count(Items.GOLD_NUGGET));
        assertEquals("", table().ownerName());
        play.use(TABLE);
        screen = (BlackjackScreen) play.mc.screen;
        stake();
        // 20 * 120 + 1 = 2401 ticks, just over two minutes at 20 ticks a second, with no action
        // taken.
        play.tick(20 * 120 + 1);
        assertNull(play.mc.screen);
        assertEquals(10, play.count(Items.GOLD_NUGGET));
        assertEquals("", table().ownerName());
    }

    @Test
    void breakingTheTableThrowsOutUndecidedStakesAndPendingWinnings() {
        play.creative();
        open(10);
        stake();
        click("Deal");
        // Five ticks into the deal the hands are still being dealt, so the stake is undecided when
        // the table breaks.
        play.tick(5);
        play.player.connection.handleBlockBreak(TABLE);
        play.tick(1);
        // An empty far cell shows the whole eight-cell table went, not just the block that was
        // hit.
        assertTrue(play.level().getBlockState(new BlockPos(-2, 0, 4)).isAir());
        assertEquals(10, play.pickUp(Items.GOLD_NUGGET));
        // Alice's blackjack pays 5 halves of her stake; the table breaks before paying them.
        open(10, 0, 5, 9, 9);
        stake();
        click("Deal");
        until(BlackjackMenu.PHASE_RESULT);
        play.player.connection.handleBlockBreak(TABLE);
        play.tick(1);
        // Five halves of a 10 stake: 10 * 5 / 2 = 25 nuggets thrown out.
        assertEquals(25, play.pickUp(Items.GOLD_NUGGET));
    }

    @Test
    void theRendererDrawsTheDealerAndTheDealtCards() {
        open(10, 1, 5, 1, 9);
        LevelRenderer renderer = new LevelRenderer();
        SubmitNodeCollector idle = renderer.renderBlockEntities(play.mc.level, 0);
        // Five model draws are expected with or without cards; the cards show only as extra
        // vertices in their own texture.
        assertEquals(5, idle.submits(SubmitNodeCollector.ModelDraw.class).size());
        stake();
        click("Deal");
        until(BlackjackMenu.PHASE_TURN);
        SubmitNodeCollector dealt = renderer.renderBlockEntities(play.mc.level, 0);
        RenderType cards = RenderTypes.entityCutout(RouletteMod.id("textures/entity/blackjack_cards.png"));
        // No vertices in the card texture before the deal, some after it.
        assertNull(idle.vertexCounts().get(cards));
        assertTrue(dealt.vertexCounts().get(cards) > 0);
        assertEquals(5, dealt.submits(SubmitNodeCollector.ModelDraw.class).size());
        assertTrue(dealt.texts().containsAll(List.of("You 4", "Dealer 6")), dealt.texts().toString());
    }
}
