// Stand-in for NeoForge's net.neoforged.fml.ModLoader.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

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
 * classes found beside it with their mod's event bus, posts the registration events, then passes the moments of
 * the stand-in game to the mod buses and {@link NeoForge#EVENT_BUS}.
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
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Map<String, List<Map<String, String>>> toml = readToml(url);
                for (Map<String, String> mixins : toml.getOrDefault("mixins", List.of()))
                    if (loader.getResource(mixins.get("config")) == null)
                        throw new IllegalStateException("Mixin config " + mixins.get("config") + " is missing");
                for (Map<String, String> mod : toml.getOrDefault("mods", List.of()))
                    MOD_BUSES.put(mod.get("modId"), IEventBus.create());
                for (Class<?> type : modClasses(url, loader)) {
                    Mod mod = type.getAnnotation(Mod.class);
                    IEventBus bus = MOD_BUSES.get(mod.value());
                    if (bus != null && Arrays.asList(mod.dist()).contains(DIST)) {
                        type.getConstructor(IEventBus.class).newInstance(bus);
                        MOD_CLASSES.add(type.getName());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Cannot construct a mod", e);
        }
        for (Registry<?> registry : REGISTRIES)
            postModBuses(new RegisterEvent(registry.key()));
        postModBuses(new RegisterPayloadHandlersEvent());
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

    /** The classes annotated {@code @Mod} in the jar or folder holding {@code toml}, not initialised. */
    private static List<Class<?>> modClasses(URL toml, ClassLoader loader) throws IOException, URISyntaxException,
            ClassNotFoundException {
        URI uri = toml.toURI();
        if (uri.getScheme().equals("jar"))
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // Already open.
            }
        Path root = Path.of(uri).getParent().getParent();
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;"))
                    continue;
                String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                if (type.isAnnotationPresent(Mod.class))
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

        /** No client player exists yet: the handlers' context has none. */
        @Override
        public void clientPayload(Identifier id, byte[] data) {
            PayloadRegistrar.TO_CLIENT.receive(id, data, null);
        }
    }
}
