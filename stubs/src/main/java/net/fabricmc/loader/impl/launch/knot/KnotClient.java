// Stand-in for Fabric's net.fabricmc.loader.impl.launch.knot.KnotClient.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Host: the launcher. Loads the mods from their metadata, plays a short integrated game in a scratch save folder
 * (argument 1, default "run"), then prints what the mods registered.
 */
public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws IOException {
        Path save = Path.of(args.length > 0 ? args[0] : "run");
        if (Files.exists(save))
            try (Stream<Path> files = Files.walk(save)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList())
                    Files.delete(file);
            }
        FabricLoaderImpl.boot();
        System.out.println("Fabric stand-in: loaded " + FabricLoaderImpl.modIds() + ", main entrypoints "
                + FabricLoaderImpl.entrypoints("main"));
        MinecraftServer server = new MinecraftServer(save);
        server.start();
        ServerPlayer player = server.join("Player");
        List<String> received = new ArrayList<>();
        player.connection.setClientListener(new ClientGamePacketListener() {
            @Override
            public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
                received.add(packet.id().toString());
            }
        });
        for (int tick = 0; tick < 20; tick++)
            server.tickServer();
        server.stop();
        System.out.println("Played in " + save + ": server started, Player joined, 20 ticks, server stopped");
        print("payloads Player received", received);
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.POINT_OF_INTEREST_TYPE,
                BuiltInRegistries.VILLAGER_PROFESSION, BuiltInRegistries.CREATIVE_MODE_TAB))
            print(registry.key().identifier().getPath(), names(registry.keySet().stream()
                    .filter(id -> !id.getNamespace().equals("minecraft")).toList()));
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB)
            print("tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab), names(tab.buildContents().stream()
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList()));
        print("payloads to client", names(PayloadTypeRegistry.clientboundPlay().ids()));
        print("payloads to server", names(PayloadTypeRegistry.serverboundPlay().ids()));
    }

    private static List<String> names(Collection<Identifier> ids) {
        return ids.stream().map(Identifier::toString).toList();
    }

    /** One entry per group, wrapped. */
    private static void print(String group, List<String> names) {
        StringBuilder text = new StringBuilder(group + " (" + names.size() + "):");
        int lineStart = 0;
        for (String name : names) {
            if (text.length() - lineStart + name.length() > 110) {
                lineStart = text.length() + 1;
                text.append("\n   ");
            }
            text.append(' ').append(name);
        }
        System.out.println(text);
    }
}
