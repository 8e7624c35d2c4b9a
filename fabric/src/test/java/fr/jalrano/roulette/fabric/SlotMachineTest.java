/*
 * Tests the slot machine end to end through a `Play` harness that runs a server and a client
 * together. Each test starts a fresh world in a temporary save, makes gold nuggets the only bet
 * item and places the machine on `FLOOR` before it acts. The tests share helpers that read the
 * machine's block entity, check that all three parts agree on server and client, stake a held
 * stack through the screen, and press Play. `pull` and `winningPull` return the multiplier the
 * chosen stops pay, so payout checks can compute the expected nugget count before the reels stop.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBets;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.RouletteMod;
import fr.jalrano.roulette.SlotMachineBlock;
import fr.jalrano.roulette.SlotMachineBlockEntity;
import fr.jalrano.roulette.SlotMachineGame;
import fr.jalrano.roulette.SlotMachinePart;
import fr.jalrano.roulette.SlotMachineRenderState;
import fr.jalrano.roulette.SlotMachineScreen;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The slot machine as Alice plays it: placed on the floor three blocks south of her, facing her. */
class SlotMachineTest {
    /**
     * The machine stands on `FLOOR` at y -1, so its parts fill y 0 to 2 and `TOP` is two above
     * `LOWER`; `BESIDE` is one block east of the floor and `BEHIND` one block south.
     */
    static final BlockPos FLOOR = new BlockPos(0, -1, 3), LOWER = FLOOR.above(), TOP = LOWER.above(2),
            BESIDE = FLOOR.relative(Direction.EAST), BEHIND = FLOOR.relative(Direction.SOUTH);
    /**
     * JUnit creates a new empty directory for each test, so no world state carries over between
     * tests.
     */
    @TempDir
    Path save;
    Play play;

    @BeforeEach
    void start() {
        play = new Play(save);
        // Gold nuggets become the only member of the bets tag, so any other item staked, such as
        // oak planks, never counts as a bet.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of(Items.GOLD_NUGGET));
        play.place(RouletteMod.SLOT_MACHINE_ITEM, FLOOR);
    }

    @AfterEach
    void stop() {
        play.close();
    }

    /**
     * The block entity is read at the lower part, and the lookup gives null once that part is
     * gone.
     */
    SlotMachineBlockEntity machine() {
        return (SlotMachineBlockEntity) play.level().getBlockEntity(LOWER);
    }

    /**
     * Each part's ordinal is its height above `LOWER`; a part fails the check if the server block
     * or its `HALF` differs, or if the client's state is not the same state object.
     */
    boolean standing() {
        for (SlotMachinePart part : SlotMachinePart.values()) {
            var state = play.level().getBlockState(LOWER.above(part.ordinal()));
            if (!state.is(RouletteMod.SLOT_MACHINE) || state.getValue(SlotMachineBlock.HALF) != part
                    || play.mc.level.getBlockState(LOWER.above(part.ordinal())) != state)
                return false;
        }
        return true;
    }

    /** Opens the machine by its middle part and moves the held stack into the bet slot. */
    SlotMachineScreen stake(ItemLike item, int count) throws Exception {
        play.hold(item, count);
        play.use(LOWER.above());
        var screen = assertInstanceOf(SlotMachineScreen.class, play.mc.screen);
        // `leftPos` and `topPos` hold the screen's offset and are not public, so they are read by
        // reflection to turn slot coordinates into click positions.
        var left = AbstractContainerScreen.class.getDeclaredField("leftPos");
        var top = AbstractContainerScreen.class.getDeclaredField("topPos");
        left.setAccessible(true);
        top.setAccessible(true);
        // The first click picks the held stack up from slot 28 and the second puts it down in slot
        // 0, so the order matters; the +8 aims at the middle of a 16-pixel slot.
        for (var slot : List.of(screen.getMenu().slots.get(28), screen.getMenu().slots.get(0)))
            play.mc.mouseHandler.click(left.getInt(screen) + slot.x + 8, top.getInt(screen) + slot.y + 8, 0);
        // One tick lets the server act on the clicks before the caller checks the machine.
        play.tick(1);
        return screen;
    }

    /** Stakes ten nuggets and presses Play; the multiplier the stops pay. */
    int pull() throws Exception {
        var screen = stake(Items.GOLD_NUGGET, 10);
        // The first button among the screen's children is taken as Play; this local shadows the
        // field, hence `this.play` below.
        Button play = (Button) screen.children().stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
        this.play.mc.mouseHandler.click(play.getX() + 5, play.getY() + 5, 0);
        this.play.tick(1);
        assertTrue(machine().isSpinning());
        // The stops are already set once the spin starts, so the payout is known before the reels
        // stop; a multiplier of 0 means a losing spin.
        return SlotMachineGame.evaluate(machine().stops()).multiplier();
    }

