/*
 * Runs the duck derby block through a Play session: placement over twelve cells, staking on lanes
 * from the menu, seeded races and their payouts at the bin, rendering, breaking and reloading the
 * chunk mid-race. Before each test the BETS item tag is bound to gold nuggets and gold blocks, and
 * after it the tag is bound to an empty list again, because one test rebinds it. Helpers map menu
 * slot indices to screen points by reading the container screen's private leftPos and topPos
 * through reflection. They also total the gold dropped at the bin, checking that every such drop
 * lies exactly there.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBets;
import fr.jalrano.roulette.DuckDerbyBlock;
import fr.jalrano.roulette.DuckDerbyBlockEntity;
import fr.jalrano.roulette.DuckDerbyLayout;
import fr.jalrano.roulette.DuckDerbyRace;
import fr.jalrano.roulette.DuckDerbyScreen;
import fr.jalrano.roulette.RouletteMod;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector.Geometry;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alice places the duck derby facing her (part 10 at (0,0,3), part 0 at (1,0,6)), stakes gold and races it. */
class DuckDerbyTest {
    /**
     * The derby's block entity lives here; part(10) gives (1 - 1, 0, 6 - 3) = (0, 0, 3).
     */
    static final BlockPos ANCHOR = new BlockPos(0, 0, 3);
    /** Where the bin in front of the track throws items out. */
    static final Vec3 BIN = new Vec3(0.5, 1.375, 2.84375);
    /** The level's random seed before Play: the white duck (lane 2) wins, the red one (lane 1) comes second. */
    static final long SEED = 1;
    @TempDir
    Path save;
    Play play;

    @BeforeEach
    void start() {
        play = new Play(save);
        // Registry tag binding stays set beyond Play, so stop clears it again.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of(Items.GOLD_NUGGET, Items.GOLD_BLOCK));
    }

