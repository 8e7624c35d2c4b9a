/*
 * Registers the casino blocks, items, block entity types, menu types, seat entity, sound events,
 * job-site POI, villager profession and creative tab, all during static initialization of one
 * holder class. Static fields are initialized in textual order, so each registration can only use
 * blocks and keys declared above it. Block items follow their blocks, block entity types follow
 * the blocks they accept, and the profession follows its POI. The POI, menu types and tab contents
 * go through Services.PLATFORM; everything else goes straight into the built-in registries. Three
 * consumer methods feed item lists to creative tabs, and onChunkLoad queues ticks for the
 * multi-part machines when a chunk loads.
 */
package fr.jalrano.roulette;

import fr.jalrano.roulette.platform.Services;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.references.BlockItemId;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Holds registered objects only as static finals; the private constructor below stops anyone from
 * creating an instance.
 */
public final class RouletteMod {
    /**
     * Namespace of every identifier built by id(). The translation keys written out further down
     * repeat this value literally, so changing it means changing them as well.
     */
    public static final String ID = "roulettecasino";
    /**
     * The path must be a valid identifier path (lowercase letters, digits, underscore, hyphen,
     * dot, slash), or fromNamespaceAndPath throws. Example: id("plinko") gives
     * roulettecasino:plinko, and id("croupier/level_1") keeps its slash.
     */
    public static Identifier id(String path) { return Identifier.fromNamespaceAndPath(ID, path); }

    // ===== Shared crafting components =====
    private static Item component(String path) {
        // One key serves as both the properties id and the registry key, so the item's own id
        // always matches where it is registered.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id(path));
        // Default properties only, so the result is a plain item with the normal stack size and no
        // extra behaviour.
        Item item = new Item(new Item.Properties().setId(key));
        // Returns the registered instance so the caller can keep it in a static final field.
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    // ===== Casino Guide Book =====
    private static final ResourceKey<Item> GUIDE_KEY = ResourceKey.create(Registries.ITEM, id("casino_guide"));
    /**
     * Stacks are capped at 1. The key built above is used both for setId and for the registration.
     */
    public static final Item CASINO_GUIDE = Registry.register(BuiltInRegistries.ITEM, GUIDE_KEY,
            new CasinoGuideItem(new Item.Properties().stacksTo(1).setId(GUIDE_KEY)));

    // ===== Roulette Table =====
    private static final BlockItemId KEYS = BlockItemId.create(id("roulette_table"), id("roulette_table"));
    /**
     * strength(3.0f) replaces the copied oak-plank hardness and blast resistance with 3.0 each.
     * noOcclusion stops the table from hiding the faces of neighbouring blocks. Unlike the later
     * game blocks, no push reaction is set here, so whatever oak planks use stays in effect.
     */
    public static final RouletteBlock TABLE = Registry.register(BuiltInRegistries.BLOCK, KEYS.block(),
            new RouletteBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(3.0f).noOcclusion()
                    .setId(KEYS.block())));
    /**
     * useBlockDescriptionPrefix makes the item use the block's translation key, so a single name
     * serves both the block and the item.
     */
    public static final Item TABLE_ITEM = Registry.register(BuiltInRegistries.ITEM, KEYS.item(),
            new BlockItem(TABLE, new Item.Properties()
                    .useBlockDescriptionPrefix()
                    .setId(KEYS.item())));

    // ===== Roulette Mechanism =====
    private static final ResourceKey<Item> MECHANISM_KEY = ResourceKey.create(Registries.ITEM, id("roulette_mechanism"));
    /**
     * Registered by hand rather than through component(), with the same steps and the same result.
     */
    public static final Item MECHANISM = Registry.register(BuiltInRegistries.ITEM, MECHANISM_KEY,
            new Item(new Item.Properties().setId(MECHANISM_KEY)));

    // ===== Dealer Station (villager workstation) =====
    private static final BlockItemId DEALER_KEYS = BlockItemId.create(id("dealer_station"), id("dealer_station"));
    /**
     * Copies every lectern property and then only turns off occlusion; unlike the tables, hardness
     * is not overridden. DEALER_POI below binds to this block, so it has to be declared first.
     */
    public static final DealerStationBlock DEALER_STATION = Registry.register(BuiltInRegistries.BLOCK,
            DEALER_KEYS.block(), new DealerStationBlock(
                BlockBehaviour.Properties.ofFullCopy(Blocks.LECTERN).noOcclusion()
                    .setId(DEALER_KEYS.block())));
    /**
     * Uses the same shared block/item identifier pairing as the other placeable blocks.
     */
    public static final Item DEALER_STATION_ITEM = Registry.register(BuiltInRegistries.ITEM, DEALER_KEYS.item(),
            new BlockItem(DEALER_STATION, new Item.Properties().useBlockDescriptionPrefix().setId(DEALER_KEYS.item())));