    /** Pulls until the stops pay; losing spins are played out. */
    int winningPull() throws Exception {
        for (int multiplier = pull(); ; multiplier = pull()) {
            if (multiplier > 0)
                return multiplier;
            // A spinning machine refuses a new pull, so a losing spin is ticked out past its ready
            // tick before pulling again.
            play.tick(machine().plan().readyTick() + 1);
        }
    }

    @Test
    void placesThreePartsFromTheItem() {
        assertTrue(standing());
        // Placing consumed the only machine item.
        assertEquals(0, play.count(RouletteMod.SLOT_MACHINE_ITEM));
    }

    @Test
    void placingIsRefusedWithoutRoomSupportOrSpacing() {
        // The glass at y 2 takes the space the top part would need above (3, -1, 3), so that
        // placement must fail.
        BlockPos ceiling = new BlockPos(3, 2, 3);
        play.level().setBlock(ceiling, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        play.place(RouletteMod.SLOT_MACHINE_ITEM, new BlockPos(3, -1, 3));
        assertTrue(play.level().getBlockState(new BlockPos(3, 0, 3)).isAir());
        // Using the glass's south face would put the machine in the air; this refusal shows no
        // overlay message, unlike the spacing one.
        play.use(ceiling, Direction.SOUTH);                          // hanging from its side: nothing below
        assertTrue(play.level().getBlockState(ceiling.relative(Direction.SOUTH)).isAir());
        assertNull(play.overlay());
        // A machine one block east of another is refused with the spacing message, and the item
        // stays in the hand.
        play.use(BESIDE);
        assertTrue(play.level().getBlockState(BESIDE.above()).isAir());
        assertEquals("message.roulettecasino.slot_machine.spacing", play.overlay());
        assertEquals(1, play.count(RouletteMod.SLOT_MACHINE_ITEM));
        play.use(BEHIND);                                            // back to back is allowed
        assertTrue(play.level().getBlockState(BEHIND.above()).is(RouletteMod.SLOT_MACHINE));
    }

    @Test
    void usingAnyPartOpensTheScreenAndABusyMachineSaysSo() throws Exception {
        play.use(TOP);
        assertInstanceOf(SlotMachineScreen.class, play.mc.screen);
        // Pressing Play closes the screen.
        pull();
        assertNull(play.mc.screen);
        // With an empty hand, using the machine can only try to open it, so the busy message is
        // the only result.
        play.hold(Items.AIR, 0);
        play.use(LOWER);
        assertNull(play.mc.screen);
        assertEquals("message.roulettecasino.slot_machine.busy", play.overlay());
    }

    @Test
    void aSpinPaysTheStakeTimesThePaytableAfterTheStopsShow() throws Exception {
        int multiplier;
        // Repeats until a spin wins, checking the stops, the held-back payout and the final count
        // on every spin, losing ones included.
        do {
            multiplier = pull();
            int kept = play.count(Items.GOLD_NUGGET);
            var plan = machine().plan();
            for (int reel = 0; reel < 3; reel++)
                assertEquals(machine().stops()[reel], Math.floorMod(Math.round(plan.turn(reel, plan.resultTick())), 8));
            play.tick(plan.resultTick() + 10);
            // Ten ticks after the result the payout has not been thrown out yet.
            assertEquals(List.of(), play.drops());
            play.tick(200);
            assertFalse(machine().isSpinning());
            // With a stake of 10 and a multiplier of 3, the player ends with `kept + 30` nuggets.
            assertEquals(kept + 10 * multiplier, play.pickUp(Items.GOLD_NUGGET));
        } while (multiplier == 0);
        // Reopening the machine shows the last stops on the menu's three faces.
        play.use(LOWER);
        for (int reel = 0; reel < 3; reel++)
            assertEquals(machine().stops()[reel], assertInstanceOf(SlotMachineScreen.class, play.mc.screen).getMenu().face(reel));
    }

    @Test
    void noStakeNoSpinAndOnlyBetsGoIn() throws Exception {
        var screen = stake(Blocks.OAK_PLANKS, 5);
        assertTrue(machine().bets().isEmpty());
        // Play is pressed by sending button 0 directly, because the planks never entered the bet
        // slot.
        play.mc.gameMode.handleInventoryButtonClick(screen.getMenu().containerId, 0);
        play.tick(1);
        assertFalse(machine().isSpinning());
        assertEquals("message.roulettecasino.slot_machine.no_bet", play.overlay());
    }

    @Test
    void theRendererDrawsReelsLeverAndBulbsFromTheSyncedMachine() throws Exception {
        LevelRenderer renderer = new LevelRenderer();
        var client = play.mc.level.getBlockEntity(LOWER);
        // The expected count works out as 3 × 32 + 12 + 15 + 24 = 147 quads of four vertices each,
        // 588 in all.
        SubmitNodeCollector frame = renderer.renderBlockEntities(play.mc.level, 0F);
        // three drums of 32 quads, the lamp's 12 and 15 bulbs, the lever's 24
        assertEquals(588, frame.vertexCounts().get(RenderTypes.entityCutout(RouletteMod.id("textures/entity/slot_machine.png"))));
        var state = (SlotMachineRenderState) renderer.state(client);
        // The lever rests at -14 while the machine is idle.
        assertEquals(-14, state.lever);
        pull();
        play.tick(8);
        frame = renderer.renderBlockEntities(play.mc.level, 0F);
        assertTrue(state.lever > 80, "lever " + state.lever);
        // While spinning, the machine shows the stake of ten as "×10".
        assertTrue(frame.texts().contains("×10"), frame.texts().toString());
        // At the result tick each drum's turn rounds to its stop's face.
        play.tick(machine().plan().resultTick());
        frame = renderer.renderBlockEntities(play.mc.level, 0F);
        for (int reel = 0; reel < 3; reel++)
            assertEquals(machine().stops()[reel], Math.floorMod(Math.round(state.turn[reel]), 8));
    }

    @Test
    void breakingAnyPartThrowsOutStakeAndWinningsAndTakesTheOthers() throws Exception {
        stake(Items.GOLD_NUGGET, 10);
        // Closing the screen before breaking the machine leaves the ten nuggets staked in it.
        play.mc.player.closeContainer();
        play.hold(Items.AIR, 0);
        // Breaking the middle part must take all three parts, and in survival the machine item
        // comes back along with the stake.
        play.player.connection.handleBlockBreak(LOWER.above());
        play.tick(100);
        for (int y = 0; y < 3; y++)
            assertTrue(play.level().getBlockState(LOWER.above(y)).isAir());
        assertEquals(List.of(10, 1), List.of(play.pickUp(Items.GOLD_NUGGET), play.count(RouletteMod.SLOT_MACHINE_ITEM)));
        play.creative();
        play.place(RouletteMod.SLOT_MACHINE_ITEM, FLOOR);
        // The second half breaks the top in creative during a winning spin, and the stake and
        // winnings still come out.
        int multiplier = winningPull(), kept = play.count(Items.GOLD_NUGGET);
        play.player.connection.handleBlockBreak(TOP);
        play.tick(1);
        assertTrue(play.level().getBlockState(LOWER).isAir());
        assertEquals(kept + 10 * multiplier, play.pickUp(Items.GOLD_NUGGET));
    }

    @Test
    void partsStayTogetherOnNeighbourChangesAndGoTogether() throws Exception {
        play.creative();
        // A glass column beside the machine is placed without a spacing refusal, and breaking its
        // top block sends a neighbour update that must leave the machine standing.
        play.hold(Blocks.GLASS, 3);
        for (int y = 0; y < 3; y++)
            play.use(BESIDE.above(y));                               // a glass wall grows beside it
        play.player.connection.handleBlockBreak(BESIDE.above(2));
        play.tick(1);
        assertTrue(play.level().getBlockState(BESIDE.above(2)).isAir());
        assertTrue(standing());
        stake(Items.GOLD_NUGGET, 10);
        play.mc.player.closeContainer();
        // This breaks the block under the machine, not a machine part, and all three parts still
        // go together with the stake.
        play.player.connection.handleBlockBreak(FLOOR);
        play.tick(1);
        for (int y = 0; y < 3; y++)
            assertTrue(play.level().getBlockState(LOWER.above(y)).isAir());
        assertEquals(List.of(10, 1), List.of(play.pickUp(Items.GOLD_NUGGET), play.count(RouletteMod.SLOT_MACHINE_ITEM)));
    }

    @Test
    void aBlastInABreakableCasinoTakesTheMachineAndThrowsOutOneItem() {
        play.creative();
        play.hold(CroupierHandItem.ITEM, 1);
        // The croupier hand is held while the settings edit turns `breakable` on for the world.
        ClientPlayNetworking.send(new CasinoSettings.EditPayload("world", 0, "breakable", "", "", 0, true));
        play.tick(1);
        // The blast is centred on the middle part at (0, 1, 3).
        play.level().explode(null, 0.5, 1.5, 3.5, 3);
        assertTrue(play.level().getBlockState(TOP).isAir());
        assertEquals(1, play.pickUp(RouletteMod.SLOT_MACHINE_ITEM));
    }

    @Test
    void aRestartBringsBackAMissingTopAndStillPays() throws Exception {
        int multiplier = winningPull(), kept = play.count(Items.GOLD_NUGGET);
        // a save from when the machine was two blocks high
        play.level().setBlock(TOP, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // The top was removed without neighbour updates, so only the restart's load can bring it
        // back; the spin must still pay once 400 more ticks pass.
        play.restart();
        play.tick(2);
        assertTrue(standing());
        play.tick(400);
        assertEquals(kept + 10 * multiplier, play.pickUp(Items.GOLD_NUGGET));
    }
}
