// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The payload buffer; registry access is not needed by the stand-in. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
    }

    /** Host: a buffer holding a copy of the readable bytes of {@code source}. */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
