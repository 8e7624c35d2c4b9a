/*
 * Drives a full Plinko game through the client: placing the three-by-three wall, opening it,
 * staking gold nuggets with real mouse clicks, dropping balls and collecting payouts. Each test
 * gets a fresh Play on a temporary save, with gold nuggets bound as the only bet item; teardown
 * closes the game and clears the item tags. Stakes go in by clicking the player's slot and then a
 * bet slot. Payouts are checked against owed(), which replays the payout rule from the plan that
 * the client's block entity received. Loops that wait on the machine or on block breaking are
 * capped in ticks, so a stuck game ends the test instead of hanging it.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoBets;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.FairPayout;
import fr.jalrano.roulette.PlinkoBlockEntity;
import fr.jalrano.roulette.PlinkoDrop;
import fr.jalrano.roulette.PlinkoGame;
import fr.jalrano.roulette.PlinkoMenu;
import fr.jalrano.roulette.PlinkoScreen;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plinko as Alice plays it through the Fabric start. The wall stands on x -1..1, y 0..2, z 3, facing her. */
class PlinkoTest {
    /**
     * FLOOR is the block clicked to place the wall. ANCHOR, the middle cell of the wall, holds the
     * block entity. CORNER is the top cell at x = 1.
     */
    static final BlockPos FLOOR = new BlockPos(0, -1, 3), ANCHOR = new BlockPos(0, 1, 3), CORNER = new BlockPos(1, 2, 3);
    @TempDir Path save;
    Play play;

    @BeforeEach void start() {
        play = new Play(save);
        // Makes gold nuggets the one item the bet slots accept during each test.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of(Items.GOLD_NUGGET));
    }

    @AfterEach void stop() {
        play.close();
        // Clears every item tag, including the bet tag, so nothing carries over to the next test.
        BuiltInRegistries.ITEM.clearTags();
    }

    PlinkoBlockEntity machine() {
        return (PlinkoBlockEntity) play.level().getBlockEntity(ANCHOR);
    }

