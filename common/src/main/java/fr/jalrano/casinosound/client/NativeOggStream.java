/*
 * Copies a whole Vorbis file into native memory, opens an stb_vorbis decoder over it and serves
 * signed 16-bit interleaved PCM through read. seekMs moves the decoder to a millisecond position,
 * clamped to the track. The native buffer and the decoder belong to the instance and are released
 * by close. close is idempotent and is also run when the constructor fails partway.
 */
package fr.jalrano.casinosound.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/** In-memory Vorbis stream decoded with LWJGL's stb_vorbis, seekable by milliseconds. */
public final class NativeOggStream implements AudioStream {
    private ByteBuffer compressed;
    private long decoder;
    private final AudioFormat format;
    private final int samples;

    public NativeOggStream(byte[] bytes) throws IOException {
        // The compressed bytes must stay allocated while the decoder exists, because stb_vorbis
        // reads from this memory; close frees them only after closing the decoder.
        compressed = MemoryUtil.memAlloc(bytes.length);
        compressed.put(bytes).flip();
        try (var stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            decoder = STBVorbis.stb_vorbis_open_memory(compressed, error, null);
            if (decoder == MemoryUtil.NULL) {
                throw new IOException("Vorbis open failed: " + error.get(0));
            }
            var info = STBVorbis.stb_vorbis_get_info(decoder, STBVorbisInfo.malloc(stack));
            format = new AudioFormat(info.sample_rate(), 16, info.channels(), true, false);
            samples = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
        } catch (IOException | RuntimeException | Error failure) {
            close();
            throw failure;
        }
    }

    public int totalSamples() {
        return samples;
    }

    public void seekMs(long milliseconds) throws IOException {
        // The sample index is computed in double, then clamped to the range 0 to samples-1.
        // Example: at 44100 Hz, 1500 ms gives sample 66150; a negative time gives 0.
        int sample = (int) Math.min(Math.max(0, samples - 1), Math.max(0L, milliseconds) * format.getSampleRate() / 1000.0);
        if (decoder != MemoryUtil.NULL && !STBVorbis.stb_vorbis_seek(decoder, sample)) {
            throw new IOException("Vorbis seek failed at " + sample);
        }
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int requested) {
        int frame = format.getFrameSize();
        // Rounds the request down to whole frames, but never below one frame. With stereo 16-bit
        // audio (4-byte frames), 4099 bytes becomes 4096.
        int capacity = Math.max(frame, requested / frame * frame);
        var pcm = BufferUtils.createByteBuffer(capacity);
        if (decoder == MemoryUtil.NULL) { pcm.limit(0); return pcm; }
        // Returns frames per channel. Zero means the end of the stream, which yields an empty
        // buffer.
        int frames = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, format.getChannels(), pcm.asShortBuffer());
        pcm.limit(frames * frame);
        return pcm;
    }

    @Override
    public void close() {
        // Each handle is nulled after release, so a second close does nothing.
        if (decoder != MemoryUtil.NULL) {
            STBVorbis.stb_vorbis_close(decoder);
            decoder = MemoryUtil.NULL;
        }
        if (compressed != null) {
            MemoryUtil.memFree(compressed);
            compressed = null;
        }
    }
}
