// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Host: a block's drops from its table {@code data/<ns>/loot_table/blocks/<path>.json} on the classpath, read once
 * per block, in its plainest shape: pools of one roll of an item entry, kept when every
 * {@code minecraft:block_state_property} condition names the block and its exact property values. No table, no drops.
 */
public final class LootTable {
    private static final Map<Block, JsonArray> POOLS = new ConcurrentHashMap<>();

    private LootTable() {
    }

    public static List<ItemStack> drops(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        List<ItemStack> drops = new ArrayList<>();
        // Each kept pool gives one item, named by its first entry; rolls, functions, extra entries
        // and random choice are never read, unlike Minecraft's loot tables, which apply them.
        for (JsonElement pool : POOLS.computeIfAbsent(state.getBlock(), block -> load(id)))
            if (matches(pool.getAsJsonObject().getAsJsonArray("conditions"), id, state))
                drops.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(pool.getAsJsonObject()
                        .getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString()))));
        return drops;
    }

    private static boolean matches(JsonArray conditions, Identifier id, BlockState state) {
        for (JsonElement element : conditions == null ? new JsonArray() : conditions) {
            JsonObject condition = element.getAsJsonObject();
            if (!Identifier.parse(condition.get("block").getAsString()).equals(id))
                return false;
            for (Map.Entry<String, JsonElement> entry : condition.getAsJsonObject("properties").entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(entry.getKey());
                if (property == null || !property.getValue(entry.getValue().getAsString())
                        .equals(Optional.of(state.getValues().get(property))))
                    return false;
            }
        }
        return true;
    }

    private static JsonArray load(Identifier id) {
        String file = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(file)) {
            return in == null ? new JsonArray()
                    : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("pools");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
