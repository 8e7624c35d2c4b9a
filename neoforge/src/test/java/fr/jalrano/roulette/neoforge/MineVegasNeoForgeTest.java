/*
 * Boots the mod under NeoForge and checks what loading and joining produce. A new server, player
 * and client connection are set up for each test and torn down after it. The test checks the
 * registered ids in several registries, the creative tab contents and the bet rules and settings
 * synced on join. It also hires a croupier villager with a hiring card and checks which screen
 * areas the JEI handlers give.
 */
package fr.jalrano.roulette.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoGuideScreen;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.RouletteMod;
import fr.jalrano.roulette.RouletteScreen;

import java.nio.file.Path;
import java.util.List;

import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as FML loads it from neoforge.mods.toml and its @Mod class. */
class MineVegasNeoForgeTest {
    /** The ids the mod registers, as under Fabric; a word with a colon switches the namespace. */
    static final String BLOCKS = "roulette_table dealer_station blackjack_table duck_derby slot_machine fortune_wheel"
            + " plinko casino_chair casino_stool casino_tv casino_tv_large casinodeco:casino_sofa casino_sign"
            + " small_casino_sign wood_coffee_table glass_coffee_table wood_table glass_table casino_chandelier"
            + " velvet_rope_post casinosound:casino_speaker";
    /**
     * These are the items that have no block; the block items are checked from `BLOCKS`.
     */
    static final String ITEMS = "casino_guide roulette_mechanism croupier_hiring_card croupier_badge croupier_hand"
            + " derby_duck_red derby_duck_yellow derby_duck_black derby_duck_white duck_derby_mechanism"
            + " slot_machine_reel slot_machine_mechanism";
    /**
     * Every sound before `casinosound:airport_lounge` is under `roulettecasino`, and every one
     * after it is under `casinosound`.
     */
    static final String SOUNDS = "wheel_spin wheel_whirr wheel_click wheel_stop wheel_win wheel_jackpot wheel_lose"
            + " wheel_push wheel_partial wheel_payout plinko_drop plinko_peg plinko_pocket plinko_win plinko_jackpot"
            + " plinko_lose plinko_partial plinko_payout start tick win lose payout card_deal card_flip card_shuffle"
            + " blackjack_push duck_quack duck_start duck_finish duck_win duck_lose duck_payout duck_push slot_lever"
            + " slot_whirr slot_click slot_stop slot_win slot_jackpot slot_lose slot_push slot_payout"
            + " casinosound:airport_lounge backbay_lounge jazz_brunch george_street_shuffle cool_vibes bossa_antigua";
    /**
     * The client is one shared instance, while each test gets its own server.
     */
    final Minecraft mc = Minecraft.getInstance();
    MinecraftServer server;
    ServerPlayer player;

    /**
     * The order matters: FML must boot before the server starts, and the player must join before
     * the client connects to it.
     */
    @BeforeEach
    void start(@TempDir Path save) {
        ModLoader.boot();
        server = new MinecraftServer(save);
        server.start();
        player = server.join("Alice");
        mc.connect(player);
    }

    @AfterEach
    void stop() {
        mc.disconnect();
        server.stop();
    }

