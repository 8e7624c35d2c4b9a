/*
 * Places and uses the CasinoDecoMod decoration blocks as a player would, through a Play session.
 * The blocks covered are sofas that join and seat the player, a chandelier of eleven blocks, wall
 * signs, connecting tables and rope posts, and the creative tabs. Placement turns both the server
 * and the client player to a yaw first, so the block's facing follows it. breakBlock keeps ticking
 * until the block is gone. joins, arms and sides all read a block's neighbours as a four-bit side
 * mask: north 1, east 2, south 4, west 8.
 */
package fr.jalrano.roulette.fabric;

import static fr.jalrano.casinodeco.CasinoDecoMod.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.casinodeco.CasinoChandelierBlock;
import fr.jalrano.casinodeco.CasinoSofaBlock;
import fr.jalrano.casinodeco.SofaBack;
import fr.jalrano.casinodeco.SofaSeatEntity;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The casino decoration as Alice places and uses it through the Fabric start. Sides as masks: N 1, E 2, S 4, W 8. */
class CasinoDecorationTest {
    @TempDir Path save;
    Play play;

    @BeforeEach void start() {
        play = new Play(save);
    }

    @AfterEach void stop() {
        play.close();
    }

    BlockState at(int x, int y, int z) {
        return play.level().getBlockState(new BlockPos(x, y, z));
    }

    /** Alice, turned to {@code yaw} (180 = north, -90 = east), places the item on the floor at (x, -1, z). */
    void place(ItemLike item, float yaw, int x, int z) {
        play.player.setYRot(yaw);
        // Both the server player and the client player are turned, so the placement and its facing
        // agree on both sides.
        play.mc.player.setYRot(yaw);
        play.place(item, new BlockPos(x, -1, z));
    }

    void breakBlock(BlockPos pos) {
        play.player.connection.handleBlockBreak(pos);
        // Ticks for up to 200 ticks until the block is air.
        for (int t = 0; t < 200 && !play.level().getBlockState(pos).isAir(); t++)
            play.tick(1);
        // Two more ticks let neighbour updates and drops settle before the caller checks.
        play.tick(2);
    }

    int joins(int x, int z) {
        return at(x, 0, z).getValue(CasinoSofaBlock.JOINS);
    }

    int arms(int x, int z) {
        // The arm sides sit in bits 4 to 7 of the sofa's geometry value; geometry 0x28 gives arms
        // 2, the east side.
        return SOFA.geometry(at(x, 0, z)) >> 4 & 15;
    }

    int dropped(Item item) {
        // Adds up every dropped stack of the item, so a duplicated drop would show as a count of
        // 2.
        return play.drops().stream().filter(d -> d.getItem().is(item)).mapToInt(d -> d.getItem().getCount()).sum();
    }

    @Test void aSofaIsPlacedFacingAliceOnASolidBlockOnly() {
        place(SOFA_ITEM, 180, 0, 3);
        // Facing north (yaw 180) puts the sofa's back to the north and its seat facing south,
        // towards the player.
        assertEquals(Direction.SOUTH, at(0, 0, 3).getValue(CasinoSofaBlock.FACING));
        assertEquals(SofaBack.NORTH, at(0, 0, 3).getValue(CasinoSofaBlock.BACK));
        assertEquals(0, play.count(SOFA_ITEM));
        place(WOOD_COFFEE_TABLE_ITEM, 180, 2, 3);
        play.hold(SOFA_ITEM, 1);
        // A coffee table is not a solid floor, so no sofa appears above it and the item stays in
        // hand.
        play.use(new BlockPos(2, 0, 3));
        assertTrue(at(2, 1, 3).isAir());
        assertEquals(1, play.count(SOFA_ITEM));
    }

