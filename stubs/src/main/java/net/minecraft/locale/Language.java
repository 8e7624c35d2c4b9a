// Stand-in for Minecraft's net.minecraft.locale.Language.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Host: the translation table (en_us) that Component.getString() reads. */
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new ConcurrentHashMap<>();

    private Language() {}

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The translation, or the key itself when absent. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    /** Host: adds (or replaces) translations. */
    public static void load(Map<String, String> entries) {
        INSTANCE.table.putAll(entries);
    }

    /** Host: adds every {@code assets/<namespace>/lang/en_us.json} found on the classpath. */
    public static void loadFromClasspath(String... namespaces) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = Language.class.getClassLoader();
        try {
            for (String namespace : namespaces)
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json")))
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                            INSTANCE.table.put(entry.getKey(), entry.getValue().getAsString());
                    }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
