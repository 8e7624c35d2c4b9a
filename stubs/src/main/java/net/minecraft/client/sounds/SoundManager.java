// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.ClientHooks;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Plays sounds without an audio device: a sound event resolves through {@code assets/<ns>/sounds.json}; a
 * streamed sound's stream is opened through {@link ClientHooks#openStream} and read one tick of audio per
 * {@link #tick}; tickable sounds are ticked and dropped once stopped. Everything is recorded for tests.
 */
public class SoundManager {
    private final ResourceManager resources;
    private final SoundBufferLibrary library;
    private final Map<String, Map<String, Sound>> events = new HashMap<>();
    private final Map<SoundInstance, Channel> playing = new LinkedHashMap<>();
    private final Map<SoundInstance, Channel> finished = new LinkedHashMap<>();
    private final List<SoundInstance> history = new ArrayList<>();

    /** Host. */
    public SoundManager(ResourceManager resources) {
        this.resources = resources;
        this.library = new SoundBufferLibrary(resources);
    }

    public void play(SoundInstance instance) {
        history.add(instance);
        if (!instance.canPlaySound() || playing.containsKey(instance))
            return;
        Sound sound = resolve(instance.getLocation());
        if (sound == null || instance.getVolume() <= 0 && !instance.canStartSilent())
            return;
        if (!sound.shouldStream() && !(instance instanceof TickableSoundInstance))
            return;
        Channel channel = new Channel(sound);
        channel.volume = instance.getVolume();
        if (sound.shouldStream())
            channel.future = ClientHooks.get().openStream(instance, library, sound, instance.isLooping());
        playing.put(instance, channel);
    }

    public void stop(SoundInstance instance) {
        Channel channel = playing.remove(instance);
        if (channel != null) {
            channel.close();
            finished.put(instance, channel);
        }
    }

    public boolean isActive(SoundInstance instance) {
        return playing.containsKey(instance);
    }

    /** Host (F15): ticks the tickable sounds, drops the stopped ones, reads one tick of each open stream. */
    public void tick(boolean paused) {
        if (paused)
            return;
        for (Map.Entry<SoundInstance, Channel> entry : List.copyOf(playing.entrySet())) {
            SoundInstance instance = entry.getKey();
            Channel channel = entry.getValue();
            if (instance instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped())
                    tickable.tick();
                if (tickable.isStopped()) {
                    stop(instance);
                    continue;
                }
            }
            channel.volume = instance.getVolume();
            if (channel.future != null && channel.future.isDone() && !channel.pump(false))
                stop(instance);
        }
    }

    /** Host: waits up to {@code timeoutMs} for each open stream, then reads it to its end; stopped streams are dropped. */
    public void drainStreams(long timeoutMs) {
        for (Map.Entry<SoundInstance, Channel> entry : List.copyOf(playing.entrySet())) {
            Channel channel = entry.getValue();
            if (channel.future == null)
                continue;
            try {
                channel.future.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // pump records the failure
            }
            if (channel.future.isDone())
                channel.pump(true);
            stop(entry.getKey());
        }
    }

    /** Host: stops everything (disconnect). */
    public void stopAll() {
        for (SoundInstance instance : List.copyOf(playing.keySet()))
            stop(instance);
    }

    /** Host: every instance passed to play(), oldest first. */
    public List<SoundInstance> getHistory() {
        return history;
    }

    /** Host: the sounds playing now. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing.keySet());
    }

    /** Host: what a sound (playing or done) resolved to, its stream's format, the bytes read, its last volume, its failure. */
    public Channel channel(SoundInstance instance) {
        Channel channel = playing.get(instance);
        return channel != null ? channel : finished.get(instance);
    }

    /** Host: the sound of an event from its namespace's sounds.json (the first entry), or null. */
    public Sound resolve(Identifier event) {
        Map<String, Sound> sounds = events.computeIfAbsent(event.getNamespace(), this::loadSounds);
        return sounds.get(event.getPath());
    }

    private Map<String, Sound> loadSounds(String namespace) {
        Map<String, Sound> sounds = new HashMap<>();
        Identifier file = Identifier.fromNamespaceAndPath(namespace, "sounds.json");
        if (resources.getResource(file).isEmpty())
            return sounds;
        try (Reader reader = resources.getResourceOrThrow(file).openAsReader()) {
            for (Map.Entry<String, JsonElement> event : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                var list = event.getValue().getAsJsonObject().getAsJsonArray("sounds");
                if (list == null || list.isEmpty())
                    continue;
                JsonElement first = list.get(0);
                String name = first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString() : first.getAsString();
                boolean stream = first.isJsonObject() && bool(first.getAsJsonObject(), "stream");
                sounds.put(event.getKey(), new Sound(Identifier.parse(name.contains(":") ? name : namespace + ":" + name), stream));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad sounds.json of " + namespace, e);
        }
        return sounds;
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    /** Host: a playing sound as the engine sees it. */
    public static final class Channel {
        public final Sound sound;
        CompletableFuture<AudioStream> future;
        private AudioStream stream;
        private AudioFormat format;
        private long bytesRead;
        private boolean ended;
        private float volume;
        private Throwable failure;

        Channel(Sound sound) {
            this.sound = sound;
        }

        public AudioFormat format() {
            return format;
        }

        public long bytesRead() {
            return bytesRead;
        }

        public boolean ended() {
            return ended;
        }

        public float volume() {
            return volume;
        }

        public Throwable failure() {
            return failure;
        }

        /** Reads one tick of audio (or all of it); false once the stream failed or ended. */
        boolean pump(boolean all) {
            if (ended)
                return false;
            try {
                if (stream == null) {
                    stream = future.join();
                    format = stream.getFormat();
                }
                int tick = Math.max(format.getFrameSize(), (int) (format.getSampleRate() / 20) * format.getFrameSize());
                do {
                    ByteBuffer buffer = stream.read(tick);
                    if (buffer == null || !buffer.hasRemaining()) {
                        ended = true;
                        return false;
                    }
                    bytesRead += buffer.remaining();
                } while (all);
                return true;
            } catch (Exception e) {
                failure = e.getCause() != null && !(e instanceof IOException) ? e.getCause() : e;
                ended = true;
                return false;
            }
        }

        void close() {
            if (future == null)
                return;
            if (stream != null)
                closeQuietly(stream);
            else
                future.thenAccept(Channel::closeQuietly);
            stream = null;
        }

        private static void closeQuietly(AudioStream stream) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
