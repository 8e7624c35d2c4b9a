// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

/** A real netty heap buffer with the game's VarInt and UTF-8 string encodings. */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    /** Host: a buffer holding a copy of the readable bytes of {@code source}. */
    public FriendlyByteBuf(ByteBuf source) {
        this();
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        writeUtf(this, text, maxLength);
        return this;
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    /** Host: 7 bits per byte, low bits first, at most 5 bytes. */
    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    /** Host. */
    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0)
                return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    /** Host: the UTF-8 byte count as a VarInt, then the bytes; at most {@code maxLength} chars. */
    public static void writeUtf(ByteBuf buf, String text, int maxLength) {
        if (text.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /** Host. */
    public static String readUtf(ByteBuf buf, int maxLength) {
        int size = readVarInt(buf);
        if (size < 0 || size > maxLength * 3)
            throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + size);
        if (size > buf.readableBytes())
            throw new IllegalArgumentException("Not enough bytes for a string of " + size + " bytes");
        String text = buf.toString(buf.readerIndex(), size, StandardCharsets.UTF_8);
        buf.skipBytes(size);
        if (text.length() > maxLength)
            throw new IllegalArgumentException("The received string is longer than " + maxLength + " characters");
        return text;
    }
}
