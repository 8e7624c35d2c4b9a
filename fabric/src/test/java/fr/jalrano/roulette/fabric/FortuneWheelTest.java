/*
 * Tests the fortune wheel through a Play session: nine-cell placement and its refusals, opening
 * from any part, a spin with its sounds and payout, a win chance rigged in the casino settings,
 * refused stakes, rendering, breaking and reloading the chunk mid-spin. Before each test,
 * croupier() makes gold nuggets a bet by sending a rules edit from the client. It does this in
 * creative with the croupier hand item in the off hand, then switches the server player and the
 * client game mode back to survival. Slot positions come from scanning every GUI pixel for the
 * slot the screen reports there. Spins are ticked until idle and then the dropped nuggets are
 * picked up.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.FortuneWheelBlock;
import fr.jalrano.roulette.FortuneWheelBlockEntity;
import fr.jalrano.roulette.FortuneWheelGame;
import fr.jalrano.roulette.FortuneWheelRenderState;
import fr.jalrano.roulette.FortuneWheelScreen;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alice places the fortune wheel in front of her (facing north), stakes gold nuggets, plays and is paid. */
class FortuneWheelTest {
    /**
     * Parts lie at (3 - part % 3, part / 3, 3) when placed against FLOOR: part 4 is CENTRE, which
     * holds the block entity, and part 8 is CORNER.
     */
    static final BlockPos FLOOR = new BlockPos(2, -1, 3), CENTRE = new BlockPos(2, 1, 3), CORNER = new BlockPos(1, 2, 3);
    @TempDir
    Path save;
    Play play;

    @BeforeEach
    void start() {
        play = new Play(save);
        // Without this rule gold nuggets would not be an accepted bet.
        croupier(new CasinoBetRules.EditPayload(CasinoBetRules.BET, BuiltInRegistries.ITEM.getKey(Items.GOLD_NUGGET)));
    }

    @AfterEach
    void stop() {
        play.close();
    }

    /** An edit sent by Alice as a creative croupier; she then plays in survival again. */
    void croupier(CustomPacketPayload edit) {
        play.creative();
        play.player.getInventory().setOffhandItem(new ItemStack(CroupierHandItem.ITEM));
        ClientPlayNetworking.send(edit);
        play.tick(1);
        play.player.setGameMode(GameType.SURVIVAL);
        // The client's local mode is reset too, so client-side clicks act as survival.
        play.mc.gameMode.setLocalMode(GameType.SURVIVAL);
    }

    FortuneWheelBlockEntity wheel() {
        return (FortuneWheelBlockEntity) play.level().getBlockEntity(CENTRE);
    }

    /** Where Alice points at a menu slot of the open screen. */
    double[] at(int slot) {
        var screen = (AbstractContainerScreen<?>) play.mc.screen;
        // Scanning rows from the top left, the first pixel where findSlot reports the slot is its
        // top-left corner, and adding 8 reaches its middle.
        for (int y = 0; y < play.mc.getGuiHeight(); y++)
            for (int x = 0; x < play.mc.getGuiWidth(); x++)
                if (screen.findSlot(x, y) == screen.getMenu().slots.get(slot))
                    return new double[] {x + 8, y + 8};
        // The slot is nowhere on the screen.
        throw new AssertionError("no slot " + slot);
    }

    /** Alice opens the wheel at a top corner and shift-clicks her held nuggets onto the bets. */
    void stake(int nuggets) {
        play.hold(Items.GOLD_NUGGET, nuggets);
        play.use(CORNER);
        // Menu slot 30 holds the nuggets, and a shift-click on it moves them onto the bets.
        double[] held = at(30);
        play.mc.mouseHandler.setShiftDown(true);
        play.mc.mouseHandler.click(held[0], held[1], 0);
        play.mc.mouseHandler.setShiftDown(false);
        play.tick(1);
    }

    void pressPlay() {
        Button button = (Button) play.mc.screen.children().stream().filter(Button.class::isInstance).findFirst().orElseThrow();
        play.mc.mouseHandler.click(button.getX() + 5, button.getY() + 5, 0);
        play.tick(1);
    }

    void stakeAndPlay(int nuggets) {
        stake(nuggets);
        pressPlay();
    }

    /** Alice mines the top corner until it breaks. */
    void mine() {
        play.player.connection.handleBlockBreak(CORNER);
        // Breaking is checked each tick, for at most 200 ticks, then one more tick runs.
        for (int i = 0; i < 200 && !play.level().getBlockState(CORNER).isAir(); i++)
            play.tick(1);
        play.tick(1);
    }

