// Stand-in for Minecraft's net.minecraft.client.sounds.AudioStream.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

/** Decoded PCM read in pieces; an empty buffer marks the end. */
public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    ByteBuffer read(int size) throws IOException;

    @Override
    void close() throws IOException;
}
