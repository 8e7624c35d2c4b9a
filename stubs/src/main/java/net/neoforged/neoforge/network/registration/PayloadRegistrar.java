// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Host: the payloads the server sends, with the client's handlers. */
    public static final Channel TO_CLIENT = new Channel();
    /** Host: the payloads the client sends, with the server's handlers. */
    public static final Channel TO_SERVER = new Channel();

    /** Host: the version is not checked (one JVM plays both sides). */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.register(type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.register(type, codec, handler);
        return this;
    }

    /** Host: one direction's codecs and handlers, by payload id. */
    public static final class Channel {
        private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new LinkedHashMap<>();
        private final Map<Identifier, IPayloadHandler<?>> handlers = new LinkedHashMap<>();

        private Channel() {
        }

        private void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                IPayloadHandler<?> handler) {
            if (codecs.putIfAbsent(type.id(), codec) != null)
                throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
            handlers.put(type.id(), handler);
        }

        public Set<Identifier> ids() {
            return codecs.keySet();
        }

        /** The payload's bytes, written by its registered codec. */
        @SuppressWarnings("unchecked")
        public byte[] encode(CustomPacketPayload payload) {
            var codec = (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
            if (codec == null)
                throw new IllegalArgumentException("Unregistered payload type " + payload.type().id());
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            codec.encode(buffer, payload);
            return ByteBufUtil.getBytes(buffer);
        }

        /** Decodes the bytes and runs the handler of their type; {@code player} is the context's (unknown: dropped). */
        @SuppressWarnings("unchecked")
        public void receive(Identifier id, byte[] data, Player player) {
            var handler = (IPayloadHandler<CustomPacketPayload>) handlers.get(id);
            if (handler != null)
                handler.handle((CustomPacketPayload) codecs.get(id).decode(
                        new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data))), () -> player);
        }
    }
}