    /** Ticks until the wheel is idle again; then Alice picks up what came out. */
    int spinAndPickUp() {
        // The loop stops after 400 ticks even if the wheel still spins; the return value is the
        // nugget total after picking up.
        for (int i = 0; i < 400 && wheel().isSpinning(); i++)
            play.tick(1);
        return play.pickUp(Items.GOLD_NUGGET);
    }

    /** The wheel as the client draws it, from Alice's eyes. */
    FortuneWheelRenderState drawn(LevelRenderer renderer) {
        // The camera is put at the player's eye height before the block entities are drawn at
        // partial tick 0.
        renderer.camera.pos = new Vec3(0.5, 1.6, 0.5);
        renderer.renderBlockEntities(play.mc.level, 0);
        return (FortuneWheelRenderState) renderer.state(play.mc.level.getBlockEntity(CENTRE));
    }

    @Test
    void theWheelStandsOnNineCellsAndIsRefusedWhereACellIsBlockedOutOfTheWorldOrUnsupported() {
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        for (int part = 0; part < 9; part++)
            assertEquals(part, play.level().getBlockState(new BlockPos(3 - part % 3, part / 3, 3)).getValue(
                    FortuneWheelBlock.PART));
        assertEquals(0, play.count(RouletteMod.FORTUNE_WHEEL_ITEM));
        // From a floor at y 317 the top row would reach y 320, which the test expects to be
        // refused as out of the world.
        BlockPos high = new BlockPos(2, 317, 6);
        for (BlockPos floor : List.of(high.offset(-1, 0, 0), high, high.offset(1, 0, 0)))
            play.level().setBlock(floor, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // This plank fills part 6's cell of the wheel placed against (3, -1, 9).
        play.level().setBlock(new BlockPos(4, 2, 9), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // Removing this floor block leaves a bottom cell of the wheel placed against (2, -1, 12)
        // unsupported.
        play.level().setBlock(new BlockPos(1, -1, 12), Blocks.AIR.defaultBlockState(), 3);
        for (BlockPos floor : List.of(high, new BlockPos(3, -1, 9), new BlockPos(2, -1, 12))) {
            play.place(RouletteMod.FORTUNE_WHEEL_ITEM, floor);
            // Each refused placement leaves the cell above the floor empty and the wheel item in
            // the inventory.
            assertTrue(play.level().getBlockState(floor.above()).isAir(), floor::toString);
            assertEquals(1, play.count(RouletteMod.FORTUNE_WHEEL_ITEM));
        }
    }

    @Test
    void anyPartOpensTheScreenAndASpinningWheelIsBusy() {
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        play.use(CORNER);
        assertInstanceOf(FortuneWheelScreen.class, play.mc.screen);
        play.mc.keyboardHandler.press(KeyEvent.ESCAPE);
        stakeAndPlay(4);
        assertNull(play.mc.screen);
        // Part 1, at (2, 0, 3), is used mid-spin: no screen opens, only the busy message.
        play.use(FLOOR.above());
        assertNull(play.mc.screen);
        assertEquals("message.roulettecasino.fortune_wheel.busy", play.overlay());
    }

    @Test
    void aSpinTurnsToTheDrawnSegmentWithItsSoundsAndPaysCountTimesQuartersOverFour() {
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        LevelRenderer renderer = new LevelRenderer();
        int quarters = 0;
        // At most 20 spins, stopping after the first winning one.
        for (int spin = 0; spin < 20 && quarters == 0; spin++) {
            play.hold(Items.GOLD_NUGGET, 12);
            play.use(CORNER);
            // Alice picks up her twelve nuggets and drags them over the three bet slots: four on each.
            play.mc.mouseHandler.click(at(30)[0], at(30)[1], 0);
            play.mc.mouseHandler.drag(0, at(0), at(0), at(1), at(2));
            play.tick(1);
            pressPlay();
            int before = play.count(Items.GOLD_NUGGET);
            // The stakes synced to the client renderer, four per bet slot.
            assertArrayEquals(new int[] {4, 4, 4}, drawn(renderer).counts);
            int paid = spinAndPickUp() - before;
            FortuneWheelRenderState state = drawn(renderer);
            // The payout is the total stake times quarters over four in integer arithmetic; for
            // example, 6 quarters on 12 nuggets pays 18.
            assertEquals(12 * state.quarters / 4, paid);
            // The negated final turn, rounded, gives the segment whose quarters must match those
            // drawn.
            assertEquals(state.quarters, FortuneWheelGame.quarters((int) Math.round(-state.turn)));
            quarters = state.quarters;
        }
        assertTrue(quarters > 0);
        assertTrue(play.level().sounds().containsAll(List.of(RouletteMod.WHEEL_SPIN, RouletteMod.WHEEL_CLICK,
                RouletteMod.WHEEL_STOP, RouletteMod.WHEEL_PAYOUT)));
    }

    /** At a win chance of 100 every spin stops on a winning segment (over four quarters). */
    @Test
    void aFixedWinChanceInTheCasinoSettingsRigsEveryDraw() {
        // A win chance of 100 for the wheel, set the same way as the bet rule.
        croupier(new CasinoSettings.EditPayload("wheel", 0, "chance", "", "", 100, false));
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        for (int spin = 0; spin < 6; spin++) {
            stakeAndPlay(4);
            // Each spin of four must give back more than the four staked.
            assertTrue(spinAndPickUp() > 4);
        }
    }

    @Test
    void playingWhenNoStakeIsStillAcceptedReturnsItAndSaysNoBet() {
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        stake(4);
        // The nuggets already on the bets stop counting as a bet before the press, so they are
        // returned.
        croupier(new CasinoBetRules.EditPayload(CasinoBetRules.NOT_A_BET, BuiltInRegistries.ITEM.getKey(Items.GOLD_NUGGET)));
        pressPlay();
        assertEquals("message.roulettecasino.fortune_wheel.no_bet", play.overlay());
        assertEquals(4, play.count(Items.GOLD_NUGGET));
    }

    @Test
    void theRendererDrawsTheSyncedWheelPennantAndBulbs() {
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        stakeAndPlay(4);
        // Forty ticks in, the wheel is still turning.
        play.tick(40);
        LevelRenderer renderer = new LevelRenderer();
        FortuneWheelRenderState state = drawn(renderer);
        SubmitNodeCollector frame = renderer.renderBlockEntities(play.mc.level, 0);
        // The wheel texture accounts for exactly 116 vertices in this frame.
        assertEquals(116, frame.vertexCounts().get(RenderTypes.entityCutout(RouletteMod.id("textures/entity/fortune_wheel.png"))));
        assertTrue(state.speed > 0);
        int lit = 0;
        for (float bulb : state.bulbs)
            lit += bulb == 1 ? 1 : 0;
        // Exactly four bulbs are at full brightness.
        assertEquals(4, lit);
        // The drawn texts must include a multiplication sign followed by 4.
        assertTrue(frame.texts().contains("\u00D74"), frame.texts()::toString);
    }

    @Test
    void breakingAnyPartRemovesTheWheelWithOneDropAndThrowsOutStakesAndPendingPayouts() {
        croupier(new CasinoSettings.EditPayload("wheel", 0, "chance", "", "", 100, false));
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        // Staked but not played, so breaking only has the stake of four to throw out.
        stake(4);
        mine();
        for (int part = 0; part < 9; part++)
            assertTrue(play.level().getBlockState(new BlockPos(3 - part % 3, part / 3, 3)).isAir());
        // Breaking any part clears all nine cells and drops one wheel item.
        assertEquals(1, play.pickUp(RouletteMod.FORTUNE_WHEEL_ITEM));
        assertEquals(4, play.count(Items.GOLD_NUGGET));
        // A rigged winning spin, broken at once in creative: its payout is still pending.
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        stakeAndPlay(4);
        int before = play.count(Items.GOLD_NUGGET);
        // In creative the wheel breaks at once, before the rigged win is paid, so the pending
        // payout is thrown out too.
        play.creative();
        mine();
        assertTrue(play.pickUp(Items.GOLD_NUGGET) - before > 4);
    }

    @Test
    void aSpinResumesWhenItsChunkLoadsAgain() {
        play.place(RouletteMod.FORTUNE_WHEEL_ITEM, FLOOR);
        stakeAndPlay(8);
        play.tick(20);
        // The chunk stays unloaded for twenty ticks before it loads again, and its scheduled tick
        // must be back.
        play.level().unloadChunk(0, 0);
        play.tick(20);
        play.level().getChunk(0, 0);
        assertTrue(play.level().hasScheduledTick(CENTRE, RouletteMod.FORTUNE_WHEEL));
        int paid = spinAndPickUp();
        // The resumed spin pays by the same quarters formula, and afterwards the wheel opens again
        // instead of being busy.
        assertEquals(8 * drawn(new LevelRenderer()).quarters / 4, paid);
        play.use(CORNER);
        assertInstanceOf(FortuneWheelScreen.class, play.mc.screen);
    }
}
