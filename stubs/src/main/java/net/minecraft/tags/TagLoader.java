// Stand-in for Minecraft's net.minecraft.tags.TagLoader.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/**
 * Host: a registry's tags from every {@code data/<ns>/tags/<directory>/<path>.json} on the classpath: the
 * {@code "values"} lists of all files of a tag, in order; {@code "#ns:path"} stands for another tag's values.
 * Unknown ids are skipped.
 */
public final class TagLoader {
    private TagLoader() {
    }

    /** Host: forgets the registry's tags and binds those the classpath holds. */
    public static <T> void load(Registry<T> registry, String directory) {
        Map<Identifier, List<String>> files = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(TagLoader.class.getClassLoader().getResources("data"))) {
                Path data = path(url.toURI());
                try (Stream<Path> walk = Files.walk(data)) {
                    for (Path file : walk.filter(file -> file.toString().endsWith(".json")).sorted().toList()) {
                        Path relative = data.relativize(file);
                        if (relative.getNameCount() < 4 || !relative.getName(1).toString().equals("tags")
                                || !relative.getName(2).toString().equals(directory))
                            continue;
                        String path = relative.subpath(3, relative.getNameCount()).toString()
                                .replace(relative.getFileSystem().getSeparator(), "/");
                        Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(),
                                path.substring(0, path.length() - ".json".length()));
                        // Only the "values" array is read, and each entry must be a plain string.
                        // Unlike Minecraft, "replace" is ignored, so every file of a tag adds to
                        // its list, and an entry written as an object with "id" and "required"
                        // makes getAsString throw.
                        for (JsonElement value : JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                                .getAsJsonArray("values"))
                            files.computeIfAbsent(id, key -> new ArrayList<>()).add(value.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        registry.clearTags();
        for (Identifier id : files.keySet())
            registry.bindTag(TagKey.create(registry.key(), id), values(registry, files, id));
    }

    private static <T> Set<T> values(Registry<T> registry, Map<Identifier, List<String>> files, Identifier tag) {
        Set<T> values = new LinkedHashSet<>();
        for (String entry : files.getOrDefault(tag, List.of()))
            if (entry.startsWith("#"))
                values.addAll(values(registry, files, Identifier.parse(entry.substring(1))));
            else
                registry.getOptional(Identifier.parse(entry)).ifPresent(values::add);
        return values;
    }

    /** A classpath folder, or a folder inside a jar (its file system opened once). */
    private static Path path(URI uri) throws IOException {
        if (uri.getScheme().equals("jar"))
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // Already open.
            }
        return Path.of(uri);
    }
}
