// Stand-in for Fabric's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The stream codec of each payload type, one registry per direction. */
public final class PayloadTypeRegistry {
    /**
     * Only play-phase registries exist here; Fabric also keeps configuration-phase ones for each
     * direction.
     */
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    /**
     * Fabric's register returns the registered type and codec; this one returns nothing.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null)
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
    }

    /** Host: the registered ids, in registration order. */
    public Set<Identifier> ids() {
        return codecs.keySet();
    }

    /** Host: the payload's bytes, written by its registered codec. */
    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload) {
        var codec = (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) codec(payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        return ByteBufUtil.getBytes(buffer);
    }

    /** Host: the payload read back from its bytes. */
    public CustomPacketPayload decode(Identifier id, byte[] data) {
        return (CustomPacketPayload) codec(id).decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data)));
    }

    private StreamCodec<? super RegistryFriendlyByteBuf, ?> codec(Identifier id) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = codecs.get(id);
        if (codec == null)
            throw new IllegalArgumentException("Unregistered payload type " + id);
        return codec;
    }
}
