package fr.jalrano.roulette;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fr.jalrano.roulette.platform.Services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;

/**
 * The bet rules, kept in the world's saved data together with the machine
 * settings, and broadcast whenever a croupier's hand edits them.
 *
 * <p>
 * Readers never wait: they use the published {@link #current} snapshot, the
 * last version loaded or received.
 */
public final class CasinoBetRules extends SavedData {
    /** Edit action: the item is no longer a bet. */
    public static final int NOT_A_BET = 0;
    /** Edit action: the item is now a bet. */
    public static final int BET = 1;
    /** Edit action: forget every override, back to what the tags decide. */
    public static final int DEFAULTS = 2;
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Missing fields read as empty, so a world saved without settings or overrides still loads.
     */
    static final Codec<CasinoBetRules> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.listOf().optionalFieldOf("bets", List.of())
                    .forGetter(r -> List.copyOf(r.bets)),
            Identifier.CODEC.listOf().optionalFieldOf("not_bets", List.of())
                    .forGetter(r -> List.copyOf(r.notBets)),
            Codec.STRING.listOf().<String>optionalFieldOf("machine_settings", List.of())
                    .forGetter(r -> pieces(r.machineSettings())))
            .apply(i, CasinoBetRules::new));

    /** The saved machine settings are split into strings of at most this length. */
    private static final int PIECE = 20_000;
    private static final SavedDataType<CasinoBetRules> TYPE = new SavedDataType<>(
            RouletteMod.id("bet_rules"),
            CasinoBetRules::new,
            CODEC,
            DataFixTypes.LEVEL);

    /**
     * What the loaded rules mean, read from here on and never obliged to wait:
     * the sets are for the slot goals, {@link #betsInOrder} for the betting
     * screen, the version for whatever cached a reading of them.
     */
    public record Snapshot(Set<Item> bets, Set<Item> notBets, List<Item> betsInOrder, int version) {
    }

    private static final AtomicInteger VERSIONS = new AtomicInteger();
    /**
     * Volatile, so a reader on any thread sees a whole snapshot, old or new, and never waits.
     */
    private static volatile Snapshot current = new Snapshot(Set.of(), Set.of(), List.of(), 0);

    /* Server */
    private static CasinoBetRules loaded;
    private final Set<Identifier> bets = new LinkedHashSet<>();
    private final Set<Identifier> notBets = new LinkedHashSet<>();
    /**
     * The machine configuration, saved in the same world file as the two sets
     * above.
     */
    private String machineSettings = "{}";
    /** The settings need serializing only when asked — when the rules save. */
    private boolean stale;

    /** Empty rules for a world that has none saved yet. */
    private CasinoBetRules() {
    }

    private CasinoBetRules(List<Identifier> bets, List<Identifier> notBets, List<String> settings) {
        // Empty pieces stand for "{}", matching pieces(), which saves "{}" as no pieces at all.
        this.machineSettings = settings.isEmpty() ? "{}" : String.join("", settings);
        this.bets.addAll(bets);
        this.notBets.addAll(notBets);
    }

    /** The settings at save time, refreshed from the live ones only when stale. */
    private String machineSettings() {
        // Only the loaded instance reads the live settings; any other keeps the text it was built
        // with.
        if (stale && this == loaded) {
            machineSettings = CasinoSettings.saveWorld();
            stale = false;
        }
        return machineSettings;
    }

    private static List<String> pieces(String text) {
        // A 45,000-character text saves as pieces of 20,000, 20,000 and 5,000, joined back
        // unchanged on load.
        if (text.equals("{}"))
            return List.of();
        List<String> result = new ArrayList<>();
        for (int from = 0; from < text.length(); from += PIECE)
            result.add(text.substring(from, Math.min(text.length(), from + PIECE)));
        return result;
    }

    public static Snapshot current() {
        return current;
    }

    /* Server life */

    /** Loads the rules and the machine settings from the overworld's saved data. */
    static void load(MinecraftServer server) {
        // A world with no saved rules gets empty ones from the no-argument constructor.
        loaded = server.overworld().getDataStorage().computeIfAbsent(TYPE);
        CasinoSettings.loadWorld(loaded.machineSettings);
        // Every snapshot takes a new version, so lists built against the old rules rebuild.
        current = snapshot(loaded.bets, loaded.notBets);
    }

    static void unload() {
        loaded = null;
        CasinoSettings.reset();
        current = snapshot(List.of(), List.of());
    }

    static void sendTo(ServerPlayer player) {
        if (loaded != null) {
            Services.PLATFORM.sendToPlayer(player, loaded.payload());
            CasinoSettings.sendWorldTo(player);
        }
    }

    /**
     * A player asked to change the rules: only a creative player holding the
     * croupier's hand may succeed.
     */
    static void edit(ServerPlayer player, EditPayload payload) {
        if (loaded == null)
            return;
        boolean croupier = player.isCreative()
                && (player.getMainHandItem().is(CroupierHandItem.ITEM)
                        || player.getOffhandItem().is(CroupierHandItem.ITEM));
        // Only a croupier's request reaches apply(); anyone else leaves the rules untouched and is
        // resent them.
        if (croupier && loaded.apply(payload)) {
            loaded.setDirty();
            current = snapshot(loaded.bets, loaded.notBets);
            RulesPayload rules = loaded.payload();
            // Every player gets the new rules, not just the editor.
            for (ServerPlayer other : player.level().getServer().getPlayerList().getPlayers())
                Services.PLATFORM.sendToPlayer(other, rules);
            /* Every successful edit is logged: who changed which rule. */
            String action = switch (payload.action()) {
                case NOT_A_BET -> payload.item() + " is no longer a bet";
                case BET -> payload.item() + " is now a bet";
                default -> "the bets are the casino's own again";
            };
            LOGGER.info("[MineVegas Casino] {} (croupier's hand): {}",
                    player.getName().getString(), action);
        } else {
            /* Refused: resend the current rules so the screen shows them again. */
            Services.PLATFORM.sendToPlayer(player, loaded.payload());
        }
    }

    private boolean apply(EditPayload payload) {
        if (payload.action() == DEFAULTS) {
            // A reset counts as a change only if some override existed, so resetting an empty set
            // is refused and resent.
            boolean changed = !bets.isEmpty() || !notBets.isEmpty();
            bets.clear();
            notBets.clear();
            return changed;
        }
        Item item = BuiltInRegistries.ITEM.getOptional(payload.item()).orElse(Items.AIR);
        // Unknown ids resolve to air and are refused; the croupier's hand never becomes an
        // override.
        if (item == Items.AIR || item == CroupierHandItem.ITEM)
            return false;
        boolean natural = CasinoBets.acceptsByTags(new ItemStack(item));
        return switch (payload.action()) {
            case NOT_A_BET -> {
                /* An override is only stored where it differs from what the tags decide. */
                boolean a = bets.remove(payload.item());
                // A NOT_A_BET entry is kept only for items the tags accept; for other items,
                // removing the BET override is enough.
                boolean b = natural && notBets.add(payload.item());
                yield a | b;
            }
            case BET -> {
                boolean a = notBets.remove(payload.item());
                boolean b = !natural && bets.add(payload.item());
                yield a | b;
            }
            // Unknown actions change nothing and are refused.
            default -> false;
        };
    }

    /** Marks the saved machine settings for serializing at the next save. */
    static void settingsChanged() {
        if (loaded != null) {
            // The settings text is rebuilt only when the rules save, not on every change.
            loaded.stale = true;
            loaded.setDirty();
        }
    }

    private RulesPayload payload() {
        // Copies, so the payload cannot see later edits to the sets.
        return new RulesPayload(List.copyOf(bets), List.copyOf(notBets));
    }

    /* Client */

    static void receive(RulesPayload payload) {
        current = snapshot(payload.bets(), payload.notBets());
    }

    /** Leaving a server forgets both the settings and the rules. */
    static void forget() {
        CasinoSettings.forget();
        current = snapshot(List.of(), List.of());
    }

    private static Snapshot snapshot(Collection<Identifier> bets, Collection<Identifier> notBets) {
        List<Item> ordered = new ArrayList<>();
        // Ids unknown to this registry, or air, are dropped, while the order of bets is kept for
        // the betting screen.
        for (Identifier id : bets)
            BuiltInRegistries.ITEM.getOptional(id).filter(i -> i != Items.AIR).ifPresent(ordered::add);
        Set<Item> exceptions = new HashSet<>();
        for (Identifier id : notBets)
            BuiltInRegistries.ITEM.getOptional(id).filter(i -> i != Items.AIR).ifPresent(exceptions::add);
        return new Snapshot(Set.copyOf(ordered), Set.copyOf(exceptions), List.copyOf(ordered),
                VERSIONS.incrementAndGet());
    }

    public record RulesPayload(List<Identifier> bets, List<Identifier> notBets) implements CustomPacketPayload {
        public static final Type<RulesPayload> TYPE = new Type<>(RouletteMod.id("bet_rules"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RulesPayload> CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC.apply(ByteBufCodecs.list()), RulesPayload::bets,
                Identifier.STREAM_CODEC.apply(ByteBufCodecs.list()), RulesPayload::notBets,
                RulesPayload::new);

        @Override
        public Type<RulesPayload> type() {
            return TYPE;
        }
    }

    public record EditPayload(int action, Identifier item) implements CustomPacketPayload {
        public static final Type<EditPayload> TYPE = new Type<>(RouletteMod.id("bet_rules_edit"));
        public static final StreamCodec<RegistryFriendlyByteBuf, EditPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, EditPayload::action,
                Identifier.STREAM_CODEC, EditPayload::item,
                EditPayload::new);

        @Override
        public Type<EditPayload> type() {
            return TYPE;
        }
    }
}
