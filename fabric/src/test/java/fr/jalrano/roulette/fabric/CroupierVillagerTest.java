/*
 * Drives a full game session through Play to check croupier villagers end to end: the dealer
 * station as their job site, hiring one by using a hiring card on it, and buying that card in the
 * trade screen. Each test gets a fresh Play in a temporary save directory, created before the test
 * and closed after it. The helpers spawn a villager beside the player, send a main-hand
 * interaction through the server connection and then tick once, and click trade-screen slots by
 * turning slot coordinates into screen points. The last test reads the mixin config from the
 * classpath and loads each class it lists.
 */
package fr.jalrano.roulette.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.jalrano.roulette.RouletteMod;

import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Croupier villagers as Alice meets them: their job site, hiring one with a card, and buying the card from one. */
class CroupierVillagerTest {
    /**
     * JUnit injects a new temporary directory for each test, and Play uses it as the save
     * location.
     */
    @TempDir Path save;
    /**
     * Rebuilt in start for every test, so no world, player or screen state carries over between
     * tests.
     */
    Play play;

    @BeforeEach void start() {
        play = new Play(save);
    }

    @AfterEach void stop() {
        play.close();
    }

    /** A villager next to Alice: a croupier, or jobless. */
    Villager villager(boolean croupier) {
        // Without the croupier flag the villager keeps its default data and stays jobless; with
        // it, the registered CROUPIER profession is wrapped as a registry holder and set.
        Villager villager = new Villager(EntityType.VILLAGER, play.level());
        if (croupier)
            villager.setVillagerData(villager.getVillagerData()
                    .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.wrapAsHolder(RouletteMod.CROUPIER)));
        // The centre of block (1, 0, 0), within reach of the player.
        villager.setPos(1.5, 0, 0.5);
        play.level().addFreshEntity(villager);
        return villager;
    }

    void use(ServerPlayer player, Villager villager) {
        // The server handles the interaction directly, and one tick then lets the screen or
        // overlay message it causes be checked.
        player.connection.handleInteract(villager, InteractionHand.MAIN_HAND);
        play.tick(1);
    }

    /** A left click on a slot of the open trade screen (its corner found from the first offer button). */
    void click(Slot slot) {
        // The first child of the merchant screen is taken as the first offer button, and its
        // position fixes the container's corner.
        AbstractWidget offer = (AbstractWidget) play.mc.screen.children().getFirst();
        // Moving back 5 and up 18 from the button gives the container corner, and slot.x/slot.y
        // plus 8 reach the middle of the 16-pixel slot; for example, a button at (100, 60) and a
        // slot at (136, 84) give a click at (239, 134). Button 0 is the left mouse button.
        play.mc.mouseHandler.click(offer.getX() - 5 + slot.x + 8, offer.getY() - 18 + slot.y + 8, 0);
        play.tick(1);
    }

    @Test
    void theDealerStationIsTheJobSiteOfTheCroupierProfessionAVillagerHolds() {
        // The station is placed against the block at y -1, so it stands at (0, 0, 3), the position
        // whose state is checked next.
        play.place(RouletteMod.DEALER_STATION_ITEM, new BlockPos(0, -1, 3));
        PoiType poi = BuiltInRegistries.POINT_OF_INTEREST_TYPE.getValue(RouletteMod.id("dealer_station"));
        assertTrue(poi.matchingStates().contains(play.level().getBlockState(new BlockPos(0, 0, 3))));
        Holder<PoiType> site = BuiltInRegistries.POINT_OF_INTEREST_TYPE.wrapAsHolder(poi);
        VillagerProfession croupier = BuiltInRegistries.VILLAGER_PROFESSION.getValue(RouletteMod.id("croupier"));
        // The dealer-station holder must pass both the held and the acquirable job-site
        // predicates.
        assertTrue(croupier.heldJobSite().test(site) && croupier.acquirableJobSite().test(site));
        use(play.player, villager(true));
        // Using a croupier opens a screen titled "Croupier".
        assertEquals("Croupier", play.mc.screen.getTitle().getString());
    }

    @Test
    void aHiringCardHiresTheCroupierWhoLeavesItsInventoryAndSendsAStreamToThePlayer() {
        Villager croupier = villager(true);
        // Three nuggets in the villager's inventory and a job-site memory let the test see the
        // inventory dropped and the memory cleared on hiring.
        croupier.getInventory().setItem(0, new ItemStack(Items.GOLD_NUGGET, 3));
        croupier.setMemory(MemoryModuleType.JOB_SITE, new BlockPos(0, 0, 3));
        // Two cards are held, so one is left after a hire.
        play.hold(RouletteMod.HIRING_CARD, 2);
        // There is no tick here: removal, drops and the badge must already hold right after the
        // server handles the interaction.
        play.player.connection.handleInteract(croupier, InteractionHand.MAIN_HAND);
        assertTrue(croupier.isRemoved());
        assertTrue(croupier.getMemory(MemoryModuleType.JOB_SITE).isEmpty());
        // pickUp gathers the dropped nuggets and returns how many the player now holds: the
        // villager's three.
        assertEquals(3, play.pickUp(Items.GOLD_NUGGET));
        assertEquals(1, play.count(RouletteMod.HIRING_CARD));
        assertEquals(1, play.count(RouletteMod.CROUPIER_BADGE));
        // Then four motes a tick fly to Alice, and a burst when they arrive.
        List<ParticleOptions> sent = play.level().sentParticles();
        // perTick records how many particles each of the next 20 ticks sends, because the loop
        // update resets seen to the list size after every tick.
        List<Integer> perTick = new ArrayList<>();
        int first = sent.size();
        for (int tick = 0, seen = first; tick < 20; tick++, seen = sent.size()) {
            play.tick(1);
            perTick.add(sent.size() - seen);
        }
        // Thirteen ticks of four motes, six on the fourteenth tick, then nothing.
        assertEquals(List.of(4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 0, 0, 0, 0, 0, 0), perTick);
        // Checks the kinds of the first and third particles sent after the hire.
        assertEquals(List.of(ParticleTypes.END_ROD, ParticleTypes.HAPPY_VILLAGER), List.of(sent.get(first), sent.get(first + 2)));
    }

    @Test
    void theLastCardFromTheOffHandBecomesTheBadgeAndACreativePlayerKeepsTheCard() {
        // The only card is in the off hand.
        play.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(RouletteMod.HIRING_CARD));
        use(play.player, villager(true));
        // The spent last card's hand now holds the badge.
        assertTrue(play.player.getOffhandItem().is(RouletteMod.CROUPIER_BADGE));
        play.creative();
        play.hold(RouletteMod.HIRING_CARD, 1);
        // In creative the card is not used up, but a badge is still given.
        use(play.player, villager(true));
        assertEquals(1, play.count(RouletteMod.HIRING_CARD));
        assertEquals(1, play.count(RouletteMod.CROUPIER_BADGE));
    }

    @Test
    void anOrdinaryVillagerOrASpectatorHiresNobodyAndATradingCroupierIsBusy() {
        play.hold(RouletteMod.HIRING_CARD, 1);
        Villager jobless = villager(false), croupier = villager(true);
        // A jobless villager ignores the card, and so does a croupier used by a spectator.
        use(play.player, jobless);
        play.player.setGameMode(GameType.SPECTATOR);
        use(play.player, croupier);
        assertFalse(jobless.isRemoved() || croupier.isRemoved());
        assertNull(play.mc.screen);
        play.player.setGameMode(GameType.SURVIVAL);
        // A second player joins and opens trading with the croupier, which makes it busy for
        // everyone else.
        ServerPlayer bob = play.server.join("Bob");
        use(bob, croupier);
        use(play.player, croupier);
        assertEquals("message.roulettecasino.croupier_busy", play.overlay());
        assertFalse(croupier.isRemoved());
        // Once the second player's container closes, the croupier can be hired again.
        bob.closeContainer();
        use(play.player, croupier);
        assertTrue(croupier.isRemoved());
        // The single card is spent and turned into one badge.
        assertEquals(List.of(0, 1), List.of(play.count(RouletteMod.HIRING_CARD), play.count(RouletteMod.CROUPIER_BADGE)));
    }

    @Test
    void aPlayerBuysAHiringCardFromACroupierWithEmeralds() {
        play.hold(Items.EMERALD, 7);
        use(play.player, villager(true));
        MerchantScreen screen = assertInstanceOf(MerchantScreen.class, play.mc.screen);
        MerchantOffer offer = screen.getMenu().getOffers().getFirst();
        assertTrue(offer.getResult().is(RouletteMod.HIRING_CARD) && offer.getCostA().is(Items.EMERALD));
        List<Slot> slots = screen.getMenu().slots;
        // In the merchant menu, slots 0 and 1 are payment, slot 2 is the result and 30 is the
        // first hotbar slot, so this picks up the emeralds and the next click puts them all in the
        // first payment slot.
        click(slots.get(30));
        click(slots.get(0));
        assertTrue(slots.get(2).getItem().is(RouletteMod.HIRING_CARD));
        // Taking the result puts the card on the cursor, and Escape closes the screen so the
        // cursor item and leftover payment return to the inventory.
        click(slots.get(2));
        play.mc.keyboardHandler.press(KeyEvent.ESCAPE);
        play.tick(1);
        assertEquals(1, play.count(RouletteMod.HIRING_CARD));
        // Only the offer's price is spent: at a price of 5, two emeralds remain.
        assertEquals(7 - offer.getCostA().getCount(), play.count(Items.EMERALD));
    }

    /** The mixin config fabric.mod.json names lists the three mixins, and each class loads. */
    @Test
    void theMixinConfigListsTheCroupierMixins() throws Exception {
        JsonObject config;
        // The config is read from the test classpath, and try-with-resources closes the reader.
        try (var in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("roulettecasino.mixins.json"))) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        List<String> listed = new ArrayList<>();
        for (String side : List.of("mixins", "client"))
            config.getAsJsonArray(side).forEach(name -> listed.add(side + ":" + name.getAsString()));
        assertEquals(List.of("mixins:CroupierOfferXpMixin", "client:MerchantScreenMixin", "client:TradeOfferButtonMixin"), listed);
        for (String name : listed)
            Class.forName(config.get("package").getAsString() + "." + name.substring(name.indexOf(':') + 1));
    }
}
