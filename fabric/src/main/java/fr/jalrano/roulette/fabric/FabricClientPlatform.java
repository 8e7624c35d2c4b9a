/*
 * Supplies the Fabric client side of the casino platform by building synchronized music instances
 * and sending custom payloads to the server. music passes its phase, epoch, seed and volume
 * unchanged into a private SynchronizedMusic subclass, and that subclass opens its audio stream
 * from the requested location alone.
 */
package fr.jalrano.roulette.fabric;

import fr.jalrano.casinosound.MusicTimeline;
import fr.jalrano.casinosound.client.SynchronizedMusic;
import fr.jalrano.roulette.platform.CasinoClientPlatform;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Fabric {@link CasinoClientPlatform}: thin wrapper over {@code ClientPlayNetworking}. */
public final class FabricClientPlatform implements CasinoClientPlatform {
    @Override public SynchronizedMusic music(MusicTimeline.Phase phase, long epoch, long seed, float volume) {
        return new Music(phase, epoch, seed, volume);
    }

    @Override public void sendToServer(CustomPacketPayload payload) {
        // The payload's type must already be registered as serverbound so it can be encoded, as
        // MineVegasFabric does for both edit payloads.
        ClientPlayNetworking.send(payload);
    }

    /** Streams the bundled music asset directly, ignoring the sound library. */
    private static final class Music extends SynchronizedMusic {
        Music(MusicTimeline.Phase phase, long epoch, long seed, float volume) {
            // Forwards all four values unchanged to SynchronizedMusic.
            super(phase, epoch, seed, volume);
        }

        public CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary library, Identifier location, boolean isWrapper) {
            // Only the location reaches openStream, so the library and the wrapper flag have no
            // effect on which stream is returned.
            return openStream(location);
        }
    }
}