    @Test void neighbouringSofasJoinIntoOneLongSofaWithArmsAtItsEndsAndCornersWithTwoBacks() {
        for (int x = -1; x <= 1; x++)
            place(SOFA_ITEM, 180, x, 3);
        // Three sofas in a row along x: the left one joins east (2), the middle one east and west
        // (10), the right one west (8).
        assertEquals(2, joins(-1, 3));
        assertEquals(10, joins(0, 3));
        assertEquals(8, joins(1, 3));
        // Arms stand only at the open ends: west (8) on the left sofa, east (2) on the right one.
        assertEquals(8, arms(-1, 3));
        assertEquals(0, arms(0, 3));
        assertEquals(2, arms(1, 3));
        // Two east-facing sofas south of the right end turn it into a corner with backs on north
        // and east.
        place(SOFA_ITEM, -90, 1, 4);
        place(SOFA_ITEM, -90, 1, 5);
        assertEquals(SofaBack.NORTH_EAST, at(1, 0, 3).getValue(CasinoSofaBlock.BACK));
        // The corner joins west and south, 8 | 4 = 12; the sofa below it joins north and south, 1
        // | 4 = 5, and the last one has its arm on the south.
        assertEquals(8 | 4, joins(1, 3));
        assertEquals(1 | 4, joins(1, 4));
        assertEquals(SofaBack.EAST, at(1, 0, 5).getValue(CasinoSofaBlock.BACK));
        assertEquals(4, arms(1, 5));
    }

    @Test void sofaJoinsHoldAcrossChunkBorders() {
        place(SOFA_ITEM, 180, 16, 3);
        // x 16 is in chunk 1 and x 15 in chunk 0; while chunk 1 is unloaded, the sofa at 15 joins
        // nothing.
        play.level().unloadChunk(1, 0);
        place(SOFA_ITEM, 180, 15, 3);
        assertEquals(0, joins(15, 3));
        // Loading chunk 1 again and ticking joins the pair: 16 joins west (8), 15 joins east (2).
        play.level().getChunk(1, 0);
        play.tick(2);
        assertEquals(8, joins(16, 3));
        assertEquals(2, joins(15, 3));
        play.level().unloadChunk(1, 0);
        // With chunk 1 unloaded again, x 15 keeps its east join and adds its west one, 10, with no
        // arms at all.
        place(SOFA_ITEM, 180, 14, 3);
        assertEquals(2, joins(14, 3));
        assertEquals(10, joins(15, 3));
        assertEquals(0, arms(15, 3));
    }

    @Test void usingASofaSeatsAliceUntilSheGetsUp() {
        place(SOFA_ITEM, 180, 0, 3);
        play.use(new BlockPos(0, 0, 3));
        SofaSeatEntity seat = assertInstanceOf(SofaSeatEntity.class, play.player.getVehicle());
        assertEquals(new BlockPos(0, 0, 3), seat.blockPosition());
        // Sneaking for two ticks dismounts the player, and the seat entity is removed.
        play.player.setShiftKeyDown(true);
        play.tick(2);
        assertNull(play.player.getVehicle());
        assertTrue(seat.isRemoved());
    }

    @Test void aSofaGoesWithTheBlockBelowIt() {
        place(SOFA_ITEM, 180, 0, 3);
        play.use(new BlockPos(0, 0, 3));
        assertInstanceOf(SofaSeatEntity.class, play.player.getVehicle());
        play.creative();
        // Breaking the floor block under the sofa removes the sofa and drops it exactly once,
        // unseating the player.
        breakBlock(new BlockPos(0, -1, 3));
        assertTrue(at(0, 0, 3).isAir());
        assertNull(play.player.getVehicle());
        assertEquals(1, dropped(SOFA_ITEM));
    }

    /** Alice clicks a face of the block at (0, 7, 3) with a chandelier; from below it hangs on two links, its body at y 4. */
    void hangChandelier(Direction face) {
        // The plank is the ceiling the chandelier hangs from.
        play.level().setBlock(new BlockPos(0, 7, 3), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        play.hold(CHANDELIER_ITEM, 1);
        play.use(new BlockPos(0, 7, 3), face);
    }

    int chandelierParts() {
        int parts = 0;
        // Counts chandelier blocks in the box x -1..1, y 0..7, z 2..4, which holds every part.
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 7; y++)
                for (int z = 2; z <= 4; z++)
                    parts += at(x, y, z).is(CHANDELIER) ? 1 : 0;
        return parts;
    }

