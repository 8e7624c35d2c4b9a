// Stand-in for Fabric's net.fabricmc.loader.impl.FabricLoaderImpl.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import mezz.jei.library.startup.JeiStarter;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.ClientHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.HostHooks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Host: the loader. It reads every {@code fabric.mod.json} on the class path, installs the hooks that fire the
 * Fabric API events, runs the {@code main} entrypoints, then the {@code client} ones (the integrated game is a
 * client), then starts JEI with the {@code jei_mod_plugin} entrypoints.
 */
public final class FabricLoaderImpl {
    private static final List<JsonObject> MODS = new ArrayList<>();
    private static boolean booted;

    private FabricLoaderImpl() {
    }

    /** Host: loads the mods; registries are global to the JVM, so only the first call does anything. */
    public static synchronized void boot() {
        if (booted)
            return;
        booted = true;
        HostHooks.install(new Hooks());
        ClassLoader loader = FabricLoaderImpl.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json")))
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    MODS.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            // Mixin configs are only checked to exist here and are never applied, unlike the real
            // loader, which applies them to the game's classes.
            for (JsonObject mod : MODS)
                for (String config : strings(mod, "mixins"))
                    if (loader.getResource(config) == null)
                        throw new IllegalStateException("Mixin config " + config + " of " + mod.get("id") + " is missing");
            for (String entrypoint : entrypoints("main"))
                ((ModInitializer) Class.forName(entrypoint, true, loader).getConstructor().newInstance()).onInitialize();
            ClientHooks.install(new ClientSide());
            // Client entrypoints run after the main ones on every boot here, while the real loader
            // runs them only in a client environment.
            for (String entrypoint : entrypoints("client"))
                ((ClientModInitializer) Class.forName(entrypoint, true, loader).getConstructor().newInstance()).onInitializeClient();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an entrypoint", e);
        }
        JeiStarter.start(entrypoints("jei_mod_plugin"));
    }

    /** Host: the ids of the loaded mods. */
    public static List<String> modIds() {
        return MODS.stream().map(mod -> mod.get("id").getAsString()).toList();
    }

    /** Host: the class names of every mod's entrypoints of this kind ("main", "client", "jei_mod_plugin"). */
    public static List<String> entrypoints(String kind) {
        List<String> names = new ArrayList<>();
        for (JsonObject mod : MODS)
            if (mod.has("entrypoints"))
                names.addAll(strings(mod.getAsJsonObject("entrypoints"), kind));
        return names;
    }

    private static List<String> strings(JsonObject object, String key) {
        if (!object.has(key))
            return List.of();
        // Only plain string entries are read here; the real fabric.mod.json also allows object
        // entries, such as an entrypoint with an adapter and value or a mixin config with an
        // environment.
        return object.getAsJsonArray(key).asList().stream().map(JsonElement::getAsString).toList();
    }

    /** The moments of the stand-in game, passed to the Fabric API events. */
    private static final class Hooks extends HostHooks {
        @Override
        public void serverStarted(MinecraftServer server) {
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {
            }, player.getServer());
        }

        @Override
        public void chunkLoaded(ServerLevel level, LevelChunk chunk) {
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, false);
        }

        @Override
        public void levelTickEnd(ServerLevel level) {
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }

        @Override
        public void serverTickEnd(MinecraftServer server) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }

        @Override
        public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) {
            return UseEntityCallback.EVENT.invoker().interact(player, level, hand, entity, hit);
        }

        @Override
        public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
            return UseItemCallback.EVENT.invoker().interact(player, level, hand);
        }

        @Override
        public void buildCreativeTab(ResourceKey<CreativeModeTab> tab, CreativeModeTab.Output output) {
            CreativeModeTabEvents.modifyOutputEvent(tab).invoker().modifyOutput(output);
        }

        @Override
        public void serverPayload(ServerPlayer sender, Identifier id, byte[] data) {
            ServerPlayNetworking.receive(sender, id, data);
        }

        @Override
        public void clientPayload(Identifier id, byte[] data) {
            ClientPlayNetworking.receive(id, data);
        }
    }

    /** The client's moments, passed to the Fabric API's client events; streams come from Fabric's sound API. */
    private static final class ClientSide extends ClientHooks {
        @Override
        public void clientTickEnd(Minecraft minecraft) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        }

        @Override
        public void disconnected(Minecraft minecraft, ClientPacketListener listener) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(listener, minecraft);
        }

        @Override
        public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
            return UseItemCallback.EVENT.invoker().interact(player, level, hand);
        }

        @Override
        public CompletableFuture<AudioStream> openStream(SoundInstance instance, SoundBufferLibrary library, Sound sound, boolean looping) {
            return instance.getAudioStream(library, sound.getPath(), looping);
        }
    }
}
