package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CroupierHandItem;
import fr.jalrano.roulette.RouletteMod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.HostHooks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as Fabric loads it from fabric.mod.json. */
class MineVegasFabricTest {
    /** GAPS.md 4.1; a word with a colon switches the namespace. */
    static final String BLOCKS = "roulette_table dealer_station blackjack_table duck_derby slot_machine fortune_wheel"
            + " plinko casino_chair casino_stool casino_tv casino_tv_large casinodeco:casino_sofa casino_sign"
            + " small_casino_sign wood_coffee_table glass_coffee_table wood_table glass_table casino_chandelier"
            + " velvet_rope_post casinosound:casino_speaker";
    static final String ITEMS = "casino_guide roulette_mechanism croupier_hiring_card croupier_badge croupier_hand"
            + " derby_duck_red derby_duck_yellow derby_duck_black derby_duck_white duck_derby_mechanism"
            + " slot_machine_reel slot_machine_mechanism";
    static final String SOUNDS = "wheel_spin wheel_whirr wheel_click wheel_stop wheel_win wheel_jackpot wheel_lose"
            + " wheel_push wheel_partial wheel_payout plinko_drop plinko_peg plinko_pocket plinko_win plinko_jackpot"
            + " plinko_lose plinko_partial plinko_payout start tick win lose payout card_deal card_flip card_shuffle"
            + " blackjack_push duck_quack duck_start duck_finish duck_win duck_lose duck_payout duck_push slot_lever"
            + " slot_whirr slot_click slot_stop slot_win slot_jackpot slot_lose slot_push slot_payout"
            + " casinosound:airport_lounge backbay_lounge jazz_brunch george_street_shuffle cool_vibes bossa_antigua";
    static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();
    @TempDir
    Path save;

    @BeforeAll
    static void boot() {
        FabricLoaderImpl.boot();
        assertTrue(ClientPlayNetworking.registerGlobalReceiver(CasinoSettings.Payload.TYPE, (p, context) -> RECEIVED.add(p)));
        assertTrue(ClientPlayNetworking.registerGlobalReceiver(CasinoBetRules.RulesPayload.TYPE, (p, context) -> RECEIVED.add(p)));
    }

    static void assertRegistered(Registry<?> registry, String ids) {
        String namespace = "roulettecasino";
        for (String id : ids.split(" ")) {
            if (id.contains(":"))
                namespace = id.substring(0, id.indexOf(':'));
            Identifier key = Identifier.fromNamespaceAndPath(namespace, id.substring(id.indexOf(':') + 1));
            assertTrue(registry.containsKey(key), registry.key().identifier() + " lacks " + key);
        }
    }

    static List<Item> tab(Identifier id) {
        return BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id).buildContents().stream().map(ItemStack::getItem).toList();
    }

    /** A joined player whose client hands custom payloads to the loader, as the game's client does. */
    static ServerPlayer join(MinecraftServer server) {
        ServerPlayer player = server.join("Alice");
        player.connection.setClientListener(new ClientGamePacketListener() {
            @Override
            public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
                HostHooks.get().clientPayload(packet.id(), packet.data());
            }
        });
        ClientPlayNetworking.connect(player.connection);
        RECEIVED.clear();
        return player;
    }

    @Test
    void loadingRegistersTheContentAndFillsTheTabs() {
        assertRegistered(BuiltInRegistries.BLOCK, BLOCKS);
        assertRegistered(BuiltInRegistries.ITEM, BLOCKS + " roulettecasino:" + ITEMS);
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                "roulette_table blackjack_table duck_derby slot_machine fortune_wheel plinko casinosound:casino_speaker");
        assertRegistered(BuiltInRegistries.MENU, "roulette blackjack duck_derby slot_machine fortune_wheel plinko");
        assertRegistered(BuiltInRegistries.ENTITY_TYPE, "casino_seat casinodeco:sofa_seat");
        assertRegistered(BuiltInRegistries.SOUND_EVENT, SOUNDS);
        List<Item> casino = tab(RouletteMod.id("casino"));
        for (Item item : BuiltInRegistries.ITEM)
            assertTrue(BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft") || casino.contains(item));
        List<Item> functional = tab(CreativeModeTabs.FUNCTIONAL_BLOCKS.identifier());
        for (Block block : BuiltInRegistries.BLOCK)
            assertTrue(BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("minecraft")
                    || functional.contains(block.asItem()));
        assertTrue(tab(CreativeModeTabs.INGREDIENTS.identifier()).contains(RouletteMod.MECHANISM));
    }

    @Test
    void aJoiningPlayerReceivesTheBetRulesAndTheSettings() {
        MinecraftServer server = new MinecraftServer(save);
        server.start();
        join(server);
        server.tickServer();
        assertEquals(new CasinoBetRules.RulesPayload(List.of(), List.of()), RECEIVED.get(0));
        assertTrue(((CasinoSettings.Payload) RECEIVED.get(1)).data().contains("\"kind\":\"world\""));
        server.stop();
    }

    @Test
    void aCroupiersRuleEditReachesTheServerAndStoppingUnloadsTheRules() {
        MinecraftServer server = new MinecraftServer(save);
        server.start();
        ServerPlayer player = join(server);
        player.setGameMode(GameType.CREATIVE);
        player.getInventory().setItem(0, new ItemStack(CroupierHandItem.ITEM));
        ClientPlayNetworking.send(new CasinoBetRules.EditPayload(CasinoBetRules.BET, BuiltInRegistries.ITEM.getKey(Items.GOLD_NUGGET)));
        server.tickServer();
        assertTrue(CasinoBetRules.current().bets().contains(Items.GOLD_NUGGET));
        server.stop();
        assertTrue(CasinoBetRules.current().bets().isEmpty());
    }
}
