/*
 * These tests check the multi-cell casino TVs and the chair and stool seats through the Play
 * harness. Each test gets a fresh temporary save. The wall helper builds planks at z = 3 that run
 * toward negative x and upward. The hang helper uses the north face of the first wall cell, so a
 * TV's cells spread from (0, 0, 2) to the west and up. The parts helper reads those cells in part
 * order from the server. Seat tests check the block state, then the seat entity the player rides,
 * and where the player ends up on getting off.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoSeatBlock;
import fr.jalrano.roulette.CasinoSeatEntity;
import fr.jalrano.roulette.CasinoTelevisionBlock;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The casino TVs, chair and stool as Alice uses them through the Fabric start. She stands at (0.5, 0, 0.5) facing
 * south; TVs hang on the north face of a plank wall at z = 3 (so on z = 2), seats stand on the floor at z = 3.
 */
class CasinoTvAndSeatTest {
    /**
     * TV is the cell just north of the wall cell at z = 3. Seat tests build no wall and use the
     * floor cell at z = 3.
     */
    static final BlockPos TV = new BlockPos(0, 0, 2), SEAT = new BlockPos(0, 0, 3);
    @TempDir Path save;
    Play play;

    @BeforeEach void start() {
        play = new Play(save);
    }

    @AfterEach void stop() {
        play.close();
    }

