/*
 * Plays roulette through the client: placing the two-by-two table, staking gold nuggets with
 * clicks found by scanning the screen, spinning, breaking the table and editing casino settings as
 * a croupier. Each test starts a fresh Play on a temporary save, with gold nuggets as the only bet
 * item; teardown closes the game and unbinds the tag. The four cells sit at TABLE offset by (part
 * & 1, 0, part >> 1), so parts 0..3 cover x 0..1 and z 3..4. Croupier edits go through settings
 * packets while Alice holds the hand in creative mode, after which she returns to survival.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBets;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CasinoSettingsClient;
import fr.jalrano.roulette.CasinoSettingsScreen;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.RouletteBlock;
import fr.jalrano.roulette.RouletteBlockEntity;
import fr.jalrano.roulette.RouletteMod;
import fr.jalrano.roulette.RouletteScreen;
import fr.jalrano.roulette.RouletteSpin;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alice at the roulette table through the Fabric start; gold nuggets are the casino's bets. */
class RouletteTableTest {
    /**
     * FAR is TABLE offset by (1, 0, 1), the cell (1, 0, 4) that holds part 3, diagonal from TABLE.
     */
    static final BlockPos FLOOR = new BlockPos(0, -1, 3), TABLE = new BlockPos(0, 0, 3), FAR = TABLE.offset(1, 0, 1);
    /**
     * The menu index used for Alice's selected hotbar slot: 9 + 27 = 36, which comes after the 9
     * bet slots checked below.
     */
    static final int HOTBAR = 9 + 27;
    @TempDir
    Path save;
    Play play;

    @BeforeEach
    void start() {
        play = new Play(save);
        // Gold nuggets are the one bet item for each test.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of(Items.GOLD_NUGGET));
    }

    @AfterEach
    void stop() {
        play.close();
        // Binds the bet tag to an empty list, so later tests start with no bet items.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of());
    }

    RouletteBlockEntity table() {
        return (RouletteBlockEntity) play.level().getBlockEntity(TABLE);
    }

    /** Alice, holding gold nuggets, uses the table at {@code part}. */
    void open(BlockPos part, int nuggets) {
        // Holding the nuggets before using the table puts them in the selected slot, where
        // click(HOTBAR) later picks them up.
        play.hold(Items.GOLD_NUGGET, nuggets);
        play.use(part);
        assertInstanceOf(RouletteScreen.class, play.mc.screen);
    }