    /**
     * Counts Plinko cells over x -1..1 and y 0..2 at z 3. A complete wall gives 9, and a removed
     * one gives 0.
     */
    int parts() {
        int parts = 0;
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 2; y++)
                parts += play.level().getBlockState(new BlockPos(x, y, 3)).is(RouletteMod.PLINKO) ? 1 : 0;
        return parts;
    }

    /**
     * Treats the screen's first child widget as the Play button.
     */
    AbstractWidget playButton() {
        return play.mc.screen.children().getFirst();
    }

    /** A left click on a slot of the open screen (the window's corner is found from the Play button). */
    void click(Slot slot) {
        AbstractWidget button = playButton();
        // Button-relative offsets turn the slot's menu coordinates into screen coordinates. The
        // tick lets the server handle the click.
        play.mc.mouseHandler.click(button.getX() - 76 + slot.x + 8, button.getY() - 137 + slot.y + 8, 0);
        play.tick(1);
    }

    /** Puts the stacks in Alice's first hotbar slots, then moves each into the bet slot of the same number. */
    void stake(ItemStack... stacks) {
        // Fills hotbar slots 0..n-1 on the server. The tick syncs them to the client before any
        // click.
        for (int i = 0; i < stacks.length; i++)
            play.player.getInventory().setItem(i, stacks[i]);
        play.tick(1);
        List<Slot> slots = ((PlinkoScreen) play.mc.screen).getMenu().slots;
        for (int i = 0; i < stacks.length; i++) {
            int hotbar = i;
            // First click picks up the stack from the menu slot backed by Alice's inventory slot
            // i. Second click drops it on menu slot i, so stake i lands in bet slot i.
            click(slots.stream().filter(s -> s.container == play.mc.player.getInventory() && s.getContainerSlot() == hotbar)
                    .findFirst().orElseThrow());
            click(slots.get(i));
        }
    }

    void pressPlay() {
        AbstractWidget button = playButton();
        // Clicks five pixels inside the button's corner.
        play.mc.mouseHandler.click(button.getX() + 5, button.getY() + 5, 0);
        play.tick(1);
    }

    /** Places the wall, opens it and drops one ball per stake of gold nuggets. */
    void drop(int... stakes) {
        play.place(RouletteMod.PLINKO_ITEM, FLOOR);
        play.use(ANCHOR);
        // For example, drop(5, 6, 7) stakes 5, 6 and 7 nuggets in bet slots 0, 1 and 2.
        stake(Arrays.stream(stakes).mapToObj(n -> new ItemStack(Items.GOLD_NUGGET, n)).toArray(ItemStack[]::new));
        pressPlay();
    }

    /** What the balls of the client machine's drop owe: stake × quarters / 4, the remainder's extra nugget drawn per slot. */
    int owed() {
        // Reads the client's copy of the block entity, so the result also depends on the plan
        // having been synced to the client.
        PlinkoBlockEntity shown = (PlinkoBlockEntity) play.mc.level.getBlockEntity(ANCHOR);
        PlinkoDrop.Plan plan = shown.plan();
        int owed = 0;
        for (int ball = 0; ball < shown.ballCount(); ball++) {
            int slot = shown.slotOf(ball);
            // Worth is measured in quarters of a nugget. A stake of 5 on a pocket worth 6 quarters
            // gives 30.
            int worth = shown.displayedBet(slot).getCount() * PlinkoGame.quarters(plan.ball(ball).pocket());
            // With a worth of 30, the ball owes 30 / 4 = 7 nuggets, plus one more when the roll
            // for this seed and slot is below 30 % 4 = 2.
            owed += worth / 4 + (FairPayout.roll(plan.seed(), slot, 4) < worth % 4 ? 1 : 0);
        }
        return owed;
    }

    void tickWhilePlaying() {
        // Ticks until the machine stops playing, or stops after 1000 ticks.
        for (int t = 0; machine().isPlaying() && t < 1000; t++)
            play.tick(1);
    }

    @Test
    void theItemPlacesTheWallOverWaterAndIsRefusedWhenACellIsTaken() {
        // Water at the corner cell must not block placement.
        play.level().setBlock(CORNER, Blocks.WATER.defaultBlockState(), 3);
        play.place(RouletteMod.PLINKO_ITEM, FLOOR);
        // The wall took all 9 cells and used up the single held item. The client also has the
        // block entity.
        assertEquals(9, parts());
        assertEquals(0, play.count(RouletteMod.PLINKO_ITEM));
        assertInstanceOf(PlinkoBlockEntity.class, play.mc.level.getBlockEntity(ANCHOR));
        // Four blocks east, with glass on the new wall's top corner, placement must fail. The item
        // stays in hand, and neither the server nor the client shows a block above the floor.
        BlockPos floor = FLOOR.relative(Direction.EAST, 4);
        play.level().setBlock(CORNER.relative(Direction.EAST, 4), Blocks.GLASS.defaultBlockState(), 3);
        play.place(RouletteMod.PLINKO_ITEM, floor);
        assertEquals(1, play.count(RouletteMod.PLINKO_ITEM));
        assertTrue(play.level().getBlockState(floor.above()).isAir());
        assertTrue(play.mc.level.getBlockState(floor.above()).isAir());
    }

    @Test
    void usingAnyPartOpensTheScreenAndSaysBusyWhileBallsFall() {
        play.place(RouletteMod.PLINKO_ITEM, FLOOR);
        // Clicking the top corner instead of the anchor still opens the screen. The server menu
        // points at the anchor's block entity.
        play.use(CORNER);
        assertInstanceOf(PlinkoScreen.class, play.mc.screen);
        assertSame(machine(), ((PlinkoMenu) play.player.containerMenu).machine());
        stake(new ItemStack(Items.GOLD_NUGGET, 3));
        pressPlay();
        // Pressing Play closes the screen.
        assertNull(play.mc.screen);
        // A bottom-corner cell used mid-drop keeps the screen closed and sends the busy message.
        // Once the drop ends, the same click opens the screen again.
        play.use(new BlockPos(-1, 0, 3));
        assertNull(play.mc.screen);
        assertEquals("message.roulettecasino.plinko.busy", play.overlay());
        tickWhilePlaying();
        play.use(new BlockPos(-1, 0, 3));
        assertInstanceOf(PlinkoScreen.class, play.mc.screen);
    }

    @Test
    void aDropPaysEachStakeByThePocketItsBallReached() {
        drop(5, 6, 7);
        // All 18 staked nuggets left Alice's inventory, and three stakes mean three balls.
        assertEquals(0, play.count(Items.GOLD_NUGGET));
        assertEquals(3, machine().ballCount());
        // The owed amount is worked out before the balls land, from the plan alone. The payout
        // must then match it exactly once picked up.
        int owed = owed();
        tickWhilePlaying();
        assertFalse(play.drops().isEmpty());
        assertEquals(owed, play.pickUp(Items.GOLD_NUGGET));
    }

    @Test
    void onlyBetsGoInTheSlotsAndAStakeThatIsNoLongerABetComesBackWithNoBet() {
        play.place(RouletteMod.PLINKO_ITEM, FLOOR);
        play.use(ANCHOR);
        // Planks in slot 0 are refused, so that bet slot stays empty. Nuggets in slot 1 are
        // accepted.
        stake(new ItemStack(Items.OAK_PLANKS, 4), new ItemStack(Items.GOLD_NUGGET, 4));
        assertTrue(machine().bets().getItem(0).isEmpty());
        assertEquals(4, machine().bets().getItem(1).getCount());
        play.creative();
        play.player.getInventory().setItem(8, new ItemStack(CroupierHandItem.ITEM));
        play.player.getInventory().setSelectedSlot(8);
        // As a creative croupier holding the hand, Alice marks gold nuggets as not a bet. The
        // staked nuggets are then no longer valid bets.
        ClientPlayNetworking.send(new CasinoBetRules.EditPayload(CasinoBetRules.NOT_A_BET, BuiltInRegistries.ITEM.getKey(Items.GOLD_NUGGET)));
        play.tick(1);
        pressPlay();
        assertEquals("message.roulettecasino.plinko.no_bet", play.overlay());
        assertFalse(machine().isPlaying());
        // Play is refused, nothing starts, and the 4 staked nuggets are back in Alice's inventory.
        assertEquals(4, play.count(Items.GOLD_NUGGET));
    }

    @Test
    void theRendererDrawsTheBallsLightsAndPanelOfTheSyncedMachine() {
        play.place(RouletteMod.PLINKO_ITEM, FLOOR);
        LevelRenderer renderer = new LevelRenderer();
        // The camera is placed in front of the wall so the block entity is drawn.
        renderer.camera.pos = new Vec3(0.5, 1.6, 0.5);
        SubmitNodeCollector idle = renderer.renderBlockEntities(play.mc.level, 0);
        // An idle machine draws no text.
        assertEquals(List.of(), idle.texts());
        play.use(ANCHOR);
        stake(new ItemStack(Items.GOLD_NUGGET, 5), new ItemStack(Items.GOLD_NUGGET, 6));
        pressPlay();
        play.tick(30);
        SubmitNodeCollector falling = renderer.renderBlockEntities(play.mc.level, 0);
        // Thirty ticks into a drop, the renderer draws the title and one multiplier label per
        // stake, and submits more vertices on the Plinko texture than when idle.
        assertEquals(List.of("Plinko", "×5", "×6"), falling.texts());
        assertTrue(sheetVertices(falling) > sheetVertices(idle));
        // The plan is taken before the drop ends. After the end, each ball's pocket multiplier
        // must appear among the drawn texts.
        PlinkoDrop.Plan plan = machine().plan();
        tickWhilePlaying();
        List<String> shown = renderer.renderBlockEntities(play.mc.level, 0).texts();
        for (int ball = 0; ball < 2; ball++)
            assertTrue(shown.contains(Component.translatable(PlinkoGame.multiplierKey(PlinkoGame.quarters(plan.ball(ball).pocket()))).getString()), shown::toString);
    }

    static int sheetVertices(SubmitNodeCollector frame) {
        // Vertices submitted with the Plinko texture's cutout render type in one frame.
        return frame.vertexCounts().get(RenderTypes.entityCutout(RouletteMod.id("textures/entity/plinko.png")));
    }

    @Test
    void breakingAPartThrowsOutStakesAndWinningsAndRemovesTheWall() {
        play.place(RouletteMod.PLINKO_ITEM, FLOOR);
        play.use(ANCHOR);
        stake(new ItemStack(Items.GOLD_NUGGET, 4));
        // Escape closes the screen while the 4 nuggets stay staked in the machine.
        play.mc.keyboardHandler.press(KeyEvent.ESCAPE);
        breakPart(CORNER);
        // Breaking one corner removes all 9 cells. The stake comes back as drops, along with one
        // Plinko item.
        assertEquals(0, parts());
        assertEquals(4, play.pickUp(Items.GOLD_NUGGET));
        assertEquals(1, play.count(RouletteMod.PLINKO_ITEM));
        drop(5, 6, 7); // the hotbar slots the picked-up items went to are filled anew
        int owed = owed();
        // Breaking a bottom cell mid-drop must still pay what the plan owes, after the hundred
        // ticks allowed.
        breakPart(new BlockPos(-1, 0, 3));
        assertEquals(0, parts());
        play.tick(100);
        assertEquals(owed, play.pickUp(Items.GOLD_NUGGET));
    }

    void breakPart(BlockPos pos) {
        // Breaking takes ticks to finish, so the loop waits up to 200 ticks for the cell to stop
        // being Plinko.
        play.player.connection.handleBlockBreak(pos);
        for (int t = 0; t < 200 && play.level().getBlockState(pos).is(RouletteMod.PLINKO); t++)
            play.tick(1);
    }

    @Test
    void aDropGoesOnWhenItsChunkLoadsAgain() {
        drop(5, 6, 7);
        int owed = owed();
        play.tick(20);
        // Unloading and reloading the chunk that holds the wall must keep the scheduled tick and
        // the running drop. The drop then pays the amount worked out before the unload.
        play.level().unloadChunk(0, 0);
        play.level().getChunk(0, 0);
        assertTrue(play.level().hasScheduledTick(ANCHOR, RouletteMod.PLINKO));
        assertTrue(machine().isPlaying());
        tickWhilePlaying();
        assertEquals(owed, play.pickUp(Items.GOLD_NUGGET));
    }
}
