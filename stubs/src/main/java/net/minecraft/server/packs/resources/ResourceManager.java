// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager.
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * Host: the client's resources: {@code ns:path} is the classpath file {@code assets/ns/path}, unless a test
 * registered bytes for that id with {@link #register}.
 */
public class ResourceManager {
    private final Map<Identifier, byte[]> registered = new ConcurrentHashMap<>();

    public Optional<Resource> getResource(Identifier id) {
        byte[] bytes = registered.get(id);
        if (bytes != null)
            return Optional.of(new Resource(() -> new ByteArrayInputStream(bytes)));
        URL url = loader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    public Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    public InputStream open(Identifier id) throws IOException {
        return getResourceOrThrow(id).open();
    }

    /** Host: serves these bytes for {@code id} (before the classpath). */
    public void register(Identifier id, byte[] bytes) {
        registered.put(id, bytes.clone());
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ResourceManager.class.getClassLoader();
    }
}
