/*
 * These tests drive the croupier's hand and its settings screen as a creative player would, then
 * check the result on the server's machines. Each test starts with two roulette tables and can
 * switch to admin mode: creative, holding the hand. Using the hand on a table opens that machine's
 * settings. Using it in the air opens the casino-wide settings. Sneaking pastes a copied setup or
 * forgets it. The screen is worked through clicks at layout coordinates, typed text and labelled
 * buttons. The tests read the results through CasinoSettings and the client's view, and by real
 * spins that count the items paid back.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoMachine;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CasinoSettingsClient;
import fr.jalrano.roulette.CasinoSettingsScreen;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.CroupierSettings;
import fr.jalrano.roulette.RouletteMenu;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The croupier's hand: a creative admin sets the casino up in its settings screen, and the machines follow. */
class CroupierHandTest {
    /**
     * The tables stand three blocks apart on the row z = 3.
     */
    static final BlockPos A = new BlockPos(0, 0, 3), B = new BlockPos(3, 0, 3);
    @TempDir
    Path save;
    Play play;

    /** Survival Alice has placed two roulette tables, numbered 1 (A) and 2 (B). */
    @BeforeEach
    void start() {
        play = new Play(save);
        for (BlockPos pos : List.of(A, B))
            play.place(RouletteMod.TABLE_ITEM, pos.below());
    }

    @AfterEach
    void stop() {
        play.close();
    }

    void admin() {
        play.creative();
        play.hold(CroupierHandItem.ITEM, 1);
    }

    void air() {
        // Uses the hand without a block in sight, then ticks once so the server answers.
        play.mc.useItem();
        play.tick(1);
    }

    void sneak(boolean down) {
        // Sneaking is set on both sides, so client and server treat the use the same way.
        play.player.setShiftKeyDown(down);
        play.mc.player.setShiftKeyDown(down);
    }

    List<Object> shown() {
        // Gives ("world", 0L) for the casino or ("machine", position as a long) for one table.
        return List.of(CasinoSettingsClient.view().target(), CasinoSettingsClient.view().position());
    }

