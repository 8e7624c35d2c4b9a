/*
 * Boots NeoForge, starts a server, joins a player, connects the client and places a casino speaker
 * from the hotbar. The test then jumps the world clock 3,000 ticks past the station's epoch. It
 * checks that the music now playing comes from the NeoForge platform's nested class, plays the
 * track the shared timeline picks, and decodes from that track's offset.
 */
package fr.jalrano.roulette.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.jalrano.casinosound.CasinoSoundMod;
import fr.jalrano.casinosound.CasinoStation;
import fr.jalrano.casinosound.MusicTimeline;
import fr.jalrano.casinosound.client.SynchronizedMusic;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A casino speaker under NeoForge: its music is streamed through NeoForgeClientPlatform's getStream. */
class CasinoSpeakerTest {
    @Test
    void anOnSpeakersTrackIsDecodedFromTheSharedOffset(@TempDir Path save) {
        ModLoader.boot();
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = new MinecraftServer(save);
        server.start();
        ServerPlayer player = server.join("Alice");
        mc.connect(player);
        player.getInventory().setItem(0, new ItemStack(CasinoSoundMod.SPEAKER_ITEM));
        // Each pass ticks the server and the client once; the two positions are used in turn, and
        // the final `null` pass gives one more tick without using anything.
        for (BlockPos pos : new BlockPos[] {new BlockPos(0, -1, 3), new BlockPos(0, 0, 3), null}) {
            server.tickServer();
            mc.tick();
            if (pos != null) mc.useOnBlock(pos, Direction.UP);
        }
        CasinoStation station = CasinoStation.get(server.overworld());
        // At 50 milliseconds a tick, 3,000 ticks put the timeline 150,000 milliseconds past the
        // epoch.
        server.overworld().setGameTime(station.epoch() + 3_000);
        server.tickServer();
        mc.tick();
        SoundManager sounds = mc.getSoundManager();
        SynchronizedMusic music = (SynchronizedMusic) sounds.getPlaying().getFirst();
        assertSame(NeoForgeClientPlatform.class, music.getClass().getEnclosingClass());
        // Uses the same tick-to-millisecond conversion as above, so the expected phase matches the
        // one the client chose.
        MusicTimeline.Phase phase = MusicTimeline.at((mc.level.getGameTime() - station.epoch()) * 50, station.seed());
        assertEquals(CasinoSoundMod.TRACKS[phase.track()].location(), music.getLocation());
        sounds.drainStreams(10_000);
        SoundManager.Channel channel = sounds.channel(music);
        assertNull(channel.failure());
        // Only the part of the track after the offset should be read; the tolerance of 800 bytes
        // is 50 milliseconds at 16 bytes a millisecond.
        assertEquals((MusicTimeline.LENGTH_MS[phase.track()] - phase.offsetMs()) * 16, channel.bytesRead(), 800);
        mc.disconnect();
        server.stop();
    }
}
