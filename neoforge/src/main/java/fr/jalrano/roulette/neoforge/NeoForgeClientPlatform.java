/*
 * NeoForge implementation of the client platform hooks: it creates synchronized music instances
 * and sends payloads to the server through ClientPacketDistributor.
 */
package fr.jalrano.roulette.neoforge;

import fr.jalrano.casinosound.MusicTimeline;
import fr.jalrano.casinosound.client.SynchronizedMusic;
import fr.jalrano.roulette.platform.CasinoClientPlatform;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class NeoForgeClientPlatform implements CasinoClientPlatform {
    @Override
    public SynchronizedMusic music(MusicTimeline.Phase phase, long epoch, long seed, float volume) {
        // Each call builds a new Music from the given phase, epoch, seed and volume.
        return new Music(phase, epoch, seed, volume);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    /**
     * Overrides getStream so the sound system receives the stream from openStream, which is given
     * the sound's path.
     */
    private static final class Music extends SynchronizedMusic {
        Music(MusicTimeline.Phase phase, long epoch, long seed, float volume) {
            super(phase, epoch, seed, volume);
        }

        @Override
        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound sound, boolean looping) {
            return openStream(sound.getPath());
        }
    }
}