    @Test void theChandelierHangsUnderACeilingAsItsBodyOnAChain() {
        // Clicking a side face of the ceiling does not hang the chandelier: no part appears and
        // the item stays.
        hangChandelier(Direction.NORTH);
        assertEquals(0, chandelierParts());
        assertEquals(1, play.count(CHANDELIER_ITEM));
        hangChandelier(Direction.DOWN);
        assertEquals(11, chandelierParts());
        for (int part = 0; part < 9; part++)
            assertEquals(part, at(part % 3 - 1, 4, part / 3 + 2).getValue(CasinoChandelierBlock.PART));
        // The two chain links fill y 5 and y 6 between the body and the ceiling at y 7, 9 + 2 = 11
        // parts.
        assertEquals(CasinoChandelierBlock.CHAIN_LOWER, at(0, 5, 3).getValue(CasinoChandelierBlock.PART));
        assertEquals(CasinoChandelierBlock.CHAIN_UPPER, at(0, 6, 3).getValue(CasinoChandelierBlock.PART));
        assertEquals(0, play.count(CHANDELIER_ITEM));
    }

    @Test void breakingOnePartOfTheChandelierRemovesItAllWithOneDrop() {
        hangChandelier(Direction.DOWN);
        // Breaking the body's corner part must take all 11 parts with it and drop a single item.
        breakBlock(new BlockPos(1, 4, 4));
        assertEquals(0, chandelierParts());
        assertEquals(1, dropped(CHANDELIER_ITEM));
    }

    @Test void theChandelierFallsWhenItsCeilingGoes() {
        hangChandelier(Direction.DOWN);
        play.creative();
        breakBlock(new BlockPos(0, 7, 3));
        assertEquals(0, chandelierParts());
        assertEquals(1, dropped(CHANDELIER_ITEM));
    }

    @Test void theChandelierCandlesBurnAndLight() {
        hangChandelier(Direction.DOWN);
        play.tick(200);
        // The body's box: x -1 to 2, y 4 to 5, z 2 to 5, covering the 3x3 layer.
        AABB body = new AABB(-1, 4, 2, 2, 5, 5);
        for (var effect : List.of(ParticleTypes.SMALL_FLAME, ParticleTypes.SMOKE))
            assertTrue(play.mc.level.getParticles().stream().anyMatch(p -> p.options() == effect
                    && body.intersects(new AABB(p.position().x, p.position().y, p.position().z, p.position().x, p.position().y, p.position().z))));
        // The body gives light level 14 and the chain gives none.
        assertEquals(14, at(0, 4, 3).getLightEmission());
        assertEquals(0, at(0, 5, 3).getLightEmission());
    }

