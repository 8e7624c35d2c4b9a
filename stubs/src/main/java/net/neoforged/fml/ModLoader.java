// Stand-in for NeoForge's net.neoforged.fml.ModLoader.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import mezz.jei.api.JeiPlugin;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.ClientHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Host: FML. It reads every {@code META-INF/neoforge.mods.toml} on the class path, constructs the {@code @Mod}
 * classes found in the mod's files with their mod's event bus (the common ones before the client ones), posts the
 * registration events (the client's too: the integrated game is a client), starts JEI with the {@code @JeiPlugin}
 * classes found there, then passes the moments of the stand-in game to the mod buses and {@link NeoForge#EVENT_BUS}.
 */
public final class ModLoader {
    /** Host: the side the stand-in plays; the integrated game is the client's. */
    public static final Dist DIST = Dist.CLIENT;
    /** Host: the registries, in the order of their RegisterEvent. */
    public static final List<Registry<?>> REGISTRIES = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
            BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.ENTITY_TYPE,
            BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.POINT_OF_INTEREST_TYPE,
            BuiltInRegistries.VILLAGER_PROFESSION, BuiltInRegistries.CREATIVE_MODE_TAB);
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final List<String> MOD_CLASSES = new ArrayList<>();
    private static boolean booted;

    private ModLoader() {
    }

    /** Host: loads the mods; registries are global to the JVM, so only the first call does anything. */
    public static synchronized void boot() {
        if (booted)
            return;
        booted = true;
        HostHooks.install(new Hooks());
        ClientHooks.install(new ClientSide());
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<String> jeiPlugins = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Map<String, List<Map<String, String>>> toml = readToml(url);
                // Mixin configs are only checked to exist; this stub applies none of them, while
                // FML hands them to Mixin to weave.
                for (Map<String, String> mixins : toml.getOrDefault("mixins", List.of()))
                    if (loader.getResource(mixins.get("config")) == null)
                        throw new IllegalStateException("Mixin config " + mixins.get("config") + " is missing");
                Set<Path> files = new LinkedHashSet<>(List.of(root(url)));
                for (Map<String, String> mod : toml.getOrDefault("mods", List.of())) {
                    MOD_BUSES.put(mod.get("modId"), IEventBus.create());
                    for (URL assets : Collections.list(loader.getResources("assets/" + mod.get("modId") + "/")))
                        files.add(root(assets));
                }
                List<Class<?>> mods = annotated(files, Mod.class, loader);
                mods.sort(Comparator.comparingInt(type -> -type.getAnnotation(Mod.class).dist().length));
                for (Class<?> type : mods) {
                    Mod mod = type.getAnnotation(Mod.class);
                    IEventBus bus = MOD_BUSES.get(mod.value());
                    if (bus != null && Arrays.asList(mod.dist()).contains(DIST)) {
                        // Only a constructor taking just the IEventBus is looked up here; NeoForge
                        // also accepts mod constructors that take a ModContainer or Dist as well,
                        // or no arguments.
                        type.getConstructor(IEventBus.class).newInstance(bus);
                        MOD_CLASSES.add(type.getName());
                    }
                }
                annotated(files, JeiPlugin.class, loader).forEach(type -> jeiPlugins.add(type.getName()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Cannot construct a mod", e);
        }
        // RegisterEvent goes out only for these nine registries, while NeoForge posts one for
        // every registry, modded ones included.
        for (Registry<?> registry : REGISTRIES)
            postModBuses(new RegisterEvent(registry.key()));
        postModBuses(new RegisterPayloadHandlersEvent());
        postModBuses(new RegisterMenuScreensEvent());
        postModBuses(new EntityRenderersEvent.RegisterRenderers());
        // JEI is started directly with the scanned plugin class names; under NeoForge, JEI is a
        // mod of its own and finds its plugins in FML's scan data.
        JeiStarter.start(jeiPlugins);
    }

    /** Host: the ids of the loaded mods. */
    public static List<String> modIds() {
        return List.copyOf(MOD_BUSES.keySet());
    }

    /** Host: the {@code @Mod} classes constructed. */
    public static List<String> modClasses() {
        return List.copyOf(MOD_CLASSES);
    }

    /** Host: posts an event on every mod's bus. */
    public static void postModBuses(Event event) {
        MOD_BUSES.values().forEach(bus -> bus.post(event));
    }

    /** The {@code [[table]]} entries of the file, each as its {@code key = value} pairs (quotes dropped). */
    private static Map<String, List<Map<String, String>>> readToml(URL url) throws IOException {
        // Only [[table]] headers and single-line key = value pairs are read, and keys before the
        // first header are dropped, so unlike FML's full TOML parser nothing checks modLoader or
        // loaderVersion, and arrays, inline tables and multi-line strings are not parsed.
        Map<String, List<Map<String, String>>> tables = new HashMap<>();
        Map<String, String> entry = new HashMap<>();
        try (var in = url.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                if (line.startsWith("[[")) {
                    entry = new HashMap<>();
                    tables.computeIfAbsent(line.substring(2, line.indexOf("]]")).strip(), name -> new ArrayList<>()).add(entry);
                } else if (!line.startsWith("#") && line.contains("=")) {
                    String value = line.substring(line.indexOf('=') + 1).strip();
                    if (value.startsWith("\""))
                        value = value.substring(1, value.indexOf('"', 1));
                    entry.put(line.substring(0, line.indexOf('=')).strip(), value);
                }
            }
        }
        return tables;
    }

    /**
     * The jar or folder holding {@code resource} (two levels deep: {@code META-INF/neoforge.mods.toml},
     * {@code assets/<modid>/}). A mod's files are the toml's and those carrying its assets, which its jar merges.
     */
    private static Path root(URL resource) throws IOException, URISyntaxException {
        URI uri = resource.toURI();
        if (uri.getScheme().equals("jar"))
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // Already open.
            }
        return Path.of(uri).getParent().getParent();
    }

    /** The classes of the mod's files annotated with {@code annotation}, by name, not initialised. */
    private static List<Class<?>> annotated(Set<Path> roots, Class<? extends Annotation> annotation, ClassLoader loader)
            throws IOException, ClassNotFoundException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<Class<?>> found = new ArrayList<>();
        for (Path root : roots)
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).sorted().toList()) {
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor))
                        continue;
                    String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                    if (type.isAnnotationPresent(annotation))
                        found.add(type);
                }
            }
        return found;
    }

    /** A cancelled interaction ends with its cancellation result; otherwise vanilla goes on (PASS). */
    private static InteractionResult result(PlayerInteractEvent event) {
        return ((ICancellableEvent) event).isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** The moments of the stand-in game, posted as NeoForge events. */
    private static final class Hooks extends HostHooks {
        @Override
        public void serverStarted(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }

        @Override
        public void chunkLoaded(ServerLevel level, LevelChunk chunk) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk));
        }

        /**
         * Only the Post tick events are posted, and LevelTickEvent only for server levels;
         * NeoForge also posts the Pre events and fires level ticks for client levels.
         */
        @Override
        public void levelTickEnd(ServerLevel level) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }

        @Override
        public void serverTickEnd(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }

        @Override
        public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) {
            return result(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, entity)));
        }

        @Override
        public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
            return result(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)));
        }

        @Override
        public void buildCreativeTab(ResourceKey<CreativeModeTab> tab, CreativeModeTab.Output output) {
            postModBuses(new BuildCreativeModeTabContentsEvent(tab, output));
        }

        @Override
        public void serverPayload(ServerPlayer sender, Identifier id, byte[] data) {
            PayloadRegistrar.TO_SERVER.receive(id, data, sender);
        }

        /** The handlers' context player is the client's. */
        @Override
        public void clientPayload(Identifier id, byte[] data) {
            PayloadRegistrar.TO_CLIENT.receive(id, data, Minecraft.getInstance().player);
        }
    }

    /** The client's moments, posted on the game bus; streams come from NeoForge's SoundInstance.getStream. */
    private static final class ClientSide extends ClientHooks {
        @Override
        public void clientTickEnd(Minecraft minecraft) {
            // No ClientTickEvent.Pre is posted here, unlike NeoForge, which posts one before each
            // client tick.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }

        @Override
        public void disconnected(Minecraft minecraft, ClientPacketListener listener) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }

        @Override
        public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
            return result(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)));
        }

        @Override
        public CompletableFuture<AudioStream> openStream(SoundInstance instance, SoundBufferLibrary library, Sound sound, boolean looping) {
            return instance.getStream(library, sound, looping);
        }
    }
}
