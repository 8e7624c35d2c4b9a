/*
 * These tests check the casino speaker through a Play harness that runs a server level and a
 * client in a temporary save folder. Each test opens a new Play and closes it afterwards. Speakers
 * are placed and used as a player would place and use them. Each test then checks both sides: the
 * server's block states and shared CasinoStation (epoch and seed), and the client's block entities
 * and the single SynchronizedMusic it plays. The expected track and offset come from
 * MusicTimeline, using the client's game time minus the epoch, in milliseconds.
 */
package fr.jalrano.roulette.fabric;

import static fr.jalrano.casinosound.CasinoSoundMod.SPEAKER_ITEM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.casinosound.CasinoSoundMod;
import fr.jalrano.casinosound.CasinoStation;
import fr.jalrano.casinosound.MusicTimeline;
import fr.jalrano.casinosound.SpeakerBlock;
import fr.jalrano.casinosound.SpeakerBlockEntity;
import fr.jalrano.casinosound.client.SynchronizedMusic;

import java.nio.file.Path;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Casino speakers as Alice uses them through the Fabric start. She stands at (0.5, 0, 0.5), the speaker at (0, 0, 3). */
class CasinoSpeakerTest {
    /**
     * Both speakers sit on the floor row z = 3, two blocks apart, so OTHER can join the station
     * SPEAKER started.
     */
    static final BlockPos SPEAKER = new BlockPos(0, 0, 3), OTHER = new BlockPos(2, 0, 3);
    /**
     * JUnit gives each test a fresh folder, and the restart test reopens a Play on the same folder
     * to load the saved world again.
     */
    @TempDir Path save;
    Play play;

    @BeforeEach void start() {
        play = new Play(save);
    }

    @AfterEach void stop() {
        // Closes whichever Play is current, which includes the one the restart test reopened.
        play.close();
    }

    CasinoStation station() {
        return CasinoStation.get(play.level());
    }

    /** Places a speaker on the floor at {@code pos} and uses it with the hand left empty. */
    void switchOn(BlockPos pos) {
        // The item goes onto the top of the block below, so the speaker lands at pos itself.
        play.place(SPEAKER_ITEM, pos.below());
        play.use(pos);
    }

    /** The speaker music Alice hears now, or null. */
    SynchronizedMusic music() {
        // The reduce throws as soon as two speaker musics play at once, so this also checks there
        // is at most one; it yields null when none plays.
        return play.mc.getSoundManager().getPlaying().stream().filter(s -> s instanceof SynchronizedMusic)
                .map(s -> (SynchronizedMusic) s).reduce((a, b) -> { throw new AssertionError("two musics"); }).orElse(null);
    }

    /** The phase the timeline gives for the client's clock and the speaker's epoch and seed. */
    MusicTimeline.Phase phase(SpeakerBlockEntity speaker) {
        // Game ticks are turned into milliseconds at 50 ms per tick: 2 000 ticks after the epoch
        // gives 100 000 ms into the timeline.
        return MusicTimeline.at((play.mc.level.getGameTime() - speaker.epoch()) * 50, speaker.seed());
    }

    SpeakerBlockEntity shown(BlockPos pos) {
        // Reads the client's copy, so the checks see what was synced to the client, not the
        // server's object.
        return (SpeakerBlockEntity) play.mc.level.getBlockEntity(pos);
    }

