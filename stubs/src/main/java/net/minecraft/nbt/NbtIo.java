// Stand-in for Minecraft's net.minecraft.nbt.NbtIo.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Host: writes codec trees as JSON files and reads them back with their exact types.
 * Integer and Double are plain JSON numbers (a Double always has a '.' or an exponent);
 * Long and Float are written as {"$L": "..."} and {"$F": "..."}.
 */
public final class NbtIo {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private NbtIo() {
    }

    /**
     * Writes the tree as pretty-printed UTF-8 JSON, with Long and Float wrapped as tagged objects;
     * the game's NbtIo writes binary NBT tags instead.
     */
    public static void write(Object tree, Path file) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(toJson(tree)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The tree stored in {@code file}, or null when there is no such file. */
    public static Object read(Path file) {
        if (!Files.isRegularFile(file))
            return null;
        try {
            return fromJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static JsonElement toJson(Object tree) {
        if (tree instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((key, value) -> object.add((String) key, toJson(value)));
            return object;
        }
        if (tree instanceof List<?> list) {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(toJson(value)));
            return array;
        }
        if (tree instanceof Long || tree instanceof Float) {
            JsonObject object = new JsonObject();
            object.addProperty(tree instanceof Long ? "$L" : "$F", tree.toString());
            return object;
        }
        if (tree instanceof String s)
            return new JsonPrimitive(s);
        if (tree instanceof Boolean b)
            return new JsonPrimitive(b);
        if (tree instanceof Integer || tree instanceof Double)
            return new JsonPrimitive((Number) tree);
        throw new IllegalArgumentException("Not a tree value: " + tree);
    }

    public static Object fromJson(JsonElement json) {
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(fromJson(element)));
            return list;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.size() == 1 && object.has("$L"))
                return Long.parseLong(object.get("$L").getAsString());
            if (object.size() == 1 && object.has("$F"))
                return Float.parseFloat(object.get("$F").getAsString());
            Map<String, Object> map = new LinkedHashMap<>();
            object.entrySet().forEach(entry -> map.put(entry.getKey(), fromJson(entry.getValue())));
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        if (primitive.isString())
            return primitive.getAsString();
        String number = primitive.getAsString();
        return number.contains(".") || number.contains("e") || number.contains("E") || number.contains("N")
                || number.contains("I") ? (Object) primitive.getAsDouble() : (Object) primitive.getAsInt();
    }
}