    /** A left click on menu slot {@code index} where the screen draws it. */
    void click(int index) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) play.mc.screen;
        Slot slot = screen.getMenu().getSlot(index);
        // Scans every GUI pixel until findSlot returns the wanted slot. It clicks one pixel
        // further in and ticks. A slot that is never drawn fails the test.
        for (int x = 0; x < play.mc.getGuiWidth(); x++)
            for (int y = 0; y < play.mc.getGuiHeight(); y++)
                if (screen.findSlot(x, y) == slot) {
                    play.mc.mouseHandler.click(x + 1, y + 1, 0);
                    play.tick(1);
                    return;
                }
        throw new AssertionError("slot " + index + " is not drawn");
    }

    Button playButton() {
        // The first Button among the screen's children.
        return (Button) play.mc.screen.children().stream().filter(Button.class::isInstance).findFirst().orElseThrow();
    }

    void pressPlay() {
        // Clicks two pixels inside the button. The tick lets the server run the spin request.
        play.mc.mouseHandler.click(playButton().getX() + 2, playButton().getY() + 2, 0);
        play.tick(1);
    }

    void survival() {
        play.player.setGameMode(GameType.SURVIVAL);
        play.mc.gameMode.setLocalMode(GameType.SURVIVAL);
    }

    /** Alice, as a creative croupier with the hand, edits the casino settings, then plays in survival again. */
    void croupier(String target, String action, String item, String result, int value, boolean flag) {
        play.creative();
        play.hold(CroupierHandItem.ITEM, 1);
        // Settings aimed at "machine" carry the table's packed position. Other targets send 0.
        long position = target.equals("machine") ? TABLE.asLong() : 0;
        ClientPlayNetworking.send(new CasinoSettings.EditPayload(target, position, action, item, result, value, flag));
        play.tick(1);
        survival();
    }

    @Test
    void theTableStandsOnFourFreeCellsAndIsRefusedWhenOneIsTaken() {
        // For parts 0..3, the blockstate's PART value must match the cell at (part & 1, 0, part >>
        // 1).
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        for (int part = 0; part < 4; part++)
            assertEquals(part, play.level().getBlockState(TABLE.offset(part & 1, 0, part >> 1)).getValue(RouletteBlock.PART));
        // Glass at (3, 0, 4) occupies one of the four cells a table placed from (2, -1, 3) would
        // need. Placement is refused and the held table item stays.
        play.place(Items.GLASS, new BlockPos(3, -1, 4));
        play.place(RouletteMod.TABLE_ITEM, new BlockPos(2, -1, 3));
        assertTrue(play.level().getBlockState(new BlockPos(2, 0, 3)).isAir());
        assertEquals(1, play.count(RouletteMod.TABLE_ITEM));
    }

    @Test
    void anyPartOpensTheScreenOnTheTablesSyncedStakes() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        open(TABLE, 8);
        // Picks up the 8 held nuggets and drops them in bet slot 0.
        click(HOTBAR);
        click(0);
        play.mc.keyboardHandler.press(KeyEvent.ESCAPE);
        // Opening from the far cell with only 1 nugget held still shows 8 in slot 0. The stake
        // lives in the table and is synced to the client.
        open(FAR, 1);
        assertEquals(8, play.mc.player.containerMenu.getSlot(0).getItem().getCount());
    }

    @Test
    void stakesGoInOneColourAndOnlyAsTheBetRulesAccept() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        play.player.getInventory().setItem(1, new ItemStack(Items.GOLD_NUGGET, 4));
        play.player.getInventory().setItem(2, new ItemStack(Items.OAK_PLANKS, 4));
        open(TABLE, 8);
        // Shift-clicking moves the 8 nuggets into slot 0. Shift-clicking the planks moves nothing.
        play.mc.mouseHandler.setShiftDown(true);
        click(HOTBAR);
        click(HOTBAR + 2);
        play.mc.mouseHandler.setShiftDown(false);
        // Plain clicks place the 4 loose nuggets. Slot 1 refuses them and slot 3 accepts them.
        // Slot 6 refuses the planks.
        click(HOTBAR + 1);
        click(1);
        click(3);
        click(HOTBAR + 2);
        click(6);
        assertEquals(List.of(8, 0, 0, 4, 0, 0, 0, 0, 0), java.util.stream.IntStream.range(0, 9).mapToObj(i -> table().bets().getItem(i).getCount()).toList());
    }

    @Test
    void aStakedSpinPaysByItsPocketAndKeepsLosingStakes() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        boolean won = false, lost = false;
        // Spins up to 16 times until at least one win and one loss are seen.
        for (int spin = 0; spin < 16 && !(won && lost); spin++) {
            open(TABLE, 8);
            // Nuggets Alice holds apart from the 8 about to be staked, such as earlier winnings.
            int kept = play.count(Items.GOLD_NUGGET) - 8;
            click(HOTBAR);
            click(0);
            pressPlay();
            assertNull(play.mc.screen);
            play.tick(RouletteSpin.DURATION + 20);
            // Red means the resting pocket's colour is 0. An 8-nugget red stake returns 16. A loss
            // returns nothing, so only the kept nuggets come back.
            boolean red = RouletteSpin.color(RouletteSpin.pocket(table().restingFrame())) == 0;
            assertEquals(kept + (red ? 16 : 0), play.pickUp(Items.GOLD_NUGGET));
            won |= red;
            lost |= !red;
        }
        assertTrue(won && lost);
    }

    @Test
    void playIsRefusedWithoutAStakeAndWithStakesOnTwoColours() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        open(TABLE, 8);
        click(HOTBAR);
        click(0);
        // Written straight into the table's inventory, bypassing the menu, so two colours hold
        // stakes at once.
        table().bets().setItem(1, new ItemStack(Items.GOLD_NUGGET, 2)); // an old save's black stake
        play.tick(1);
        assertFalse(playButton().active);
        assertTrue(play.mc.render().texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList()
                .contains("Bet on one color only"));
        // Sends the button click packet directly, since the Play button is inactive. The server
        // must still refuse it with the several-colours message.
        play.mc.gameMode.handleInventoryButtonClick(play.mc.player.containerMenu.containerId, 0);
        play.tick(1);
        assertEquals("gui.roulettecasino.roulette.several", play.overlay());
        table().bets().removeItemNoUpdate(1);
        play.tick(1);
        // With the tag emptied, the remaining nugget stake is no longer a bet. Play is refused,
        // all 8 nuggets return, and no spin starts.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of()); // the casino no longer takes nuggets
        pressPlay();
        assertEquals("message.roulettecasino.no_bet", play.overlay());
        assertEquals(8, play.count(Items.GOLD_NUGGET));
        assertFalse(table().isSpinning());
    }

    @Test
    void theClientFollowsTheSpinAndTheRendererDrawsWheelBallAndBets() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        open(TABLE, 8);
        click(HOTBAR);
        click(0);
        pressPlay();
        RouletteBlockEntity client = (RouletteBlockEntity) play.mc.level.getBlockEntity(TABLE);
        // After the spin starts, the client's block entity must hold the same plan and start time
        // as the server's.
        assertEquals(List.of(table().plan(), table().spinStart()), List.of(client.plan(), client.spinStart()));
        LevelRenderer renderer = new LevelRenderer();
        renderer.camera.pos = new Vec3(1, 1.6, 0);
        SubmitNodeCollector frame = renderer.renderBlockEntities(play.mc.level, 0);
        // The renderer draws the red label and the ×8 stake.
        assertEquals(List.of("Red", "×8"), frame.texts());
        // The first vertex of the second geometry submit, which this test tracks as the ball, must
        // move over ten ticks.
        Vector3f ball = frame.submits(SubmitNodeCollector.Geometry.class).get(1).vertices().getFirst().position;
        play.tick(10);
        frame = renderer.renderBlockEntities(play.mc.level, 0);
        assertNotEquals(ball, frame.submits(SubmitNodeCollector.Geometry.class).get(1).vertices().getFirst().position);
    }

    @Test
    void breakingThrowsOutStakesAndUnpaidWinningsAndDropsOneTable() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        open(TABLE, 8);
        click(HOTBAR);
        click(0);
        // Breaking part 3 clears all four cells. It returns the 8-nugget stake and one table item.
        play.player.connection.handleBlockBreak(FAR);
        play.tick(100);
        for (int part = 0; part < 4; part++)
            assertTrue(play.level().getBlockState(TABLE.offset(part & 1, 0, part >> 1)).isAir());
        assertEquals(List.of(8, 1), List.of(play.pickUp(Items.GOLD_NUGGET), play.pickUp(RouletteMod.TABLE_ITEM)));
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        // Sets this table's win chance to 100, so the spin staked below is expected to pay.
        croupier("machine", "chance", "", "", 100, false);
        open(TABLE, 8);
        click(HOTBAR);
        click(0);
        pressPlay();
        List<Integer> held = List.of(play.count(Items.GOLD_NUGGET), play.count(RouletteMod.TABLE_ITEM));
        // The table is broken right after Play is pressed. Alice must still collect 16 nuggets and
        // one more table item than she held.
        play.player.connection.handleBlockBreak(TABLE);
        play.tick(100);
        assertEquals(List.of(held.get(0) + 16, held.get(1) + 1),
                List.of(play.pickUp(Items.GOLD_NUGGET), play.pickUp(RouletteMod.TABLE_ITEM)));
    }

    @Test
    void onlyABreakableCasinoLetsSurvivalPlayersAndExplosionsBreakTheTable() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        // With breakable turned off, a survival break attempt and an explosion of power 2 next to
        // the far cell both leave the table and its block entity in place.
        croupier("world", "breakable", "", "", 0, false);
        play.hold(Items.GOLD_NUGGET, 1);
        play.player.connection.handleBlockBreak(FAR);
        play.tick(200);
        play.level().explode(null, 1, 0.5, 4, 2);
        assertTrue(play.level().getBlockState(FAR).is(RouletteMod.TABLE));
        assertInstanceOf(RouletteBlockEntity.class, play.level().getBlockEntity(TABLE));
        // Once breakable is turned on, the same explosion clears the table.
        croupier("world", "breakable", "", "", 0, true);
        play.level().explode(null, 1, 0.5, 4, 2);
        assertTrue(play.level().getBlockState(TABLE).isAir());
    }

    @Test
    void aCroupiersWinChanceAndExchangeRulePayEveryRedStakeInGoldBlocks() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        // A 100 chance makes every spin pay. The exchange rule maps gold nuggets to gold blocks at
        // 1.
        croupier("machine", "chance", "", "", 100, false);
        croupier("world", "exchange", "minecraft:gold_nugget", "minecraft:gold_block", 1, false);
        for (int spin = 0; spin < 5; spin++) {
            open(TABLE, 8);
            click(HOTBAR);
            click(0);
            pressPlay();
            play.tick(RouletteSpin.DURATION + 20);
        }
        // Five winning spins at 8 staked pay 5 × 16 = 80. All of it comes as gold blocks and none
        // as nuggets.
        assertEquals(List.of(0, 80), List.of(play.pickUp(Items.GOLD_NUGGET), play.pickUp(Items.GOLD_BLOCK)));
    }

    @Test
    void theCroupiersHandOpensTheTablesSettings() {
        play.place(RouletteMod.TABLE_ITEM, FLOOR);
        play.hold(CroupierHandItem.ITEM, 1);
        // In survival, the hand only sends the creative-only message and opens no settings screen.
        play.use(FAR);
        assertEquals(List.of("message.roulettecasino.croupier_hand.creative_only", false),
                List.of(play.overlay(), play.mc.screen instanceof CasinoSettingsScreen));
        play.creative();
        play.use(FAR);
        assertInstanceOf(CasinoSettingsScreen.class, play.mc.screen);
        // Using the far cell opens the settings for "machine" at TABLE's packed position, not at
        // the clicked cell.
        assertEquals(List.of("machine", TABLE.asLong()),
                List.of(CasinoSettingsClient.view().target(), CasinoSettingsClient.view().position()));
    }
}
