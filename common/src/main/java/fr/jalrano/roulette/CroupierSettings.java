/*
 * Holds a croupier's betting rules as an immutable record that is stored as one JSON string
 * through CODEC. The compact constructor makes deduplicated, unmodifiable copies of the lists and
 * checks bounds, identifiers, contradictions and size, so every instance, including each result of
 * the with… methods, is valid or the construction throws IllegalArgumentException. toJson writes
 * only the set values and fromJson reads absent ones back as -1 or INHERIT, so the two round-trip.
 * CODEC turns any runtime exception from parsing or validation into an error result.
 */
package fr.jalrano.roulette;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** Per-croupier settings.
 *
 *  <ul>
 *  <li><b>Bets</b>: items accepted as bets.
 *  <li><b>Not bets</b>: items refused as bets.
 *  <li><b>Only listed</b>: whether only the listed bets are accepted.
 *  <li><b>Chance</b>: win chance in percent, or -1 to inherit.
 *  <li><b>Exchanges</b>: payout rules, at most one per stake item.
 *  <li><b>Bias</b>: blackjack bias from -100 to 100, or {@link #INHERIT}.
 *  </ul>
 *
 *  <p>Settings are stored as a single JSON string. */
public record CroupierSettings(List<String> bets, List<String> notBets, boolean onlyListed,
                               int chance, List<CasinoExchange.Rule> exchanges, int bias) {
    /** Marks the blackjack bias as unset, so it is inherited. */
    public static final int INHERIT = Integer.MIN_VALUE;

    /**
     * Nothing listed, only-listed off, and both chance and bias inherited.
     */
    public static final CroupierSettings EMPTY =
        new CroupierSettings(List.of(), List.of(), false, -1, List.of(), INHERIT);

    /**
     * Limits applied by the constructor after duplicates are removed; fromJson also applies
     * MAX_JSON to the raw text.
     */
    public static final int MAX_ITEMS = 512;
    public static final int MAX_EXCHANGES = 1024;
    public static final int MAX_JSON = 240_000;
    /** Tighter size bound for settings stored on a machine. */
    public static final int MAX_MACHINE_JSON = 60_000;

    /**
     * Decoding parses with fromJson and reports any RuntimeException, from Gson or from
     * validation, as an error result; encoding uses toJson.
     */
    public static final Codec<CroupierSettings> CODEC = Codec.STRING.comapFlatMap(
        value -> {
            try {
                return DataResult.success(fromJson(value));
            } catch (final RuntimeException error) {
                return DataResult.error(() -> "Invalid croupier settings: " + error.getMessage());
            }
        },
        CroupierSettings::toJson);

    public CroupierSettings {
        // A LinkedHashSet keeps the first copy of each entry in its order, so ["a", "b", "a"]
        // becomes ["a", "b"]; List.copyOf gives an unmodifiable list and throws on null entries.
        bets = List.copyOf(new LinkedHashSet<>(bets));
        notBets = List.copyOf(new LinkedHashSet<>(notBets));
        exchanges = List.copyOf(exchanges);
        // Reject out-of-range, contradictory or oversized settings.
        if (bets.size() > MAX_ITEMS || notBets.size() > MAX_ITEMS
            || exchanges.size() > MAX_EXCHANGES
            || chance < -1 || chance > 100
            || bias != INHERIT && (bias < -100 || bias > 100)) {
            throw new IllegalArgumentException("settings bounds");
        }
        // Each listed item must pass requireId.
        bets.forEach(CroupierSettings::requireId);
        notBets.forEach(CroupierSettings::requireId);
        // An item may not be both accepted and refused.
        if (!Collections.disjoint(bets, notBets)) throw new IllegalArgumentException("contradictory item rules");
        // At most one exchange rule per stake item.
        final Set<String> stakes = new HashSet<>();
        for (final CasinoExchange.Rule rule : exchanges) {
            if (!stakes.add(rule.stake())) throw new IllegalArgumentException("duplicate exchange");
        }
        // The size check uses an estimate, so it runs before anything is encoded.
        if (encodedBound(bets, notBets, exchanges) > MAX_JSON)
            throw new IllegalArgumentException("settings too large");
    }

    /** Leaves the blackjack bias inherited. */
    public CroupierSettings(final List<String> bets, final List<String> notBets,
                            final boolean onlyListed, final int chance,
                            final List<CasinoExchange.Rule> exchanges) {
        this(bets, notBets, onlyListed, chance, exchanges, INHERIT);
    }

    /**
     * 160 covers the fixed fields, 3 per item the quotes and comma, and 70 per rule its keys; one
     * bet "minecraft:diamond" (17 characters) gives 160 + 20 = 180.
     */
    private static int encodedBound(final List<String> bets, final List<String> notBets,
                                    final List<CasinoExchange.Rule> exchanges) {
        // Upper estimate of the encoded JSON length, checked before encoding.
        int estimate = 160;
        for (final String item : bets) estimate += item.length() + 3;
        for (final String item : notBets) estimate += item.length() + 3;
        for (final CasinoExchange.Rule rule : exchanges) estimate += rule.stake().length() + rule.item().length() + 70;
        return estimate;
    }

    /**
     * Uses the same estimate against the tighter machine bound, which the constructor does not
     * enforce.
     */
    public boolean fitsMachine() {
        return encodedBound(bets, notBets, exchanges) <= MAX_MACHINE_JSON;
    }

    /** Accepts any parseable identifier of at most 256 characters. */
    public static void requireId(final String value) {
        // Null, over-long or unparseable identifiers are rejected.
        if (value == null || value.length() > 256 || Identifier.tryParse(value) == null)
            throw new IllegalArgumentException("item identifier");
    }

    /**
     * Marking an item accepted when it is already refused moves it from notBets to the end of
     * bets.
     */
    public CroupierSettings withBet(final String item, final boolean bet) {
        requireId(item);
        // The item ends up in exactly one list, replacing any earlier rule for it.
        final List<String> positives = new ArrayList<>(bets);
        final List<String> negatives = new ArrayList<>(notBets);
        positives.remove(item);
        negatives.remove(item);
        (bet ? positives : negatives).add(item);
        return new CroupierSettings(positives, negatives, onlyListed, chance, exchanges, bias);
    }

    /**
     * Removes the item from both lists; an unlisted item gives equal settings.
     */
    public CroupierSettings inheritBet(final String item) {
        final List<String> positives = new ArrayList<>(bets);
        final List<String> negatives = new ArrayList<>(notBets);
        positives.remove(item);
        negatives.remove(item);
        return new CroupierSettings(positives, negatives, onlyListed, chance, exchanges, bias);
    }

    public CroupierSettings withOnly(final boolean value) {
        return new CroupierSettings(bets, notBets, value, chance, exchanges, bias);
    }

    /** -1 inherits; 0..100 is a fixed win chance. */
    public CroupierSettings withChance(final int value) {
        return new CroupierSettings(bets, notBets, onlyListed, value, exchanges, bias);
    }

    /**
     * Must be INHERIT or -100..100, or the constructor throws.
     */
    public CroupierSettings withBias(final int value) {
        return new CroupierSettings(bets, notBets, onlyListed, chance, exchanges, value);
    }

    /**
     * A rule with the same stake is replaced and the new rule goes last.
     */
    public CroupierSettings withExchange(final CasinoExchange.Rule rule) {
        final List<CasinoExchange.Rule> rules = new ArrayList<>(exchanges);
        rules.removeIf(existing -> existing.stake().equals(rule.stake()));
        rules.add(rule);
        return new CroupierSettings(bets, notBets, onlyListed, chance, rules, bias);
    }

    public CroupierSettings withoutExchange(final String stake) {
        return new CroupierSettings(bets, notBets, onlyListed, chance,
            exchanges.stream().filter(rule -> !rule.stake().equals(stake)).toList(), bias);
    }

    public CroupierSettings withoutExchanges() {
        return new CroupierSettings(bets, notBets, onlyListed, chance, List.of(), bias);
    }

    /** The settings without the win chance and the blackjack bias. */
    public CroupierSettings publicView() {
        // Resets chance to -1 and bias to INHERIT, so toJson leaves both out.
        return new CroupierSettings(bets, notBets, onlyListed, -1, exchanges, INHERIT);
    }

    public String toJson() {
        final JsonObject root = new JsonObject();
        final JsonArray betArray = new JsonArray();
        final JsonArray notBetArray = new JsonArray();
        final JsonArray exchangeArray = new JsonArray();
        bets.forEach(betArray::add);
        notBets.forEach(notBetArray::add);
        root.add("bets", betArray);
        root.add("not_bets", notBetArray);
        root.addProperty("only_listed", onlyListed);
        // A chance of -1 is left out, and fromJson reads a missing chance back as -1.
        if (chance >= 0) root.addProperty("win_chance", chance);
        // An inherited bias is omitted rather than written.
        if (bias != INHERIT) root.addProperty("blackjack_bias", bias);
        for (final CasinoExchange.Rule rule : exchanges) {
            final JsonObject exchange = new JsonObject();
            exchange.addProperty("stake", rule.stake());
            exchange.addProperty("item", rule.item());
            exchange.addProperty("count", rule.count());
            // Rule.profit() is written as mode "profit"; false is written as "total".
            exchange.addProperty("mode", rule.profit() ? "profit" : "total");
            exchangeArray.add(exchange);
        }
        root.add("exchanges", exchangeArray);
        return root.toString();
    }

    public static CroupierSettings fromJson(final String value) {
        // The length is checked before parsing so oversized text is never parsed.
        if (value.length() > MAX_JSON) throw new IllegalArgumentException("settings too large");
        final JsonObject root = JsonParser.parseString(value).getAsJsonObject();
        final List<String> betIds = strings(root, "bets");
        final List<String> notBetIds = strings(root, "not_bets");
        final List<CasinoExchange.Rule> rules = new ArrayList<>();
        // Missing "exchanges" gives no rules; a missing stake, item or count makes get return null
        // and the read throw.
        if (root.has("exchanges")) {
            for (final JsonElement element : root.getAsJsonArray("exchanges")) {
                final JsonObject object = element.getAsJsonObject();
                // A rule without "mode" counts as "total"; any other value besides "profit" is
                // rejected.
                final String mode = object.has("mode") ? object.get("mode").getAsString() : "total";
                if (!mode.equals("total") && !mode.equals("profit")) throw new IllegalArgumentException("exchange mode");
                rules.add(new CasinoExchange.Rule(
                    object.get("stake").getAsString(),
                    object.get("item").getAsString(),
                    object.get("count").getAsInt(),
                    mode.equals("profit")));
            }
        }
        // A missing "only_listed" counts as false.
        return new CroupierSettings(betIds, notBetIds,
            root.has("only_listed") && root.get("only_listed").getAsBoolean(),
            root.has("win_chance") ? root.get("win_chance").getAsInt() : -1,
            rules,
            root.has("blackjack_bias") ? root.get("blackjack_bias").getAsInt() : INHERIT);
    }

    /**
     * Returns an empty list when the key is absent; the constructor validates each string read.
     */
    private static List<String> strings(final JsonObject root, final String name) {
        final List<String> values = new ArrayList<>();
        if (root.has(name)) {
            for (final JsonElement element : root.getAsJsonArray(name)) values.add(element.getAsString());
        }
        return values;
    }
}