    @AfterEach
    void stop() {
        play.close();
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of());
    }

    static BlockPos part(int part) {
        // Column part % 3 runs x from 1 down to -1 and row part / 3 runs z from 6 down to 3; for
        // example, part 7 is (1 - 1, 0, 6 - 2) = (0, 0, 4).
        return new BlockPos(1 - part % 3, 0, 6 - part / 3);
    }

    DuckDerbyBlockEntity derby() {
        return (DuckDerbyBlockEntity) play.level().getBlockEntity(ANCHOR);
    }

    /** Places the derby and opens it from its back corner. */
    void open() {
        // Placed against the block below the anchor, then opened from part 0 at (1, 0, 6).
        play.place(RouletteMod.DUCK_DERBY_ITEM, ANCHOR.below());
        play.use(part(0));
    }

    /** Clicks menu slot {@code index} (bets 0-11, lane = index % 4; hotbar from 39) on the screen. */
    void click(int index) throws ReflectiveOperationException {
        double[] p = at(index);
        play.mc.mouseHandler.click(p[0], p[1], 0);
        play.tick(1);
    }

    double[] at(int index) throws ReflectiveOperationException {
        var screen = (AbstractContainerScreen<?>) play.mc.screen;
        var slot = screen.getMenu().slots.get(index);
        // leftPos and topPos are not public, so they are read by reflection; adding 8 aims at the
        // middle of the 16-pixel slot.
        Field left = AbstractContainerScreen.class.getDeclaredField("leftPos");
        Field top = AbstractContainerScreen.class.getDeclaredField("topPos");
        left.setAccessible(true);
        top.setAccessible(true);
        return new double[] {left.getInt(screen) + slot.x + 8, top.getInt(screen) + slot.y + 8};
    }

    /** Takes {@code count} nuggets from the hotbar onto bet slot {@code slot}. */
    void stake(int slot, int count) throws ReflectiveOperationException {
        // The held nuggets sit in the first hotbar slot, menu index 39; the first click picks them
        // all up and the second drops them on the bet slot.
        play.hold(Items.GOLD_NUGGET, count);
        click(39);
        click(slot);
    }

    void pressPlay() {
        // The first Button among the screen's children is the race button, and the click lands 4
        // pixels inside its corner.
        Button race = (Button) play.mc.screen.children().stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
        play.mc.mouseHandler.click(race.getX() + 4, race.getY() + 4, 0);
        play.tick(1);
    }

    /** The dropped gold, all of it thrown out at the bin. */
    int goldAtTheBin() {
        // The derby item is dropped when the derby breaks, so it is left out; every other drop
        // must be at the bin, and their counts are summed.
        List<ItemEntity> drops = play.drops().stream().filter(d -> !d.getItem().is(RouletteMod.DUCK_DERBY_ITEM)).toList();
        drops.forEach(d -> assertTrue(d.position().distanceTo(BIN) < 1e-6, d.position()::toString));
        return drops.stream().mapToInt(d -> d.getItem().getCount()).sum();
    }

    void assertGone() {
        // All twelve cells must be air once the derby is gone.
        for (int p = 0; p < 12; p++)
            assertTrue(play.level().getBlockState(part(p)).isAir(), "part " + p);
    }

    @Test
    void theDerbyNeedsTwelveFreeCellsAndAnyPartOpensItsScreen() {
        // Glass in part 2's cell, (-1, 0, 6), blocks the placement: nothing appears at the anchor
        // and the item stays in the inventory.
        play.level().setBlock(part(2), Blocks.GLASS.defaultBlockState(), 3);
        play.place(RouletteMod.DUCK_DERBY_ITEM, ANCHOR.below());
        assertTrue(play.level().getBlockState(ANCHOR).isAir());
        assertEquals(1, play.count(RouletteMod.DUCK_DERBY_ITEM));
        play.level().setBlock(part(2), Blocks.AIR.defaultBlockState(), 3);
        open();
        for (int p = 0; p < 12; p++)
            assertEquals(p, play.mc.level.getBlockState(part(p)).getValue(DuckDerbyBlock.PART));
        assertInstanceOf(DuckDerbyScreen.class, play.mc.screen);
        assertTrue(play.mc.render().visibleText().contains("Bet on one duck"));
    }

    @Test
    void stakesStayOnTheFirstLaneWhetherClickedDraggedOrShiftClicked() throws Exception {
        open();
        // Four gold blocks in hotbar slot 1, which is menu index 40.
        play.player.getInventory().setItem(1, new ItemStack(Items.GOLD_BLOCK, 4));
        play.hold(Items.GOLD_NUGGET, 10);
        click(39);
        // Dragging the ten picked-up nuggets over slots 0, 1 and 4 leaves five each on slots 0 and
        // 4 (both lane 0), while slot 1 (lane 1) stays empty.
        play.mc.mouseHandler.drag(0, at(0), at(0), at(1), at(4));
        play.tick(1);
        play.mc.mouseHandler.setShiftDown(true);
        // A shift-click moves the gold blocks into slot 8, which is also lane 0.
        click(40);
        play.mc.mouseHandler.setShiftDown(false);
        // Picking up slot 0's nuggets, clicking lane 1's slot and clicking slot 0 again puts them
        // back, with lane 1 still empty.
        click(0);
        click(1);
        click(0);
        String[] bets = new String[12];
        for (int slot = 0; slot < 12; slot++)
            bets[slot] = derby().bets().getItem(slot).toString();
        assertEquals("[5 minecraft:gold_nugget, 0 minecraft:air, 0 minecraft:air, 0 minecraft:air, 5 minecraft:gold_nugget,"
                + " 0 minecraft:air, 0 minecraft:air, 0 minecraft:air, 4 minecraft:gold_block, 0 minecraft:air,"
                + " 0 minecraft:air, 0 minecraft:air]", List.of(bets).toString());
        assertTrue(play.mc.render().visibleText().contains("Betting on Yellow"));
    }

    @Test
    void aRacePaysItsWinnerThreeTimesAndGivesTheRunnerUpItsStakeBack() throws Exception {
        play.place(RouletteMod.DUCK_DERBY_ITEM, ANCHOR.below());
        // Each pass stakes six nuggets on bet slot lane, which is that lane, and reruns the same
        // seeded race.
        for (int lane = 0; lane < 4; lane++) {
            play.use(part(0));
            stake(lane, 6);
            int before = play.count(Items.GOLD_NUGGET);
            play.level().getRandom().setSeed(SEED);
            pressPlay();
            assertNull(play.mc.screen);
            DuckDerbyBlockEntity derby = derby();
            DuckDerbyRace.Plan plan = derby.plan();
            // With SEED, lane 2 wins and lane 1 is runner-up.
            assertEquals(List.of(2, 1), List.of(plan.winner(), DuckDerbyBlockEntity.runnerUp(plan)));
            // Using another part mid-race only shows the busy message.
            play.use(part(5));
            assertEquals("message.roulettecasino.derby.busy", play.overlay());
            while (derby.isRacing()) {
                // No drop may appear before resultTick + 12 ticks into the race.
                assertTrue(play.drops().isEmpty() || play.level().getGameTime() - derby.raceStart() >= plan.resultTick() + 12);
                play.tick(1);
            }
            // The race ends exactly at the plan's end tick.
            assertEquals(plan.endTick(), play.level().getGameTime() - derby.raceStart());
            // The payout is six times the factor for the lane's rank: lane 2 (rank 0) gets 18,
            // lane 1 (rank 1) gets 6, and the rest get 0.
            assertEquals(6 * new int[] {3, 1, 0, 0}[plan.rank(lane)], goldAtTheBin(), "lane " + lane);
            // pickUp returns the new total, and it clears the bin for the next lane.
            assertEquals(before + goldAtTheBin(), play.pickUp(Items.GOLD_NUGGET));
        }
    }

    @Test
    void playWithoutAnAcceptedStakeOrWithStakesOnTwoLanesIsRefused() throws Exception {
        open();
        stake(0, 6);
        // Only gold blocks count as bets now, so the staked nuggets are refused and returned.
        BuiltInRegistries.ITEM.bindTag(CasinoBets.BETS, List.of(Items.GOLD_BLOCK));
        pressPlay();
        assertEquals("message.roulettecasino.derby.no_bet", play.overlay());
        assertEquals(6, play.count(Items.GOLD_NUGGET));
        // Stakes on two lanes, which no click lets through, put straight in: Race is disabled, so the press is sent bare.
        derby().bets().setItem(0, new ItemStack(Items.GOLD_BLOCK));
        derby().bets().setItem(1, new ItemStack(Items.GOLD_BLOCK));
        // Button id 0 is the race press, sent directly to the server.
        play.mc.gameMode.handleInventoryButtonClick(play.player.containerMenu.containerId, 0);
        play.tick(1);
        assertEquals("message.roulettecasino.derby.one_duck", play.overlay());
        assertFalse(derby().isRacing());
    }

    @Test
    void theRendererDrawsTheGatesAndTheDucksWhereTheSyncedRaceHasThem() throws Exception {
        open();
        stake(0, 6);
        pressPlay();
        // Eighty ticks into the race, so the ducks have moved off the start.
        play.tick(80);
        var sheet = RenderTypes.entityCutout(RouletteMod.id("textures/entity/duck_derby.png"));
        // Only geometry drawn with the derby texture is kept.
        List<Geometry> drawn = new LevelRenderer().renderBlockEntities(play.mc.level, 0.5F)
                .submits(Geometry.class).stream().filter(g -> g.type().equals(sheet)).toList();
        assertEquals(576, drawn.stream().mapToInt(g -> g.vertices().size()).sum());
        DuckDerbyRace.Pose pose = new DuckDerbyRace.Pose();
        for (int lane = 0; lane < 4; lane++) {
            // The pose is taken half a tick on, matching the 0.5 partial tick the renderer was
            // given.
            derby().plan().pose(lane, play.level().getGameTime() + 0.5 - derby().raceStart(), pose);
            double z = ANCHOR.getZ() + DuckDerbyLayout.toBlock(0, 0, pose.z, 2)[2];
            assertTrue(z > ANCHOR.getZ() + 1);
            // Entries 4 to 7 of the drawn geometry are the ducks for lanes 0 to 3; each one's mean
            // vertex z must lie within 0.1 of its pose.
            assertEquals(z, drawn.get(4 + lane).vertices().stream().mapToDouble(v -> v.position.z()).average().orElseThrow(), 0.1);
        }
    }

    @Test
    void breakingAnyPartThrowsStakesAndPendingPayoutsOutAtTheBin() throws Exception {
        play.creative();
        open();
        // Lane 2 is the seeded winner, so breaking mid-race still owes 6 × 3 = 18.
        stake(2, 6);
        play.level().getRandom().setSeed(SEED);
        pressPlay();
        play.tick(40);
        play.player.connection.handleBlockBreak(part(7));
        assertGone();
        assertEquals(18, goldAtTheBin());
        play.pickUp(Items.GOLD_NUGGET);
        open();
        stake(2, 6);
        // Breaking the block under part 0 removes the derby too, closes its screen and throws the
        // unraced stake of 6 out at the bin.
        play.player.connection.handleBlockBreak(part(0).below());
        play.tick(1);
        assertGone();
        assertNull(play.mc.screen);
        assertEquals(6, goldAtTheBin());
    }

    @Test
    void aRaceGoesOnWhenItsChunkIsLoadedAgain() throws Exception {
        open();
        stake(2, 6);
        play.level().getRandom().setSeed(SEED);
        pressPlay();
        play.tick(40);
        // Chunk (0, 0) is unloaded and loaded again mid-race; the derby's scheduled tick must be
        // back, and the race then finishes with the winner's 18.
        play.level().unloadChunk(0, 0);
        play.level().getChunk(0, 0);
        assertTrue(play.level().hasScheduledTick(ANCHOR, RouletteMod.DUCK_DERBY));
        while (derby().isRacing())
            play.tick(1);
        assertEquals(18, goldAtTheBin());
    }
}