    // ===== Croupier hiring card =====
    private static final ResourceKey<Item> HIRING_CARD_KEY =
            ResourceKey.create(Registries.ITEM, id("croupier_hiring_card"));
    /**
     * A plain item built like MECHANISM. It appears in the casino tab but not in ingredients().
     */
    public static final Item HIRING_CARD = Registry.register(BuiltInRegistries.ITEM, HIRING_CARD_KEY,
            new Item(new Item.Properties().setId(HIRING_CARD_KEY)));

    // ===== Croupier Badge =====
    private static final ResourceKey<Item> CROUPIER_BADGE_KEY =
            ResourceKey.create(Registries.ITEM, id("croupier_badge"));
    /**
     * A plain item that appears both in the casino tab and in ingredients().
     */
    public static final Item CROUPIER_BADGE = Registry.register(BuiltInRegistries.ITEM, CROUPIER_BADGE_KEY,
            new Item(new Item.Properties().setId(CROUPIER_BADGE_KEY)));

    // ===== Blackjack Table =====
    private static final BlockItemId BLACKJACK_KEYS = BlockItemId.create(id("blackjack_table"), id("blackjack_table"));
    /**
     * Same wood base and 3.0 strength as the roulette table, plus IMMOVEABLE, which stops pistons
     * from pushing or pulling it.
     */
    public static final BlackjackTableBlock BLACKJACK_TABLE = Registry.register(BuiltInRegistries.BLOCK,
            BLACKJACK_KEYS.block(), new BlackjackTableBlock(
                BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(3.0f).noOcclusion()
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(BLACKJACK_KEYS.block())));
    /**
     * Plain BlockItem over the blackjack block, with the shared key and the block's name.
     */
    public static final Item BLACKJACK_TABLE_ITEM = Registry.register(BuiltInRegistries.ITEM, BLACKJACK_KEYS.item(),
            new BlockItem(BLACKJACK_TABLE, new Item.Properties().useBlockDescriptionPrefix().setId(BLACKJACK_KEYS.item())));

