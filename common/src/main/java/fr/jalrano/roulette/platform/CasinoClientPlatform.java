package fr.jalrano.roulette.platform;

import fr.jalrano.casinosound.MusicTimeline;
import fr.jalrano.casinosound.client.SynchronizedMusic;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-only Casino SPI, kept separate from {@link CasinoPlatform} so that the
 * server-side interface never references client-environment classes.
 */
public interface CasinoClientPlatform {

    /**
     * Creates a {@link SynchronizedMusic} for a {@link MusicTimeline} phase of the station
     * with the given {@code epoch} and {@code seed}.
     */
    SynchronizedMusic music(MusicTimeline.Phase phase, long epoch, long seed, float volume);

    /** Sends a {@link CustomPacketPayload} from the client to the server. */
    void sendToServer(CustomPacketPayload payload);
}
