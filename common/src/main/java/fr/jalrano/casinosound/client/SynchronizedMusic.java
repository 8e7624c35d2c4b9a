/*
 * Abstract tickable sound that plays without position or attenuation, starts at volume 0 and eases
 * toward a target each tick. It records track, cycle, epoch and seed so CasinoSoundClient can tell
 * when a new sound is needed. offsetMs is refreshed every tick, so the stream, opened later by
 * openStream on a background thread, seeks to where playback should be. finish sets the cancelled
 * flag, which stops the sound from playing and closes a stream that finishes opening after it.
 */
package fr.jalrano.casinosound.client;

import fr.jalrano.casinosound.CasinoSoundMod;
import fr.jalrano.casinosound.MusicTimeline;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Base client sound that opens its Vorbis stream at the timeline offset on a background thread. */
public abstract class SynchronizedMusic extends AbstractTickableSoundInstance {
    /**
     * One low-priority daemon thread does all reading and decoding, one stream at a time, and
     * never keeps the JVM alive.
     */
    private static final ExecutorService AUDIO = Executors.newSingleThreadExecutor(task -> {
        var thread = new Thread(task, "Casino Sound audio"); thread.setDaemon(true); thread.setPriority(Thread.MIN_PRIORITY); return thread; });

    final int track;
    final long epoch;
    final long seed;
    final long cycle;
    /**
     * Volatile because the client thread writes these while the audio thread reads them in
     * openStream.
     */
    private volatile long offsetMs;
    private volatile boolean cancelled;
    private float target;

    protected SynchronizedMusic(MusicTimeline.Phase phase, long epoch, long seed, float target) {
        super(CasinoSoundMod.TRACKS[phase.track()], SoundSource.RECORDS, RandomSource.create());
        this.track = phase.track(); this.cycle = phase.cycle(); this.epoch = epoch; this.seed = seed;
        // Volume starts at 0; canStartSilent lets the sound start anyway and fade in from tick.
        this.offsetMs = phase.offsetMs(); this.relative = true; this.attenuation = SoundInstance.Attenuation.NONE; this.pitch = 1; this.looping = false; this.volume = 0; this.target = target;
    }

    @Override public boolean canStartSilent() { return true; }
    @Override public boolean canPlaySound() { return !cancelled; }
    void target(float target) { this.target = target; }
    void phase(MusicTimeline.Phase phase) { this.offsetMs = phase.offsetMs(); }
    void finish() { cancelled = true; stop(); }

    @Override public void tick() {
        // Exponential ease: each tick closes 22% of the gap. From 0 toward 0.7, volume goes 0.154,
        // then about 0.274.
        volume += (target - volume) * 0.22f;
    }

    /** Decode Vorbis natively from an exact in-memory byte array. */
    protected final CompletableFuture<AudioStream> openStream(Identifier id) {
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        return CompletableFuture.supplyAsync(() -> {
            NativeOggStream stream = null;
            try (InputStream in = manager.open(id)) {
                stream = new NativeOggStream(in.readAllBytes());
                // Clamped to one millisecond before the end of the track; NativeOggStream clamps
                // again to its own sample count.
                stream.seekMs(Math.min(MusicTimeline.LENGTH_MS[track] - 1L, offsetMs));
                // If cancelled while opening, the stream is returned already closed, so read
                // yields empty buffers.
                if (cancelled) { stream.close(); }
                return stream;
            } catch (Exception exception) { if (stream != null) stream.close(); throw new CompletionException(exception); }
        }, AUDIO);
    }
}