    List<String> drawn() {
        return play.mc.render().texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    /** A left click at a point of the screen's 396 x 262 layout, drawn centred at scale 1. */
    void click(double x, double y) {
        // The layout's corner on screen is at (122, 49), so layout points are shifted by that
        // much.
        play.mc.mouseHandler.click(122 + x, 49 + y, 0);
        play.tick(1);
    }

    void press(String label) {
        AbstractWidget widget = play.mc.screen.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        click(widget.getX() + 2, widget.getY() + 2);
    }

    /** Clears the field at this point, types the text and Enter. */
    void type(double x, double y, String text) {
        click(x, y);
        play.mc.keyboardHandler.press(KeyEvent.END);
        // End and then 64 backspaces clear a field of up to 64 characters.
        for (int i = 0; i < 64; i++)
            play.mc.keyboardHandler.press(KeyEvent.BACKSPACE);
        play.mc.keyboardHandler.type(text);
        play.mc.keyboardHandler.press(KeyEvent.ENTER);
        play.tick(1);
    }

    /** Searches the item grid for the id and clicks the first item. */
    void cell(String id) {
        // (150, 90) is the item search field and (155, 108) the first result in the grid.
        type(150, 90, id);
        click(155, 108);
    }

    /** Payouts tab: the stake's rule pays {@code count} of the output in the given mode. */
    void rule(String stake, String output, int count, String mode) {
        press("Payouts");
        type(150, 90, stake);
        click(155, 108);
        press("Edit");
        // Opens the rule's output slot, which the next step fills from the item grid.
        click(150, 115);
        cell(output);
        // Sets the count field, then the mode button and Save complete the rule.
        type(355, 145, "" + count);
        press(mode);
        press("Save");
    }

    BlockEntity machine(BlockPos pos) {
        return CasinoMachine.at(play.level(), pos);
    }

    boolean takes(BlockPos pos, Item item) {
        return CasinoSettings.accepts(machine(pos), new ItemStack(item));
    }

    /** Alice, empty-handed, stakes one item on the table's first colour and spins: how many of {@code paid} she gets. */
    int spin(BlockPos table, Item stake, Item paid) {
        // The stake goes in inventory slot 1, and the next line empties the hand so use opens the
        // table's menu.
        play.player.getInventory().setItem(1, new ItemStack(stake));
        play.hold(Items.AIR, 1);
        play.use(table);
        int id = play.mc.player.containerMenu.containerId;
        // Picks the stake up from menu slot 37 and drops it on slot 0, the first colour.
        play.mc.gameMode.handleInventoryMouseClick(id, 37, 0, ContainerInput.PICKUP, play.mc.player);
        play.mc.gameMode.handleInventoryMouseClick(id, 0, 0, ContainerInput.PICKUP, play.mc.player);
        // Button 0 starts the spin.
        play.mc.gameMode.handleInventoryButtonClick(id, 0);
        play.tick(1);
        int before = play.count(paid);
        // 400 ticks let the spin finish and pay out. Items counted before the spin are taken off
        // the total picked up.
        play.tick(400);
        return play.pickUp(paid) - before;
    }

    @Test
    void theHandOpensAMachineOrTheWholeCasinoForACreativePlayerOnly() {
        play.hold(CroupierHandItem.ITEM, 1);
        play.use(A);
        // A survival player gets only an overlay message and no screen.
        assertEquals("message.roulettecasino.croupier_hand.creative_only", play.overlay());
        assertNull(play.mc.screen);
        admin();
        // Using a block one step east and one step south of A still selects table A.
        play.use(A.offset(1, 0, 1));
        assertInstanceOf(CasinoSettingsScreen.class, play.mc.screen);
        assertEquals(List.of("machine", A.asLong()), shown());
        air();
        // Using the hand in the air switches the screen to the whole casino.
        assertEquals(List.of("world", 0L), shown());
    }

    @Test
    void leftClicksPickAMachineOrTheCasinoInTheListAndTheTabsAndSearchFollow() {
        admin();
        air();
        // This list row is the second machine, B.
        click(20, 83 + 18 + 5);
        assertEquals(List.of("machine", B.asLong()), shown());
        press("Name");
        // Table B, numbered 2, shows its automatic name.
        assertTrue(drawn().contains("Automatic name: Roulette Table #2"), drawn()::toString);
        // Typing "#2" in the list search at (20, 70) hides table 1.
        type(20, 70, "#2");
        assertTrue(drawn().contains("Roulette Table #2") && !drawn().contains("Roulette Table #1"));
        // (20, 45) is the casino entry in the list.
        click(20, 45);
        assertEquals(List.of("world", 0L), shown());
    }

    @Test
    void aMachinesOwnBetsDecideWhatItTakes() {
        admin();
        air();
        // The lectern becomes a casino-wide bet.
        cell("minecraft:lectern");
        play.use(A);
        cell("minecraft:glass");
        // Glass is added to A only, and B does not take it.
        assertTrue(takes(A, Items.GLASS) && !takes(B, Items.GLASS));
        // A second click on the same cell removes glass from A again.
        click(155, 108);
        assertFalse(takes(A, Items.GLASS));
        play.mc.mouseHandler.setShiftDown(true);
        // A shift-click clears all of A's settings.
        click(155, 108);
        play.mc.mouseHandler.setShiftDown(false);
        assertEquals(CroupierSettings.EMPTY, CasinoSettings.settings(machine(A)));
        cell("minecraft:glass");
        press("Only this machine's own bets");
        // Limited to its own bets, A takes glass but no longer lectern. B still follows the
        // casino's lectern.
        assertTrue(takes(A, Items.GLASS) && !takes(A, Items.LECTERN) && takes(B, Items.LECTERN));
    }

    @Test
    void playersAtATableGetItsBetsWithTheirMenuButNotItsOdds() {
        admin();
        play.use(A);
        cell("minecraft:glass");
        press("Odds");
        type(355, 92, "100");
        play.hold(Items.AIR, 1);
        play.use(A);
        RouletteMenu menu = (RouletteMenu) play.mc.player.containerMenu;
        assertTrue(menu.acceptsBet(new ItemStack(Items.GLASS)));
        // The server sees A's odds of 100, but the copy linked to the open menu gives -1, so
        // players get the bets but not the odds.
        assertEquals(List.of(100, -1), List.of(CasinoSettings.chance(machine(A)),
                CasinoSettings.forMenu(menu.containerId).chance()));
    }

    @Test
    void aMachinesOddsAndPayoutRulesDecideWhatItPays() {
        admin();
        play.use(A);
        cell("minecraft:glass");
        press("Odds");
        type(355, 92, "100");
        // A normal win pays 2 glass (see 613). With the whole payout replaced by 3 nuggets per
        // item, a win pays 6 nuggets.
        rule("minecraft:glass", "minecraft:gold_nugget", 3, "Whole payout");
        assertEquals(6, spin(A, Items.GLASS, Items.GOLD_NUGGET));
        admin();
        play.use(A);
        press("Payouts");
        cell("minecraft:glass");
        // Setting glass back to pay normally restores the 2-glass payout.
        press("Pay normally");
        assertEquals(2, spin(A, Items.GLASS, Items.GLASS));
        admin();
        play.use(A);
        press("Odds");
        type(355, 92, "0");
        // With odds of 0 the stake is lost and nothing comes back.
        assertEquals(0, spin(A, Items.GLASS, Items.GLASS));
    }

    @Test
    void theCasinosPayoutRulesAndOddsReachEveryMachine() {
        admin();
        air();
        cell("minecraft:lectern");
        press("Odds");
        // The casino's odds field is at (340, 90); a machine's is at (355, 92).
        type(340, 90, "100");
        rule("minecraft:lectern", "minecraft:gold_nugget", 2, "Winnings only");
        assertEquals(100, CasinoSettings.chance(machine(B)));
        // With winnings only, the returned stake stays a lectern. The 1 lectern won is replaced by
        // 2 nuggets: B pays 1 lectern back and A pays 2 nuggets.
        assertEquals(List.of(1, 2), List.of(spin(B, Items.LECTERN, Items.LECTERN), spin(A, Items.LECTERN, Items.GOLD_NUGGET)));
    }

    @Test
    void aBlackjackTableFollowsTheCasinosBiasOrItsOwn() {
        // The blackjack table stands behind the player, away from the two roulette tables.
        BlockPos table = new BlockPos(0, 0, -3);
        play.place(RouletteMod.BLACKJACK_TABLE_ITEM, table.below());
        admin();
        air();
        press("Odds");
        // (340, 110) is the casino's bias field.
        type(340, 110, "-40");
        assertEquals(-40, CasinoSettings.bias(machine(table)));
        play.use(table);
        press("Odds");
        type(355, 92, "30");
        assertEquals(30, CasinoSettings.bias(machine(table)));
        // "Like casino" drops the table's own bias and takes the casino's -40 again.
        press("Like casino");
        assertEquals(-40, CasinoSettings.bias(machine(table)));
    }

    @Test
    void protectedMachinesWithstandSurvivalPlayersAndExplosions() {
        admin();
        air();
        press("Protection");
        // Pressing the switch turns breaking off.
        press("Machines can be broken: ON");
        play.player.setGameMode(GameType.SURVIVAL);
        play.hold(Items.AIR, 1);
        play.player.connection.handleBlockBreak(A);
        // 200 ticks of a survival break attempt, then an explosion of power 3 beside B, must leave
        // both machines standing.
        play.tick(200);
        play.level().explode(null, B.getX() + 1, 0.5, B.getZ() + 1, 3F);
        assertTrue(machine(A) != null && machine(B) != null);
    }

    @Test
    void aCopyIsPastedBySneakingOnAMachineAndForgottenInTheAirAndAMachineResets() {
        admin();
        play.use(A);
        cell("minecraft:glass");
        press("Odds");
        type(355, 92, "100");
        // Copy keeps A's setup in the hand until it is pasted or forgotten.
        press("Copy");
        sneak(true);
        play.use(B);
        assertEquals("message.roulettecasino.croupier_hand.pasted", play.overlay());
        assertTrue(takes(B, Items.GLASS) && CasinoSettings.chance(machine(B)) == 100);
        // Sneaking in the air forgets the copy, so the next paste finds nothing.
        air();
        assertEquals("message.roulettecasino.croupier_hand.copy_forgotten", play.overlay());
        play.use(B);
        assertEquals("message.roulettecasino.croupier_hand.nothing_to_paste", play.overlay());
        sneak(false);
        play.use(A);
        press("Reset");
        // A single press does not reset A here; after the second press A is back to EMPTY.
        press("Reset");
        assertEquals(CroupierSettings.EMPTY, CasinoSettings.settings(machine(A)));
    }

    List<String> labels() {
        // Labels come from a new renderer pass over the client level and are sorted so the order
        // is stable.
        return new LevelRenderer().renderBlockEntities(play.mc.level, 0).texts().stream().sorted().toList();
    }

    @Test
    void machinesAreNumberedAndNamedWithLabelsForTheAdminOnly() {
        admin();
        play.use(B);
        press("Name");
        type(150, 105, "Lucky");
        assertEquals(List.of("Lucky", "Roulette Table #1"), labels());
        play.hold(Items.AIR, 1);
        // Once the hand is put away, no labels are drawn.
        assertEquals(List.of(), labels());
    }

    @Test
    void theSettingsNumbersAndNamesAreBackAfterARestart() {
        admin();
        play.use(B);
        press("Name");
        type(150, 105, "Lucky");
        press("Bets");
        cell("minecraft:glass");
        air();
        cell("minecraft:lectern");
        press("Protection");
        press("Machines can be broken: ON");
        rule("minecraft:lectern", "minecraft:gold_nugget", 2, "Winnings only");
        // After the restart the name, the bets, the protection and the rule must all load back
        // from the save.
        play.restart();
        admin();
        assertEquals(List.of("Lucky", "Roulette Table #1"), labels());
        assertTrue(takes(B, Items.GLASS) && !CasinoSettings.breakable(play.level()));
        assertEquals("minecraft:gold_nugget", CasinoSettings.exchange(machine(A), new ItemStack(Items.LECTERN)).item());
    }
}