    @Test void aSmallSignHangsOnAWallAndDropsWhenTheWallGoes() {
        play.level().setBlock(new BlockPos(0, 0, 5), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        play.tick(1);
        // A small sign put on the floor is refused.
        play.place(SMALL_SIGN_ITEM, new BlockPos(0, -1, 3));
        assertTrue(at(0, 0, 3).isAir());
        // Clicking the north face of the wall at z 5 hangs the sign at z 4, facing north.
        play.use(new BlockPos(0, 0, 5), Direction.NORTH);
        assertEquals(Direction.NORTH, at(0, 0, 4).getValue(BlockStateProperties.HORIZONTAL_FACING));
        play.creative();
        breakBlock(new BlockPos(0, 0, 5));
        assertTrue(at(0, 0, 4).isAir());
        assertEquals(1, dropped(SMALL_SIGN_ITEM));
    }

    @Test void aLargeSignWhoseWallWentWhileItsChunkWasAwayDropsWhenItLoads() {
        play.level().setBlock(new BlockPos(0, 0, 3), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        play.tick(1);
        play.hold(SIGN_ITEM, 1);
        // Clicking the plank's west face hangs the large sign at x -1, which is in chunk -1.
        play.use(new BlockPos(0, 0, 3), Direction.WEST);
        assertTrue(at(-1, 0, 3).is(SIGN));
        play.level().unloadChunk(-1, 0);
        play.creative();
        breakBlock(new BlockPos(0, 0, 3));
        // The wall went while chunk -1 was unloaded; loading it and ticking must drop the sign
        // then.
        play.level().getChunk(-1, 0);
        play.tick(2);
        assertTrue(at(-1, 0, 3).isAir());
        assertEquals(1, dropped(SIGN_ITEM));
    }

    int sides(BlockState state) {
        int mask = 0;
        // Sides are shifted in from west to north, so north ends in bit 0: west and east set gives
        // 0b1010 = 10.
        for (var side : List.of(BlockStateProperties.WEST, BlockStateProperties.SOUTH, BlockStateProperties.EAST, BlockStateProperties.NORTH))
            mask = mask << 1 | (state.getValue(side) ? 1 : 0);
        return mask;
    }

    @Test void tablesConnectOnlyToTheirOwnKindOnEachSideThroughRotationAndMirroring() {
        Item[] row = {WOOD_COFFEE_TABLE_ITEM, WOOD_COFFEE_TABLE_ITEM, GLASS_COFFEE_TABLE_ITEM, GLASS_COFFEE_TABLE_ITEM,
                WOOD_TABLE_ITEM, WOOD_TABLE_ITEM, GLASS_TABLE_ITEM, GLASS_TABLE_ITEM};
        for (int i = 0; i < row.length; i++)
            place(row[i], 180, i - 4, 3);
        for (int i = 0; i < row.length; i++)
            assertEquals(i % 2 == 0 ? 2 : 8, sides(at(i - 4, 0, 3)), "table " + i);
        place(WOOD_TABLE_ITEM, 180, 0, 2);
        place(WOOD_TABLE_ITEM, 180, 0, 4);
        BlockState middle = at(0, 0, 3);
        // The middle table at x 0 is a wood table with its pair to the east, plus new wood tables
        // north and south: 1 | 2 | 4.
        assertEquals(1 | 2 | 4, sides(middle));
        // Rotating clockwise moves north to east, east to south and south to west: 2 | 4 | 8.
        assertEquals(2 | 4 | 8, sides(middle.rotate(Rotation.CLOCKWISE_90)));
        // FRONT_BACK mirroring swaps east and west, so north, west and south remain: 1 | 8 | 4.
        assertEquals(1 | 8 | 4, sides(middle.mirror(Mirror.FRONT_BACK)));
        breakBlock(new BlockPos(0, 0, 2));
        assertEquals(2 | 4, sides(at(0, 0, 3)));
    }

    @Test void velvetRopePostsConnectToNeighbouringPosts() {
        place(ROPE_POST_ITEM, 180, 0, 3);
        place(ROPE_POST_ITEM, 180, 1, 3);
        place(ROPE_POST_ITEM, 180, 0, 4);
        place(WOOD_TABLE_ITEM, 180, -1, 3);
        // The post at (0, 3) joins the posts east and south but not the table west of it: 2 | 4.
        assertEquals(2 | 4, sides(at(0, 0, 3)));
        assertEquals(8, sides(at(1, 0, 3)));
        play.creative();
        breakBlock(new BlockPos(1, 0, 3));
        assertEquals(4, sides(at(0, 0, 3)));
    }

    @Test void allNineItemsAreInTheCasinoAndFunctionalBlocksTabs() {
        List<Item> nine = List.of(SOFA_ITEM, CHANDELIER_ITEM, SIGN_ITEM, SMALL_SIGN_ITEM, WOOD_COFFEE_TABLE_ITEM,
                GLASS_COFFEE_TABLE_ITEM, WOOD_TABLE_ITEM, GLASS_TABLE_ITEM, ROPE_POST_ITEM);
        // Both the casino tab and the vanilla functional-blocks tab must hold all nine items.
        for (var tab : List.of(RouletteMod.id("casino"), CreativeModeTabs.FUNCTIONAL_BLOCKS.identifier()))
            assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(tab).buildContents().stream().map(ItemStack::getItem).toList().containsAll(nine));
    }
}