    /**
     * The namespace carries over from a prefixed word to every later word, so
     * "casinodeco:casino_sofa casino_sign" checks `casinodeco:casino_sign`; for a word without a
     * colon, `indexOf` gives -1 and the substring is the whole word.
     */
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
        // Builds the tab's contents fresh and keeps only the items, so counts and components play
        // no part.
        return BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id).buildContents().stream().map(ItemStack::getItem).toList();
    }

    @Test
    void loadingRegistersTheContentAndFillsTheTabs() {
        assertRegistered(BuiltInRegistries.BLOCK, BLOCKS);
        // `BLOCKS` ends in the `casinosound` namespace, so the `roulettecasino:` prefix switches
        // back before the item ids.
        assertRegistered(BuiltInRegistries.ITEM, BLOCKS + " roulettecasino:" + ITEMS);
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                "roulette_table blackjack_table duck_derby slot_machine fortune_wheel plinko casinosound:casino_speaker");
        assertRegistered(BuiltInRegistries.MENU, "roulette blackjack duck_derby slot_machine fortune_wheel plinko");
        assertRegistered(BuiltInRegistries.ENTITY_TYPE, "casino_seat casinodeco:sofa_seat");
        assertRegistered(BuiltInRegistries.SOUND_EVENT, SOUNDS);
        List<Item> casino = tab(RouletteMod.id("casino"));
        // Every item outside `minecraft` must be in the casino tab, and the item of every block
        // outside `minecraft` must be in the functional blocks tab.
        for (Item item : BuiltInRegistries.ITEM)
            assertTrue(BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft") || casino.contains(item));
        List<Item> functional = tab(CreativeModeTabs.FUNCTIONAL_BLOCKS.identifier());
        for (Block block : BuiltInRegistries.BLOCK)
            assertTrue(BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("minecraft")
                    || functional.contains(block.asItem()));
        assertTrue(tab(CreativeModeTabs.INGREDIENTS.identifier()).contains(RouletteMod.MECHANISM));
    }

    @Test
    void aJoiningPlayerReceivesTheBetRulesAndTheSettingsAndLeavingForgetsThem() {
        // The versions are read before the first server tick, because the join sync lands on that
        // tick and raises each by one.
        int rules = CasinoBetRules.current().version();
        int settings = CasinoSettings.revision();
        server.tickServer();
        assertEquals(rules + 1, CasinoBetRules.current().version());
        assertEquals(settings + 1, CasinoSettings.revision());
        // Leaving raises the rules version once more; the settings revision is not checked after
        // disconnecting.
        mc.disconnect();
        assertEquals(rules + 2, CasinoBetRules.current().version());
    }

    @Test
    void usingACroupierWithAHiringCardHiresItInsteadOfTrading() {
        player.getInventory().setItem(0, new ItemStack(RouletteMod.HIRING_CARD));
        Villager villager = new Villager(EntityType.VILLAGER, server.overworld());
        // Giving the villager the croupier profession is what lets the hiring card act on it.
        villager.setVillagerData(villager.getVillagerData()
                .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.wrapAsHolder(RouletteMod.CROUPIER)));
        villager.setPos(1.5, 0, 0.5);
        server.overworld().addFreshEntity(villager);
        // The villager is removed rather than opening trades.
        assertEquals(InteractionResult.SUCCESS, player.connection.handleInteract(villager, InteractionHand.MAIN_HAND));
        assertTrue(villager.isRemoved());
    }

    @Test
    void jeiGetsTheWholeScreenForABetScreenAndNoAreaForTheGuide() {
        player.getInventory().setItem(0, new ItemStack(RouletteMod.TABLE_ITEM));
        // The table item is used on the floor and then on the block above it, with a server tick
        // before each use.
        for (BlockPos pos : List.of(new BlockPos(0, -1, 3), new BlockPos(0, 0, 3))) {
            server.tickServer();
            mc.useOnBlock(pos, Direction.UP);
        }
        server.tickServer();
        IGuiProperties area = JeiStarter.getGuiProperties(assertInstanceOf(RouletteScreen.class, mc.screen));
        // For a bet screen the area is the whole GUI, from (0, 0) to the GUI's width and height.
        assertEquals(List.of(0, 0, mc.getGuiWidth(), mc.getGuiHeight()),
                List.of(area.guiLeft(), area.guiTop(), area.guiXSize(), area.guiYSize()));
        mc.keyboardHandler.press(KeyEvent.ESCAPE);
        player.getInventory().setItem(0, new ItemStack(RouletteMod.CASINO_GUIDE));
        server.tickServer();
        mc.useItem();
        // For the guide screen, `getGuiProperties` gives null.
        assertNull(JeiStarter.getGuiProperties(assertInstanceOf(CasinoGuideScreen.class, mc.screen)));
    }
}
