/*
 * Registers the mod's blocks, their block items and one entity type into the game's built-in
 * registries, all from static field initializers that run in textual order the first time the
 * class is initialized. Calling any static member, such as the empty init(), triggers that
 * initialization. Each BlockItem reads a block field that must already be set, so every item field
 * has to stay below its block. functionalBlocks hands the items to a caller-supplied consumer in a
 * fixed order, and onChunkLoad schedules a tick for every sofa and large sign in a newly loaded
 * chunk.
 */
package fr.jalrano.casinodeco;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.references.BlockItemId;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.PushReaction;

/** Registers the casino decoration blocks, their items and the sofa seat entity. */
public final class CasinoDecoMod {
    /**
     * Builds an identifier in the mod's namespace, so id("casino_sofa") yields
     * casinodeco:casino_sofa. Every registry key below is made this way.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("casinodeco", path);
    }

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private CasinoDecoMod() {
    }

    /**
     * Makes a block key and an item key from the same identifier, so the block and its item share
     * one path; block() and item() read them back.
     */
    private static final BlockItemId KEYS = BlockItemId.create(id("casino_sofa"), id("casino_sofa"));
    /**
     * Copies oak plank properties, then raises strength to 2.5, turns off occlusion and makes
     * pistons unable to move it. setId receives the same key the block is registered under.
     */
    public static final CasinoSofaBlock SOFA = Registry.register(BuiltInRegistries.BLOCK, KEYS.block(),
            new CasinoSofaBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.5F)
                    .noOcclusion().pushReaction(PushReaction.IMMOVEABLE).setId(KEYS.block())));
    /**
     * Must come after SOFA, because a static initializer reading a later field would see null.
     * useBlockDescriptionPrefix lets the item take its description id from the block.
     */
    public static final Item SOFA_ITEM = Registry.register(BuiltInRegistries.ITEM, KEYS.item(),
            new BlockItem(SOFA, new Item.Properties().useBlockDescriptionPrefix().setId(KEYS.item())));

    // --- Casino signs: large and small ------------------------------------------------------------
    private static final BlockItemId SIGN_KEYS = BlockItemId.create(id("casino_sign"), id("casino_sign"));
    /**
     * Gives the large sign a light level of 11 in every state, because the lambda ignores the
     * state.
     */
    public static final LargeCasinoSignBlock SIGN = Registry.register(BuiltInRegistries.BLOCK, SIGN_KEYS.block(),
            new LargeCasinoSignBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(1.5F)
                    .noOcclusion()
                    .lightLevel(state -> 11)
                    .pushReaction(PushReaction.IMMOVEABLE).setId(SIGN_KEYS.block())));
    public static final Item SIGN_ITEM = Registry.register(BuiltInRegistries.ITEM, SIGN_KEYS.item(),
            new BlockItem(SIGN, new Item.Properties().useBlockDescriptionPrefix().setId(SIGN_KEYS.item())));

    private static final BlockItemId SMALL_SIGN_KEYS = BlockItemId.create(id("small_casino_sign"), id("small_casino_sign"));
    /**
     * The small sign uses the plain CasinoSignBlock class and a dimmer constant light of 7.
     */
    public static final CasinoSignBlock SMALL_SIGN = Registry.register(BuiltInRegistries.BLOCK, SMALL_SIGN_KEYS.block(),
            new CasinoSignBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(1.5F)
                    .noOcclusion()
                    .lightLevel(state -> 7)
                    .pushReaction(PushReaction.IMMOVEABLE).setId(SMALL_SIGN_KEYS.block())));
    public static final Item SMALL_SIGN_ITEM = Registry.register(BuiltInRegistries.ITEM, SMALL_SIGN_KEYS.item(),
            new BlockItem(SMALL_SIGN, new Item.Properties().useBlockDescriptionPrefix().setId(SMALL_SIGN_KEYS.item())));

    // --- Sofa seat entity (not summonable, no item form) ------------------------------------------
    private static final ResourceKey<EntityType<?>> SEAT_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, id("sofa_seat"));
    /**
     * Has a 0.1 by 0.1 hitbox, cannot be summoned, has no loot table and does not burn. It is
     * tracked by clients within 8 chunks and synced every 20 ticks. No item is registered for it.
     */
    public static final EntityType<SofaSeatEntity> SEAT = Registry.register(BuiltInRegistries.ENTITY_TYPE, SEAT_KEY,
            EntityType.Builder.of(SofaSeatEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F).noSummon().noLootTable().fireImmune()
                    .clientTrackingRange(8).updateInterval(20).build(SEAT_KEY));

    // --- Tables: low coffee tables + tall tables, in wood and glass -------------------------------
    // Tall tables are forceSolidOn.
    private static final BlockItemId WOOD_COFFEE_KEYS = BlockItemId.create(id("wood_coffee_table"), id("wood_coffee_table"));
    /**
     * The low tables omit forceSolidOn, unlike the tall ones. Each table passes its geometry
     * constant as a second constructor argument.
     */
    public static final CasinoTableBlock WOOD_COFFEE_TABLE = Registry.register(BuiltInRegistries.BLOCK, WOOD_COFFEE_KEYS.block(),
            new CasinoTableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(1.5F).noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE).setId(WOOD_COFFEE_KEYS.block()), DecorGeometry.TABLE_WOOD_LOW));
    public static final Item WOOD_COFFEE_TABLE_ITEM = Registry.register(BuiltInRegistries.ITEM, WOOD_COFFEE_KEYS.item(),
            new BlockItem(WOOD_COFFEE_TABLE, new Item.Properties().useBlockDescriptionPrefix().setId(WOOD_COFFEE_KEYS.item())));

    private static final BlockItemId GLASS_COFFEE_KEYS = BlockItemId.create(id("glass_coffee_table"), id("glass_coffee_table"));
    /**
     * Glass tables copy glass properties and use a lower strength of 0.6 instead of 1.5.
     */
    public static final CasinoTableBlock GLASS_COFFEE_TABLE = Registry.register(BuiltInRegistries.BLOCK, GLASS_COFFEE_KEYS.block(),
            new CasinoTableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(0.6F).noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE).setId(GLASS_COFFEE_KEYS.block()), DecorGeometry.TABLE_GLASS_LOW));
    public static final Item GLASS_COFFEE_TABLE_ITEM = Registry.register(BuiltInRegistries.ITEM, GLASS_COFFEE_KEYS.item(),
            new BlockItem(GLASS_COFFEE_TABLE, new Item.Properties().useBlockDescriptionPrefix().setId(GLASS_COFFEE_KEYS.item())));

    private static final BlockItemId WOOD_TABLE_KEYS = BlockItemId.create(id("wood_table"), id("wood_table"));
    /**
     * The tall wooden table adds forceSolidOn.
     */
    public static final CasinoTableBlock WOOD_TABLE = Registry.register(BuiltInRegistries.BLOCK, WOOD_TABLE_KEYS.block(),
            new CasinoTableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(1.5F).noOcclusion()
                    .forceSolidOn().pushReaction(PushReaction.IMMOVEABLE).setId(WOOD_TABLE_KEYS.block()), DecorGeometry.TABLE_WOOD_TALL));
    public static final Item WOOD_TABLE_ITEM = Registry.register(BuiltInRegistries.ITEM, WOOD_TABLE_KEYS.item(),
            new BlockItem(WOOD_TABLE, new Item.Properties().useBlockDescriptionPrefix().setId(WOOD_TABLE_KEYS.item())));

    private static final BlockItemId GLASS_TABLE_KEYS = BlockItemId.create(id("glass_table"), id("glass_table"));
    /**
     * The tall glass table combines glass properties with forceSolidOn.
     */
    public static final CasinoTableBlock GLASS_TABLE = Registry.register(BuiltInRegistries.BLOCK, GLASS_TABLE_KEYS.block(),
            new CasinoTableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(0.6F).noOcclusion()
                    .forceSolidOn().pushReaction(PushReaction.IMMOVEABLE).setId(GLASS_TABLE_KEYS.block()), DecorGeometry.TABLE_GLASS_TALL));
    public static final Item GLASS_TABLE_ITEM = Registry.register(BuiltInRegistries.ITEM, GLASS_TABLE_KEYS.item(),
            new BlockItem(GLASS_TABLE, new Item.Properties().useBlockDescriptionPrefix().setId(GLASS_TABLE_KEYS.item())));

    // --- Chandelier (multipart body; parts below 9 give light) ------------------------------------
    private static final BlockItemId CHANDELIER_KEYS = BlockItemId.create(id("casino_chandelier"), id("casino_chandelier"));
    /**
     * The light level depends on the PART property. States with PART below BODY_PARTS emit 14, and
     * any state with PART equal to or above BODY_PARTS emits 0. The lantern sound replaces the
     * wood sound.
     */
    public static final CasinoChandelierBlock CHANDELIER = Registry.register(BuiltInRegistries.BLOCK, CHANDELIER_KEYS.block(),
            new CasinoChandelierBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .sound(SoundType.LANTERN).strength(1F).noOcclusion()
                    .lightLevel(state -> state.getValue(CasinoChandelierBlock.PART) < CasinoChandelierBlock.BODY_PARTS ? 14 : 0)
                    .pushReaction(PushReaction.IMMOVEABLE).setId(CHANDELIER_KEYS.block())));
    public static final Item CHANDELIER_ITEM = Registry.register(BuiltInRegistries.ITEM, CHANDELIER_KEYS.item(),
            new BlockItem(CHANDELIER, new Item.Properties().useBlockDescriptionPrefix().setId(CHANDELIER_KEYS.item())));

    private static final BlockItemId ROPE_POST_KEYS = BlockItemId.create(id("velvet_rope_post"), id("velvet_rope_post"));
    /**
     * Keeps the oak plank properties but swaps in the metal sound.
     */
    public static final VelvetRopePostBlock ROPE_POST = Registry.register(BuiltInRegistries.BLOCK, ROPE_POST_KEYS.block(),
            new VelvetRopePostBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).sound(SoundType.METAL)
                    .strength(1.5F).noOcclusion().pushReaction(PushReaction.IMMOVEABLE).setId(ROPE_POST_KEYS.block())));
    public static final Item ROPE_POST_ITEM = Registry.register(BuiltInRegistries.ITEM, ROPE_POST_KEYS.item(),
            new BlockItem(ROPE_POST, new Item.Properties().useBlockDescriptionPrefix().setId(ROPE_POST_KEYS.item())));

    /**
     * Empty on purpose. Calling it forces class initialization, which performs every registration
     * above exactly once; later calls do nothing.
     */
    public static void init() {
    }

    /** Every block item above, in creative-tab order. */
    public static void functionalBlocks(Consumer<ItemLike> add) {
        // Signs come last here although they are registered before the tables. SEAT has no item,
        // so it is not listed.
        add.accept(SOFA_ITEM);
        add.accept(WOOD_COFFEE_TABLE_ITEM);
        add.accept(GLASS_COFFEE_TABLE_ITEM);
        add.accept(WOOD_TABLE_ITEM);
        add.accept(GLASS_TABLE_ITEM);
        add.accept(CHANDELIER_ITEM);
        add.accept(ROPE_POST_ITEM);
        add.accept(SIGN_ITEM);
        add.accept(SMALL_SIGN_ITEM);
    }

    /** Schedules a tick for every sofa and large sign in a freshly loaded chunk. */
    public static void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        // Scans the whole chunk for states of the sofa block or the large sign block and schedules
        // a tick one game tick later for each match. The small sign, tables, chandelier and rope
        // post are not matched.
        chunk.findBlocks(state -> state.is(SOFA) || state.is(SIGN),
                (pos, state) -> level.scheduleTick(pos, state.getBlock(), 1));
    }
}