    // ===== Duck Derby =====
    private static final BlockItemId DERBY_KEYS = BlockItemId.create(id("duck_derby"), id("duck_derby"));
    /**
     * Built the same way as the blackjack table; only the class and the key differ.
     */
    public static final DuckDerbyBlock DUCK_DERBY = Registry.register(BuiltInRegistries.BLOCK, DERBY_KEYS.block(),
            new DuckDerbyBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(3.0f).noOcclusion()
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(DERBY_KEYS.block())));
    /**
     * Plain BlockItem, unlike the slot machine and plinko items further down.
     */
    public static final Item DUCK_DERBY_ITEM = Registry.register(BuiltInRegistries.ITEM, DERBY_KEYS.item(),
            new BlockItem(DUCK_DERBY, new Item.Properties().useBlockDescriptionPrefix().setId(DERBY_KEYS.item())));
    /**
     * The four duck colours and the derby mechanism are plain items made by component(). All five
     * appear both in the casino tab and in ingredients().
     */
    public static final Item DERBY_DUCK_RED = component("derby_duck_red");
    public static final Item DERBY_DUCK_YELLOW = component("derby_duck_yellow");
    public static final Item DERBY_DUCK_BLACK = component("derby_duck_black");
    public static final Item DERBY_DUCK_WHITE = component("derby_duck_white");
    /**
     * Placed here because the static order only has to put fields before the code that reads them,
     * and nothing above reads these items.
     */
    public static final Item DUCK_DERBY_MECHANISM = component("duck_derby_mechanism");

    // ===== Slot Machine =====
    public static final Item SLOT_MACHINE_REEL = component("slot_machine_reel");
    /**
     * The reel and the mechanism are plain crafting items, like the duck pieces.
     */
    public static final Item SLOT_MACHINE_MECHANISM = component("slot_machine_mechanism");
    /**
     * Block and item share the identifier roulettecasino:slot_machine.
     */
    private static final BlockItemId SLOT_KEYS = BlockItemId.create(id("slot_machine"), id("slot_machine"));
    /**
     * Metal sound instead of wood. The light function runs once per state: a LOWER half gives
     * light 3 and any other half gives 7, so one block type gives off two brightnesses. It reads
     * SlotMachineBlock.HALF from another class, which is initialized on first use.
     */
    public static final SlotMachineBlock SLOT_MACHINE = Registry.register(BuiltInRegistries.BLOCK, SLOT_KEYS.block(),
            new SlotMachineBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .sound(net.minecraft.world.level.block.SoundType.METAL)
                    .strength(3.0f).noOcclusion()
                    .lightLevel(s -> s.getValue(SlotMachineBlock.HALF) == SlotMachinePart.LOWER ? 3 : 7)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(SLOT_KEYS.block())));
    /**
     * Wrapped in SlotMachineItem instead of a plain BlockItem, with the same block, shared key and
     * block name.
     */
    public static final Item SLOT_MACHINE_ITEM = Registry.register(BuiltInRegistries.ITEM, SLOT_KEYS.item(),
            new SlotMachineItem(SLOT_MACHINE, new Item.Properties().useBlockDescriptionPrefix().setId(SLOT_KEYS.item())));

    // ===== Fortune Wheel =====
    private static final BlockItemId WHEEL_KEYS = BlockItemId.create(id("fortune_wheel"), id("fortune_wheel"));
    /**
     * PART is read as an integer. Values below 3 give light 3; 3 and above give 9. For example,
     * the PART 4 state that onChunkLoad ticks lights at 9, while PART 2 lights at 3.
     */
    public static final FortuneWheelBlock FORTUNE_WHEEL = Registry.register(BuiltInRegistries.BLOCK, WHEEL_KEYS.block(),
            new FortuneWheelBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(3.0f).noOcclusion()
                    .lightLevel(s -> s.getValue(FortuneWheelBlock.PART) < 3 ? 3 : 9)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(WHEEL_KEYS.block())));
    /**
     * Plain BlockItem for the wheel.
     */
    public static final Item FORTUNE_WHEEL_ITEM = Registry.register(BuiltInRegistries.ITEM, WHEEL_KEYS.item(),
            new BlockItem(FORTUNE_WHEEL, new Item.Properties().useBlockDescriptionPrefix().setId(WHEEL_KEYS.item())));

    // ===== Plinko =====
    private static final BlockItemId PLINKO_KEYS = BlockItemId.create(id("plinko"), id("plinko"));
    /**
     * The light split is the reverse of the wheel's: PART 6 and above gives 7, lower parts give 2.
     * It uses the metal sound like the slot machine.
     */
    public static final PlinkoBlock PLINKO = Registry.register(BuiltInRegistries.BLOCK, PLINKO_KEYS.block(),
            new PlinkoBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .sound(net.minecraft.world.level.block.SoundType.METAL)
                    .strength(3.0f).noOcclusion()
                    .lightLevel(s -> s.getValue(PlinkoBlock.PART) >= 6 ? 7 : 2)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(PLINKO_KEYS.block())));
    /**
     * Wrapped in PlinkoItem rather than a plain BlockItem, like the slot machine item.
     */
    public static final Item PLINKO_ITEM = Registry.register(BuiltInRegistries.ITEM, PLINKO_KEYS.item(),
            new PlinkoItem(PLINKO, new Item.Properties().useBlockDescriptionPrefix().setId(PLINKO_KEYS.item())));

    // ===== Casino Chair & Stool =====
    private static final BlockItemId CHAIR_KEYS = BlockItemId.create(id("casino_chair"), id("casino_chair"));
    /**
     * The chair and stool share every setting. Only the key and the trailing boolean passed to
     * CasinoSeatBlock differ: false here, true for the stool. Strength 2.5 is slightly below the
     * game tables' 3.0.
     */
    public static final CasinoSeatBlock CASINO_CHAIR = Registry.register(BuiltInRegistries.BLOCK, CHAIR_KEYS.block(),
            new CasinoSeatBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(2.5f).noOcclusion()
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(CHAIR_KEYS.block()), false));
    /**
     * Plain BlockItem that takes the chair block's name.
     */
    public static final Item CASINO_CHAIR_ITEM = Registry.register(BuiltInRegistries.ITEM,
            CHAIR_KEYS.item(), new BlockItem(CASINO_CHAIR,
                    new Item.Properties().useBlockDescriptionPrefix().setId(CHAIR_KEYS.item())));
    private static final BlockItemId STOOL_KEYS = BlockItemId.create(id("casino_stool"), id("casino_stool"));
    /**
     * The trailing true is the only constructor difference from CASINO_CHAIR.
     */
    public static final CasinoSeatBlock CASINO_STOOL = Registry.register(BuiltInRegistries.BLOCK, STOOL_KEYS.block(),
            new CasinoSeatBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(2.5f).noOcclusion()
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(STOOL_KEYS.block()), true));
    /**
     * Plain BlockItem that takes the stool block's name.
     */
    public static final Item CASINO_STOOL_ITEM = Registry.register(BuiltInRegistries.ITEM,
            STOOL_KEYS.item(), new BlockItem(CASINO_STOOL,
                    new Item.Properties().useBlockDescriptionPrefix().setId(STOOL_KEYS.item())));

    /** Small, unsummonable entity that seated players ride. */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.entity.EntityType<?>> SEAT_KEY =
            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                    id("casino_seat"));
    /**
     * The hitbox is 0.1 by 0.1. noSummon keeps the type out of the summon command, noLootTable
     * gives it no loot table, and fireImmune keeps it from burning. Clients track it within 8
     * chunks, and updates are sent every 20 ticks.
     */
    public static final net.minecraft.world.entity.EntityType<CasinoSeatEntity> SEAT_ENTITY =
            Registry.register(BuiltInRegistries.ENTITY_TYPE, SEAT_KEY,
                    net.minecraft.world.entity.EntityType.Builder.<CasinoSeatEntity>of(CasinoSeatEntity::new,
                            net.minecraft.world.entity.MobCategory.MISC)
                            .sized(0.1f, 0.1f).noSummon().noLootTable().fireImmune()
                            .clientTrackingRange(8).updateInterval(20).build(SEAT_KEY));

    // ===== Casino TV =====
    private static final BlockItemId TV_KEYS = BlockItemId.create(id("casino_tv"), id("casino_tv"));
    /**
     * Light is 5 while ON is true and 0 otherwise. The trailing false is the flag the large TV
     * sets to true.
     */
    public static final CasinoTelevisionBlock CASINO_TV = Registry.register(BuiltInRegistries.BLOCK, TV_KEYS.block(),
            new CasinoTelevisionBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .sound(net.minecraft.world.level.block.SoundType.METAL)
                    .strength(2.0f).noOcclusion()
                    .lightLevel(s -> s.getValue(CasinoTelevisionBlock.ON) ? 5 : 0)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(TV_KEYS.block()), false));
    /**
     * Plain BlockItem that takes the small TV's name.
     */
    public static final Item CASINO_TV_ITEM = Registry.register(BuiltInRegistries.ITEM,
            TV_KEYS.item(), new BlockItem(CASINO_TV,
                    new Item.Properties().useBlockDescriptionPrefix().setId(TV_KEYS.item())));

    // ===== Casino TV (Large) =====
    private static final BlockItemId LARGE_TV_KEYS = BlockItemId.create(id("casino_tv_large"), id("casino_tv_large"));
    /**
     * Same as CASINO_TV except for light 7 when on and the trailing flag set to true.
     */
    public static final CasinoTelevisionBlock CASINO_TV_LARGE = Registry.register(BuiltInRegistries.BLOCK, LARGE_TV_KEYS.block(),
            new CasinoTelevisionBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .sound(net.minecraft.world.level.block.SoundType.METAL)
                    .strength(2.0f).noOcclusion()
                    .lightLevel(s -> s.getValue(CasinoTelevisionBlock.ON) ? 7 : 0)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE)
                    .setId(LARGE_TV_KEYS.block()), true));
    /**
     * Plain BlockItem that takes the large TV's name.
     */
    public static final Item CASINO_TV_LARGE_ITEM = Registry.register(BuiltInRegistries.ITEM,
            LARGE_TV_KEYS.item(), new BlockItem(CASINO_TV_LARGE,
                    new Item.Properties().useBlockDescriptionPrefix().setId(LARGE_TV_KEYS.item())));

    // ===== Croupier villager profession =====
    // The croupier takes the dealer station as its job site.
    private static final ResourceKey<net.minecraft.world.entity.ai.village.poi.PoiType> DEALER_POI_KEY =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id("dealer_station"));
    /**
     * Created through the platform service under the same identifier as DEALER_POI_KEY and bound
     * to DEALER_STATION. The profession below matches POIs only by that key, so the two
     * identifiers must stay equal or croupiers will find no job site.
     */
    public static final net.minecraft.world.entity.ai.village.poi.PoiType DEALER_POI =
            Services.PLATFORM.registerPoi(id("dealer_station"), 1, 1, DEALER_STATION);
    /**
     * Public key under which the profession is registered below.
     */
    public static final ResourceKey<VillagerProfession> CROUPIER_KEY =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, id("croupier"));
    /** Trade set offered by a level 1 croupier. */
    private static final ResourceKey<net.minecraft.world.item.trading.TradeSet> CROUPIER_TRADES =
            ResourceKey.create(Registries.TRADE_SET, id("croupier/level_1"));
    /**
     * Both job-site predicates accept only holders keyed DEALER_POI_KEY, so a croupier can only
     * hold and seek a dealer station. The two empty sets leave the profession's remaining lists
     * empty, and the work sound reuses the cartographer's. The name key repeats the ID namespace
     * literally.
     */
    public static final VillagerProfession CROUPIER = Registry.register(BuiltInRegistries.VILLAGER_PROFESSION,
            CROUPIER_KEY, new VillagerProfession(
                net.minecraft.network.chat.Component.translatable("entity.roulettecasino.villager.croupier"),
                h -> h.is(DEALER_POI_KEY), h -> h.is(DEALER_POI_KEY),
                com.google.common.collect.ImmutableSet.of(), com.google.common.collect.ImmutableSet.of(),
                net.minecraft.sounds.SoundEvents.VILLAGER_WORK_CARTOGRAPHER,
                croupierTrades()));

    /**
     * Builds the map from villager level to trade set. Only level 1 has an entry, so lookups for
     * any other level find nothing. It runs inside CROUPIER's initializer, which works because
     * CROUPIER_TRADES is declared, and so initialized, earlier in the class.
     */
    private static it.unimi.dsi.fastutil.ints.Int2ObjectMap<ResourceKey<net.minecraft.world.item.trading.TradeSet>>
            croupierTrades() {
        // A new mutable map is built on every call; CROUPIER's initializer is the only caller.
        var m = new it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap<ResourceKey<
                net.minecraft.world.item.trading.TradeSet>>();
        m.put(1, CROUPIER_TRADES);
        return m;
    }

    /**
     * The tab key uses the mod namespace with the path casino.
     */
    private static final ResourceKey<net.minecraft.world.item.CreativeModeTab> CASINO_TAB_KEY =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, id("casino"));
    /**
     * The icon supplier builds an ItemStack of SLOT_MACHINE_ITEM only when it is called, and
     * casinoTab supplies the contents. The label key repeats the ID namespace literally.
     */
    public static final net.minecraft.world.item.CreativeModeTab CASINO_TAB =
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, CASINO_TAB_KEY,
                    Services.PLATFORM.creativeTab(
                            net.minecraft.network.chat.Component.translatable("itemGroup.roulettecasino.casino"),
                            () -> new net.minecraft.world.item.ItemStack(SLOT_MACHINE_ITEM),
                            RouletteMod::casinoTab));

    /** Contents of the casino creative tab, in display order. */
    private static void casinoTab(java.util.function.Consumer<ItemLike> out) {
        // The guide comes first. It and the hiring card are listed only in this tab, not in
        // functionalBlocks() or ingredients().
        out.accept(CASINO_GUIDE);
        // Entries owned by other classes are read from their static fields when this method runs,
        // not when RouletteMod is initialized.
        out.accept(CroupierHandItem.ITEM);
        // The game machines follow, in the same order as functionalBlocks() lists them.
        out.accept(TABLE_ITEM);
        out.accept(BLACKJACK_TABLE_ITEM);
        out.accept(DUCK_DERBY_ITEM);
        out.accept(SLOT_MACHINE_ITEM);
        out.accept(FORTUNE_WHEEL_ITEM);
        out.accept(PLINKO_ITEM);
        // The crafting materials come next, matching ingredients() except that CROUPIER_BADGE is
        // placed later here.
        out.accept(MECHANISM);
        out.accept(DERBY_DUCK_RED);
        out.accept(DERBY_DUCK_YELLOW);
        out.accept(DERBY_DUCK_BLACK);
        out.accept(DERBY_DUCK_WHITE);
        out.accept(DUCK_DERBY_MECHANISM);
        out.accept(SLOT_MACHINE_REEL);
        out.accept(SLOT_MACHINE_MECHANISM);
        // Dealer station, hiring card and badge are grouped together.
        out.accept(DEALER_STATION_ITEM);
        out.accept(HIRING_CARD);
        out.accept(CROUPIER_BADGE);
        // The seats follow, then the items from the sound and decoration classes, with the two TVs
        // in between.
        out.accept(CASINO_CHAIR_ITEM);
        out.accept(CASINO_STOOL_ITEM);
        // The speaker item comes from the separate casinosound package.
        out.accept(fr.jalrano.casinosound.CasinoSoundMod.SPEAKER_ITEM);
        out.accept(CASINO_TV_ITEM);
        out.accept(CASINO_TV_LARGE_ITEM);
        // The rest of the tab is made up of decoration items from the casinodeco package.
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.SOFA_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.SIGN_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.SMALL_SIGN_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.WOOD_COFFEE_TABLE_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.GLASS_COFFEE_TABLE_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.WOOD_TABLE_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.GLASS_TABLE_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.CHANDELIER_ITEM);
        out.accept(fr.jalrano.casinodeco.CasinoDecoMod.ROPE_POST_ITEM);
    }

    // ===== Block Entities =====
    public static final BlockEntityType<RouletteBlockEntity> TABLE_ENTITY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id("roulette_table")),
                    new BlockEntityType(RouletteBlockEntity::new, Set.of(TABLE)));

    // ===== Menu =====
    public static final MenuType<RouletteMenu> MENU = Registry.register(BuiltInRegistries.MENU,
            id("roulette"), Services.PLATFORM.menuType(RouletteMenu::new));

    // ===== Blackjack table entity + menu =====
    public static final BlockEntityType<BlackjackTableBlockEntity> BLACKJACK_ENTITY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id("blackjack_table")),
                    new BlockEntityType(BlackjackTableBlockEntity::new, Set.of(BLACKJACK_TABLE)));
    /**
     * Menu types are registered under a plain identifier rather than a ResourceKey. Each is built
     * by the platform service from the menu class's constructor.
     */
    public static final MenuType<BlackjackMenu> BLACKJACK_MENU = Registry.register(BuiltInRegistries.MENU,
            id("blackjack"), Services.PLATFORM.menuType(BlackjackMenu::new));

    // ===== Duck Derby entity + menu =====
    public static final BlockEntityType<DuckDerbyBlockEntity> DERBY_ENTITY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id("duck_derby")),
                    new BlockEntityType(DuckDerbyBlockEntity::new, Set.of(DUCK_DERBY)));
    /**
     * The derby menu shares the path duck_derby with its block and block entity; the registries
     * are separate, so the names do not clash.
     */
    public static final MenuType<DuckDerbyMenu> DERBY_MENU = Registry.register(BuiltInRegistries.MENU,
            id("duck_derby"), Services.PLATFORM.menuType(DuckDerbyMenu::new));

    // ===== Slot Machine entity + menu =====
    public static final BlockEntityType<SlotMachineBlockEntity> SLOT_ENTITY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id("slot_machine")),
                    new BlockEntityType(SlotMachineBlockEntity::new, Set.of(SLOT_MACHINE)));
    /**
     * Built through the platform service like the other menu types.
     */
    public static final MenuType<SlotMachineMenu> SLOT_MENU = Registry.register(BuiltInRegistries.MENU,
            id("slot_machine"), Services.PLATFORM.menuType(SlotMachineMenu::new));

    // ===== Fortune Wheel entity + menu + sounds =====
    public static final BlockEntityType<FortuneWheelBlockEntity> WHEEL_ENTITY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id("fortune_wheel")),
                    new BlockEntityType(FortuneWheelBlockEntity::new, Set.of(FORTUNE_WHEEL)));
    /**
     * Built through the platform service like the other menu types.
     */
    public static final MenuType<FortuneWheelMenu> WHEEL_MENU = Registry.register(BuiltInRegistries.MENU,
            id("fortune_wheel"), Services.PLATFORM.menuType(FortuneWheelMenu::new));
    /**
     * Each wheel sound event is registered by sound() under roulettecasino:<path>; for example,
     * wheel_spin becomes roulettecasino:wheel_spin.
     */
    public static final net.minecraft.sounds.SoundEvent WHEEL_SPIN = sound("wheel_spin");
    public static final net.minecraft.sounds.SoundEvent WHEEL_WHIRR = sound("wheel_whirr");
    public static final net.minecraft.sounds.SoundEvent WHEEL_CLICK = sound("wheel_click");
    public static final net.minecraft.sounds.SoundEvent WHEEL_STOP = sound("wheel_stop");
    public static final net.minecraft.sounds.SoundEvent WHEEL_WIN = sound("wheel_win");
    public static final net.minecraft.sounds.SoundEvent WHEEL_JACKPOT = sound("wheel_jackpot");
    public static final net.minecraft.sounds.SoundEvent WHEEL_LOSE = sound("wheel_lose");
    public static final net.minecraft.sounds.SoundEvent WHEEL_PUSH = sound("wheel_push");
    public static final net.minecraft.sounds.SoundEvent WHEEL_PARTIAL = sound("wheel_partial");
    public static final net.minecraft.sounds.SoundEvent WHEEL_PAYOUT = sound("wheel_payout");

    // ===== Plinko entity + menu + sounds =====
    public static final BlockEntityType<PlinkoBlockEntity> PLINKO_ENTITY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id("plinko")),
                    new BlockEntityType(PlinkoBlockEntity::new, Set.of(PLINKO)));
    /**
     * Built through the platform service like the other menu types.
     */
    public static final MenuType<PlinkoMenu> PLINKO_MENU = Registry.register(BuiltInRegistries.MENU,
            id("plinko"), Services.PLATFORM.menuType(PlinkoMenu::new));
    /**
     * The plinko sounds follow the same naming pattern as the wheel's, without a push event.
     */
    public static final net.minecraft.sounds.SoundEvent PLINKO_DROP = sound("plinko_drop");
    public static final net.minecraft.sounds.SoundEvent PLINKO_PEG = sound("plinko_peg");
    public static final net.minecraft.sounds.SoundEvent PLINKO_POCKET = sound("plinko_pocket");
    public static final net.minecraft.sounds.SoundEvent PLINKO_WIN = sound("plinko_win");
    public static final net.minecraft.sounds.SoundEvent PLINKO_JACKPOT = sound("plinko_jackpot");
    public static final net.minecraft.sounds.SoundEvent PLINKO_LOSE = sound("plinko_lose");
    public static final net.minecraft.sounds.SoundEvent PLINKO_PARTIAL = sound("plinko_partial");
    public static final net.minecraft.sounds.SoundEvent PLINKO_PAYOUT = sound("plinko_payout");

    // ===== Roulette and blackjack sound events =====
    public static final net.minecraft.sounds.SoundEvent START = sound("start");
    /**
     * These events have no game prefix in their paths, unlike the card and blackjack events below.
     */
    public static final net.minecraft.sounds.SoundEvent TICK = sound("tick");
    public static final net.minecraft.sounds.SoundEvent WIN = sound("win");
    public static final net.minecraft.sounds.SoundEvent LOSE = sound("lose");
    public static final net.minecraft.sounds.SoundEvent PAYOUT = sound("payout");
    public static final net.minecraft.sounds.SoundEvent CARD_DEAL = sound("card_deal");
    public static final net.minecraft.sounds.SoundEvent CARD_FLIP = sound("card_flip");
    public static final net.minecraft.sounds.SoundEvent CARD_SHUFFLE = sound("card_shuffle");
    public static final net.minecraft.sounds.SoundEvent BLACKJACK_PUSH = sound("blackjack_push");
    // ===== Duck Derby sounds =====
    public static final net.minecraft.sounds.SoundEvent DUCK_QUACK = sound("duck_quack");
    /**
     * Each event's path starts with duck_ and is registered through sound().
     */
    public static final net.minecraft.sounds.SoundEvent DUCK_START = sound("duck_start");
    public static final net.minecraft.sounds.SoundEvent DUCK_FINISH = sound("duck_finish");
    public static final net.minecraft.sounds.SoundEvent DUCK_WIN = sound("duck_win");
    public static final net.minecraft.sounds.SoundEvent DUCK_LOSE = sound("duck_lose");
    public static final net.minecraft.sounds.SoundEvent DUCK_PAYOUT = sound("duck_payout");
    public static final net.minecraft.sounds.SoundEvent DUCK_PUSH = sound("duck_push");

    // ===== Slot machine sounds =====
    public static final net.minecraft.sounds.SoundEvent SLOT_LEVER = sound("slot_lever");
    /**
     * Each event's path starts with slot_ and is registered through sound().
     */
    public static final net.minecraft.sounds.SoundEvent SLOT_WHIRR = sound("slot_whirr");
    public static final net.minecraft.sounds.SoundEvent SLOT_CLICK = sound("slot_click");
    public static final net.minecraft.sounds.SoundEvent SLOT_STOP = sound("slot_stop");
    public static final net.minecraft.sounds.SoundEvent SLOT_WIN = sound("slot_win");
    public static final net.minecraft.sounds.SoundEvent SLOT_JACKPOT = sound("slot_jackpot");
    public static final net.minecraft.sounds.SoundEvent SLOT_LOSE = sound("slot_lose");
    public static final net.minecraft.sounds.SoundEvent SLOT_PUSH = sound("slot_push");
    public static final net.minecraft.sounds.SoundEvent SLOT_PAYOUT = sound("slot_payout");

    /**
     * Builds roulettecasino:<path>, registers a variable-range event under that same identifier,
     * and returns it. With variable range, the hearing distance grows with the volume the sound is
     * played at instead of being fixed.
     */
    private static net.minecraft.sounds.SoundEvent sound(String path) {
        Identifier id = id(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id,
                net.minecraft.sounds.SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * The only constructor; being private, it prevents instances.
     */
    private RouletteMod() {}

    /** Calling this loads the class, which runs the static registrations. */
    public static void init() {}

    /** Items listed among the functional blocks. */
    public static void functionalBlocks(java.util.function.Consumer<ItemLike> out) {
        // Lists the game machines, the dealer station, the seats and the TVs. Crafting materials,
        // the guide and the hiring card are left out.
        out.accept(TABLE_ITEM);
        out.accept(BLACKJACK_TABLE_ITEM);
        out.accept(DUCK_DERBY_ITEM);
        out.accept(SLOT_MACHINE_ITEM);
        out.accept(FORTUNE_WHEEL_ITEM);
        out.accept(PLINKO_ITEM);
        out.accept(DEALER_STATION_ITEM);
        out.accept(CASINO_CHAIR_ITEM);
        out.accept(CASINO_STOOL_ITEM);
        out.accept(CASINO_TV_ITEM);
        out.accept(CASINO_TV_LARGE_ITEM);
    }

    /**
     * Lists the crafting materials for an ingredients list. It is a subset of the casino tab that
     * leaves out the guide, the hiring card and every block item.
     */
    public static void ingredients(java.util.function.Consumer<ItemLike> out) {
        out.accept(MECHANISM);
        out.accept(CROUPIER_BADGE);
        out.accept(DERBY_DUCK_RED);
        out.accept(DERBY_DUCK_YELLOW);
        out.accept(DERBY_DUCK_BLACK);
        out.accept(DERBY_DUCK_WHITE);
        out.accept(DUCK_DERBY_MECHANISM);
        out.accept(SLOT_MACHINE_REEL);
        out.accept(SLOT_MACHINE_MECHANISM);
    }

    /** Schedules a tick for the ticking part of each fortune wheel, duck derby, slot machine and plinko
     *  in a freshly loaded chunk, so their tick-driven state resumes. */
    public static void onChunkLoad(net.minecraft.server.level.ServerLevel level,
                                    net.minecraft.world.level.chunk.LevelChunk chunk) {
        // findBlocks calls the consumer for each position whose state passes the test. Only
        // fortune-wheel states with PART equal to 4 are scheduled, not the wheel's other parts,
        // and the delay of 1 runs that block's tick on the next game tick.
        chunk.findBlocks(s -> s.is(FORTUNE_WHEEL) && s.getValue(FortuneWheelBlock.PART) == 4,
                (pos, s) -> level.scheduleTick(pos, FORTUNE_WHEEL, 1));
        // For the derby, the part that gets ticked is PART 10.
        chunk.findBlocks(s -> s.is(DUCK_DERBY) && s.getValue(DuckDerbyBlock.PART) == 10,
                (pos, s) -> level.scheduleTick(pos, DUCK_DERBY, 1));
        // This test is negative: every half except TOP, LOWER included, gets a tick.
        chunk.findBlocks(s -> s.is(SLOT_MACHINE) && s.getValue(SlotMachineBlock.HALF) != SlotMachinePart.TOP,
                (pos, s) -> level.scheduleTick(pos, SLOT_MACHINE, 1));
        // Like the wheel, plinko is ticked at PART 4, again with a one-tick delay.
        chunk.findBlocks(s -> s.is(PLINKO) && s.getValue(PlinkoBlock.PART) == 4,
                (pos, s) -> level.scheduleTick(pos, PLINKO, 1));
    }
}