    @Test
    void aSpeakerHangsOnTheFloorAWallOrTheCeilingFacingAlice() {
        play.level().setBlock(new BlockPos(3, 0, 6), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        play.level().setBlock(new BlockPos(0, 3, 6), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // Three items for three placements, so the zero count below shows each placement took one.
        play.hold(SPEAKER_ITEM, 3);
        play.use(SPEAKER.below());
        // The plank's west face is used, so the wall speaker lands at (2, 0, 6).
        play.use(new BlockPos(3, 0, 6), Direction.WEST);
        // The plank's lower face is used, so the ceiling speaker hangs at (0, 2, 6).
        play.use(new BlockPos(0, 3, 6), Direction.DOWN);
        assertEquals(0, play.count(SPEAKER_ITEM));
        BlockState floor = play.mc.level.getBlockState(SPEAKER), wall = play.mc.level.getBlockState(new BlockPos(2, 0, 6)),
                ceiling = play.mc.level.getBlockState(new BlockPos(0, 2, 6));
        // The floor speaker's state must match on the client and on the server.
        assertEquals(floor, play.level().getBlockState(SPEAKER));
        assertEquals("floor north false", state(floor));
        assertEquals("wall west false", state(wall));
        assertEquals("ceiling north false", state(ceiling));
    }

    static String state(BlockState s) {
        // Gives face, facing and the on flag as one string, such as "wall west false".
        return s.getValue(SpeakerBlock.FACE).getSerializedName() + " " + s.getValue(SpeakerBlock.FACING).getSerializedName() + " " + s.getValue(SpeakerBlock.ON);
    }

    @Test
    void usingASpeakerSwitchesItOnIntoTheStationAndOffAndTheLastOneOffResetsTheStation() {
        switchOn(SPEAKER);
        long epoch = station().epoch(), seed = station().seed();
        assertTrue(play.mc.level.getBlockState(SPEAKER).getValue(SpeakerBlock.ON));
        // The station's epoch is the server game time less one.
        assertEquals(play.level().getGameTime() - 1, epoch);
        play.tick(30);
        // Thirty ticks later a second speaker joins. It keeps the running epoch and gets the same
        // seed on the client.
        switchOn(OTHER);
        assertEquals(epoch, station().epoch());
        assertEquals(seed, shown(OTHER).seed());
        // Switching the first one off leaves the station running while OTHER is still on.
        play.use(SPEAKER);
        assertFalse(play.mc.level.getBlockState(SPEAKER).getValue(SpeakerBlock.ON));
        assertEquals(epoch, station().epoch());
        play.use(OTHER);
        // Once the last speaker is off, the epoch resets to -1.
        assertEquals(-1, station().epoch());
        play.tick(30);
        play.use(OTHER);
        // Switching on again after 30 ticks starts a new epoch, later than the first.
        assertTrue(station().epoch() > epoch);
    }

    @Test
    void theSpeakerItsStationAndTheMusicComeBackAfterARestart() {
        switchOn(SPEAKER);
        play.tick(40);
        long epoch = station().epoch(), seed = station().seed(), time = play.level().getGameTime();
        play.close();
        play.mc.tick(); // the title screen between the two games
        // The save folder is reused, so the speaker, the station and their values must load back.
        play = new Play(save);
        assertTrue(play.level().getBlockState(SPEAKER).getValue(SpeakerBlock.ON));
        assertEquals(epoch, station().epoch());
        assertEquals(seed, station().seed());
        assertEquals(seed, shown(SPEAKER).seed());
        assertTrue(play.mc.level.getGameTime() > time);
        // The music resumes with the track the restored epoch and seed give for the client's
        // current time.
        assertEquals(CasinoSoundMod.TRACKS[phase(shown(SPEAKER)).track()].location(), music().getLocation());
    }

    @Test
    void nearAnOnSpeakerTheGamesMusicStopsForTheStationsTrackWithNotes() {
        // The game's own music is started first so the test can see the speaker stop it.
        play.mc.getMusicManager().startPlaying();
        switchOn(SPEAKER);
        assertEquals(station().epoch(), shown(SPEAKER).epoch());
        assertFalse(play.mc.getMusicManager().isPlaying());
        // The playing music class is nested in FabricClientPlatform, so the Fabric client side
        // supplies it.
        assertSame(FabricClientPlatform.class, music().getClass().getEnclosingClass());
        assertEquals(CasinoSoundMod.TRACKS[phase(shown(SPEAKER)).track()].location(), music().getLocation());
        play.level().setGameTime(station().epoch() + 40_000); // 33 min: the second cycle
        play.tick(1);
        MusicTimeline.Phase phase = phase(shown(SPEAKER));
        assertEquals(1, phase.cycle());
        assertEquals(CasinoSoundMod.TRACKS[phase.track()].location(), music().getLocation());
        play.tick(32);
        // After 32 ticks, note particles appear within one block of the speaker's centre.
        assertTrue(play.mc.level.getParticles().stream().anyMatch(p -> p.options() == ParticleTypes.NOTE
                && p.position().distanceTo(Vec3.atCenterOf(SPEAKER)) < 1));
    }

    @Test
    void theStreamDecodesTheTracksOggFromTheSharedOffset() {
        switchOn(SPEAKER);
        // 2 000 ticks puts the timeline 100 000 ms past the epoch.
        play.level().setGameTime(station().epoch() + 2_000);
        play.tick(1);
        MusicTimeline.Phase phase = phase(shown(SPEAKER));
        SoundManager sounds = play.mc.getSoundManager();
        SynchronizedMusic music = music();
        sounds.drainStreams(10_000);
        SoundManager.Channel channel = sounds.channel(music);
        assertNull(channel.failure());
        assertTrue(channel.sound.shouldStream());
        assertEquals(8000, channel.format().getSampleRate());
        // Each millisecond left is 8 samples of 2 bytes; for example, 10 000 ms left gives 160 000
        // bytes.
        long left = (MusicTimeline.LENGTH_MS[phase.track()] - phase.offsetMs()) * 8 * 2; // 8 kHz mono 16-bit
        // The 800-byte tolerance is 50 ms of audio at 16 000 bytes a second.
        assertEquals(left, channel.bytesRead(), 800);
    }

    @Test
    void theMusicFadesWithDistanceStopsPast48BlocksAndWhenTheSpeakerIsBroken() {
        switchOn(SPEAKER);
        play.tick(30);
        float near = music().getVolume();
        play.mc.player.setPos(0.5, 0, 3.5 - 40);
        play.tick(30);
        float far = music().getVolume();
        // At 40 blocks away the music must still be heard, but at under a quarter of its volume
        // near the speaker.
        assertTrue(far > 0 && far < near / 4, far + " vs " + near);
        // The centre of the speaker is at z = 3.5, so the player is now 49 blocks away, past the
        // 48-block limit.
        play.mc.player.setPos(0.5, 0, 3.5 - 49);
        play.tick(1);
        assertNull(music());
        play.mc.player.setPos(0.5, 0, 0.5);
        play.tick(1);
        // Back near the speaker, a new music instance starts, and it is the one checked after the
        // break.
        SynchronizedMusic again = music();
        play.creative();
        play.player.connection.handleBlockBreak(SPEAKER);
        play.tick(1);
        assertTrue(play.level().getBlockState(SPEAKER).isAir());
        assertFalse(play.mc.getSoundManager().isActive(again));
        // Breaking the only speaker that was on also resets the station.
        assertEquals(-1, station().epoch());
    }
}
