// Stand-in for Minecraft's net.minecraft.client.main.Main.
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Host: the game the loaders' launchers hand on to once the mods are loaded. Plays a short integrated game in a
 * scratch save folder with the client connected to the joined player, then prints what the mods registered, on
 * both sides, and the payload types the loader registered.
 */
public final class Main {
    private Main() {
    }

    /** Argument 1 of a launcher: the save folder, default "run"; wiped. */
    public static Path save(String[] args) throws IOException {
        // The first argument is a plain folder path, and the folder is deleted file by file,
        // children before their parents thanks to the reverse sort; Minecraft's own Main instead
        // parses named options such as --gameDir and leaves the folder in place.
        Path save = Path.of(args.length > 0 ? args[0] : "run");
        if (Files.exists(save))
            try (Stream<Path> files = Files.walk(save)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList())
                    Files.delete(file);
            }
        return save;
    }

    public static void play(Path save, Collection<Identifier> toClient, Collection<Identifier> toServer) {
        MinecraftServer server = new MinecraftServer(save);
        server.start();
        ServerPlayer player = server.join("Player");
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.connect(player);
        ClientPacketListener connection = minecraft.getConnection();
        // Minecraft's client runs until it is closed, but this runs exactly 20 ticks, with the
        // server ticking before the client each time, and then reports.
        for (int tick = 0; tick < 20; tick++) {
            server.tickServer();
            minecraft.tick();
        }
        List<String> screens = screens(minecraft);
        minecraft.disconnect();
        server.stop();
        System.out.println("Played in " + save + ": server started, Player joined, client connected, 20 ticks on both"
                + " sides, client left, server stopped");
        print("payloads the client received", names(connection.payloads()));
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.POINT_OF_INTEREST_TYPE,
                BuiltInRegistries.VILLAGER_PROFESSION, BuiltInRegistries.CREATIVE_MODE_TAB))
            print(registry.key().identifier().getPath(), names(registry.keySet().stream()
                    .filter(id -> !id.getNamespace().equals("minecraft")).toList()));
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB)
            print("tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab), names(tab.buildContents().stream()
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList()));
        print("payloads to client", names(toClient));
        print("payloads to server", names(toServer));
        print("screens (menu type=screen)", screens);
        print("block-entity renderers", blockEntityRenderers(minecraft));
        print("entity renderers", entityRenderers());
        print("JEI plugins", names(JeiStarter.plugins()));
        print("JEI screen handlers", JeiStarter.handledScreens().stream().map(Class::getName).toList());
    }

    /** Each menu type with the class of the screen its factory makes for a client menu of that type. */
    private static List<String> screens(Minecraft minecraft) {
        Inventory inventory = minecraft.player.getInventory();
        return MenuScreens.registered().keySet().stream().map(type -> BuiltInRegistries.MENU.getKey(type) + "=" + MenuScreens
                .create(type, type.create(-1, inventory), inventory, Component.empty()).getClass().getSimpleName()).toList();
    }

    /** Each block-entity type with the class of the renderer its provider makes. */
    private static List<String> blockEntityRenderers(Minecraft minecraft) {
        var context = new BlockEntityRendererProvider.Context(new ItemModelResolver(), minecraft.font);
        return BlockEntityRenderers.providers().entrySet().stream().map(entry -> BuiltInRegistries.BLOCK_ENTITY_TYPE
                .getKey(entry.getKey()) + "=" + entry.getValue().create(context).getClass().getSimpleName()).toList();
    }

    /** Each entity type with the class of the renderer its provider makes. */
    private static List<String> entityRenderers() {
        return EntityRenderers.providers().entrySet().stream().map(entry -> BuiltInRegistries.ENTITY_TYPE.getKey(entry.getKey())
                + "=" + entry.getValue().create(new EntityRendererProvider.Context()).getClass().getSimpleName()).toList();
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