    void wall(int width, int height) {
        // Columns run from x = 0 down to x = -(width - 1), rows from y = 0 up, all at z = 3.
        // UPDATE_ALL also notifies neighbours and clients.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                play.level().setBlock(new BlockPos(-x, y, 3), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Hangs the TV on the wall cell at (0, 0, 3) from Alice's hand. */
    void hang(Block tv) {
        play.hold(tv, 1);
        // TV.offset(0, 0, 1) is the wall cell (0, 0, 3), and its north face puts the TV at (0, 0,
        // 2).
        play.use(TV.offset(0, 0, 1), Direction.NORTH);
    }

    /** The TV's cells in part order (x 0 then -1, row 0 then 1), as the server holds them. */
    BlockState[] parts(int parts) {
        BlockState[] states = new BlockState[parts];
        for (int part = 0; part < parts; part++)
            states[part] = play.level().getBlockState(TV.offset(-(part % 2), 0, 0).above(part / 2));
        return states;
    }

    @Test void aTvHangsOnTheFaceOfABlockFacingOut() {
        wall(2, 2);
        hang(RouletteMod.CASINO_TV_LARGE);
        for (BlockState part : parts(4)) {
            assertTrue(part.is(RouletteMod.CASINO_TV_LARGE));
            assertEquals(Direction.NORTH, part.getValue(CasinoTelevisionBlock.FACING));
        }
        // The upper west cell must carry PART 3, as the part order above gives it.
        assertEquals(3, play.level().getBlockState(TV.offset(-1, 1, 0)).getValue(CasinoTelevisionBlock.PART));
        // The client must see the upper cell too.
        assertTrue(play.mc.level.getBlockState(TV.above()).is(RouletteMod.CASINO_TV_LARGE));
        assertEquals(0, play.count(RouletteMod.CASINO_TV_LARGE));
    }

    @Test void aTvIsRefusedOnATakenCellOrWithoutASturdyBlockBehind() {
        wall(1, 2);
        // A wall one block wide leaves the large TV's west cells without support, so it is refused
        // and the item stays.
        hang(RouletteMod.CASINO_TV_LARGE);
        assertEquals(1, play.count(RouletteMod.CASINO_TV_LARGE));
        wall(2, 2);
        // Glass in part 3's cell means the cell is taken, so this placement is refused as well.
        play.level().setBlock(TV.offset(-1, 1, 0), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        hang(RouletteMod.CASINO_TV_LARGE);
        assertEquals(1, play.count(RouletteMod.CASINO_TV_LARGE));
        // A placement on the upper face of the floor block at (2, -1, 3) is refused too.
        play.use(SEAT.offset(2, -1, 0), Direction.UP);
        assertEquals(1, play.count(RouletteMod.CASINO_TV_LARGE));
        assertTrue(play.level().getBlockState(TV).isAir());
        // The refusals place nothing and drop no item.
        assertTrue(play.drops().isEmpty());
    }

    @Test void usingATvCyclesItsChannelsOnEveryPartAndItLightsWhileOn() {
        wall(2, 2);
        hang(RouletteMod.CASINO_TV_LARGE);
        // The hand is emptied so that use reaches the TV instead of placing something.
        play.hold(Blocks.AIR, 0);
        for (int use = 1; use <= 8; use++) {
            // Every use goes to the upper west cell, and all four parts must still change
            // together.
            play.use(TV.offset(-1, 1, 0), Direction.NORTH);
            // Channels run 1 to 7 and the eighth use wraps to 0, which is off.
            int screen = use % 8;
            for (BlockState part : parts(4)) {
                assertEquals(screen, part.getValue(CasinoTelevisionBlock.SCREEN));
                assertEquals(screen != 0, part.getValue(CasinoTelevisionBlock.ON));
                // Each part gives light level 7 while on and none while off.
                assertEquals(screen != 0 ? 7 : 0, part.getLightEmission());
            }
            // The client sees the channel on part 0, the cell that was not used.
            assertEquals(screen, play.mc.level.getBlockState(TV).getValue(CasinoTelevisionBlock.SCREEN));
        }
    }

    @Test void breakingOnePartRemovesTheOthersWithOneDrop() {
        wall(2, 2);
        hang(RouletteMod.CASINO_TV_LARGE);
        play.player.connection.handleBlockBreak(TV.offset(-1, 1, 0));
        // The 100 ticks let the other parts go and the drop appear before counting.
        play.tick(100);
        for (BlockState part : parts(4))
            assertTrue(part.isAir());
        assertEquals(1, play.drops().size());
        // The single drop is one TV item the player can pick up.
        assertEquals(1, play.pickUp(RouletteMod.CASINO_TV_LARGE));
    }

    @Test void losingTheSupportBreaksTheTv() {
        wall(1, 1);
        // The small TV fills only the one cell in front of a 1 × 1 wall.
        hang(RouletteMod.CASINO_TV);
        assertTrue(play.level().getBlockState(TV).is(RouletteMod.CASINO_TV));
        // Breaks the plank behind the TV, which is the TV's only support.
        play.player.connection.handleBlockBreak(TV.offset(0, 0, 1));
        play.tick(100);
        assertTrue(play.level().getBlockState(TV).isAir());
        assertEquals(1, play.pickUp(RouletteMod.CASINO_TV));
    }

    @Test void aSeatIsPlacedFacingThePlayerOnASolidBlockWithRoomAbove() {
        play.place(RouletteMod.CASINO_CHAIR, SEAT.below());
        // The seat faces north, toward the player standing at z = 0.5.
        assertEquals(Direction.NORTH, play.level().getBlockState(SEAT).getValue(CasinoSeatBlock.FACING));
        play.level().setBlock(SEAT.offset(1, 0, 0).above(), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        play.place(RouletteMod.CASINO_STOOL, SEAT.offset(1, 0, 0).below());
        // A plank just above the target cell leaves no room, so the stool is not placed.
        assertTrue(play.level().getBlockState(SEAT.offset(1, 0, 0)).isAir());
        play.level().setBlock(SEAT.offset(3, 1, 0), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        play.use(SEAT.offset(3, 1, 0), Direction.WEST);
        // A placement on the side of a plank at (3, 1, 3) would put the stool at (2, 1, 3); it is
        // refused, and the stool stays in hand.
        assertTrue(play.level().getBlockState(SEAT.offset(2, 1, 0)).isAir());
        assertEquals(1, play.count(RouletteMod.CASINO_STOOL));
    }

    @Test void usingASeatSeatsThePlayerAtItsHeight() {
        play.place(RouletteMod.CASINO_CHAIR, SEAT.below());
        play.place(RouletteMod.CASINO_STOOL, SEAT.offset(-1, 0, 0).below());
        play.hold(Blocks.AIR, 0);
        play.use(SEAT);
        // The vehicle must be a seat entity standing on the seat's block.
        CasinoSeatEntity seat = assertInstanceOf(CasinoSeatEntity.class, play.player.getVehicle());
        assertEquals(SEAT, seat.blockPosition());
        // The chair seats the player 10/16 of a block above the floor.
        assertEquals(10 / 16.0, play.player.getY(), 1e-9);
        // Gets off the chair so the stool can be tried next.
        play.player.stopRiding();
        play.use(SEAT.offset(-1, 0, 0));
        assertEquals(12 / 16.0, play.player.getY(), 1e-9);
        assertEquals(-0.5, play.player.getX(), 1e-9);
        // The stool seats at 12/16. The rider is centred on x = -0.5 and sits 2/16 south of the
        // block centre at z = 3.5.
        assertEquals(3.5 + 2 / 16.0, play.player.getZ(), 1e-9);
    }

    @Test void anOccupiedSeatRefusesAndSneakingDoesNothing() {
        play.place(RouletteMod.CASINO_CHAIR, SEAT.below());
        play.hold(Blocks.AIR, 0);
        play.player.setShiftKeyDown(true);
        // Sneaking is set on both the server and the client player, so both sides agree.
        play.mc.player.setShiftKeyDown(true);
        Vec3 before = play.player.position();
        play.use(SEAT);
        assertNull(play.player.getVehicle());
        // A sneaking use seats nobody and leaves the player where they stood.
        assertEquals(before, play.player.position());
        play.player.setShiftKeyDown(false);
        play.mc.player.setShiftKeyDown(false);
        ServerPlayer bob = play.server.join("Bob");
        // A second player sits down first, so the seat is taken.
        bob.connection.useOnBlock(SEAT, Direction.UP);
        play.use(SEAT);
        assertNull(play.player.getVehicle());
        assertInstanceOf(CasinoSeatEntity.class, bob.getVehicle());
    }

    @Test void gettingUpLeavesThePlayerBesideTheSeat() {
        play.place(RouletteMod.CASINO_CHAIR, SEAT.below());
        play.hold(Blocks.AIR, 0);
        play.use(SEAT);
        play.player.setShiftKeyDown(true);
        // Sneaking while seated makes the player get up within two ticks.
        play.tick(2);
        assertNull(play.player.getVehicle());
        // The player is left one block north of the seat, on the side the seat faces.
        assertEquals(SEAT.offset(0, 0, -1), play.player.blockPosition());
        // The seat entity goes away once nobody rides it.
        assertTrue(play.level().getEntitiesOfClass(CasinoSeatEntity.class, play.player.getBoundingBox().inflate(5)).isEmpty());
    }

    @Test void breakingTheSeatEjectsTheRider() {
        play.place(RouletteMod.CASINO_STOOL, SEAT.below());
        play.hold(Blocks.AIR, 0);
        play.use(SEAT);
        assertTrue(play.player.isPassenger());
        play.creative();
        play.player.connection.handleBlockBreak(SEAT);
        assertTrue(play.level().getBlockState(SEAT).isAir());
        assertNull(play.player.getVehicle());
        // The rider, ejected by the break, lands north of the seat as when getting up.
        assertEquals(SEAT.offset(0, 0, -1), play.player.blockPosition());
    }

    @Test void theSeatEntityDrawsNothing() {
        // The seat entity must use a renderer that draws nothing.
        assertInstanceOf(NoopRenderer.class,
                EntityRenderers.get(RouletteMod.SEAT_ENTITY).create(new EntityRendererProvider.Context()));
    }
}
