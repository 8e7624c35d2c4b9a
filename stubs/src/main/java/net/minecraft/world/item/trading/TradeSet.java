// Stand-in for Minecraft's net.minecraft.world.item.trading.TradeSet.
package net.minecraft.world.item.trading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

/** A key type; host: {@link #offers} reads a trade set from the data on the classpath. */
public final class TradeSet {
    private TradeSet() {
    }

    /**
     * Host: one offer per id in the {@code "trades"} list of {@code data/<ns>/trade_set/<path>.json}, each read from
     * {@code data/<ns>/villager_trade/<path>.json}: {@code "wants"} and {@code "gives"} ({@code "id"}, {@code "count"}),
     * {@code "max_uses"}, {@code "xp"}. No file, no offers.
     */
    public static MerchantOffers offers(ResourceKey<TradeSet> key) {
        MerchantOffers offers = new MerchantOffers();
        JsonObject set = read("trade_set", key.identifier());
        if (set != null)
            for (JsonElement id : set.getAsJsonArray("trades")) {
                JsonObject trade = read("villager_trade", Identifier.parse(id.getAsString()));
                offers.add(new MerchantOffer(stack(trade.getAsJsonObject("wants")), stack(trade.getAsJsonObject("gives")),
                        trade.get("max_uses").getAsInt(), trade.get("xp").getAsInt()));
            }
        return offers;
    }

    private static JsonObject read(String directory, Identifier id) {
        String path = "data/" + id.getNamespace() + "/" + directory + "/" + id.getPath() + ".json";
        try (InputStream in = TradeSet.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null
                    : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ItemStack stack(JsonObject json) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(json.get("id").getAsString())),
                json.has("count") ? json.get("count").getAsInt() : 1);
    }
}
