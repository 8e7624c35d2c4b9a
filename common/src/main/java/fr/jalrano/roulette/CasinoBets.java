/*
 * Decides whether an item stack may be staked as a bet. accepts reads the shared rules snapshot
 * from CasinoBetRules.current(): a stored not-bet override rejects, a stored bet override accepts,
 * and otherwise acceptsByTags decides. Under the tags, NOT_BETS rejects, BETS accepts, any other
 * item in the minecraft namespace is rejected, and the rest pass only when finishedWithBlock finds
 * a finished material form (ingot, gem, storage block or coal) matched by a storage-block tag.
 * bettableItems runs the same checks over the registry to build the betting screen's ordered list.
 */
package fr.jalrano.roulette;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The item-bet list: item tags with conservative vanilla-aware defaults. */
public final class CasinoBets {
    public static final TagKey<Item> BETS = TagKey.create(Registries.ITEM, RouletteMod.id("bets"));
    public static final TagKey<Item> NOT_BETS = TagKey.create(Registries.ITEM, RouletteMod.id("not_bets"));
    /**
     * Any "c" tag equal to one of these paths or below it, such as c:ores/iron or c:nuggets, marks
     * an item as unfinished.
     */
    private static final List<String> UNFINISHED = List.of("ores", "raw_materials", "nuggets", "dusts");
    /**
     * Forms tried by finished() for a storage block's material: a block tagged
     * c:storage_blocks/tin needs a finished item in c:ingots/tin, c:gems/tin or c:dusts/tin.
     */
    private static final List<String> FINISHED_FORMS = List.of("ingots/", "gems/", "dusts/");
    private static final String INGOTS = "ingots/", GEMS = "gems/", STORAGE_BLOCKS = "storage_blocks/", RAW = "raw_";

    private CasinoBets() {
    }

    private static TagKey<Item> common(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }

    /** Does this stack count as a bet under the current rules? */
    public static boolean accepts(ItemStack stack) {
        if (stack.isEmpty())
            return false;
        CasinoBetRules.Snapshot rules = CasinoBetRules.current();
        if (rules.notBets().contains(stack.getItem()))
            return false;
        // A stored bet override accepts the item even when the tags reject it, and vanilla items
        // included.
        return rules.bets().contains(stack.getItem()) || acceptsByTags(stack);
    }

    public static boolean acceptsByTags(ItemStack stack) {
        if (stack.isEmpty() || stack.is(NOT_BETS))
            return false; // NOT_BETS wins over BETS and over the conservative side
        if (stack.is(BETS))
            return true;
        Holder<Item> item = stack.typeHolder();
        // Vanilla items reach this point only when neither tag names them, so they stay out unless
        // BETS lists them.
        if (vanilla(item))
            return false;
        return finishedWithBlock(item);
    }

    /**
     * What the betting screen lists: first the bets tag in its order, then the
     * rest of the registry, then the stored rules' own additions. Items that are
     * not accepted as bets are left out.
     */
    public static List<Item> bettableItems() {
        CasinoBetRules.Snapshot rules = CasinoBetRules.current();
        Set<Item> items = new LinkedHashSet<>();
        for (Holder<Item> item : BuiltInRegistries.ITEM.getTagOrEmpty(BETS))
            if (accepts(new ItemStack(item.value())))
                items.add(item.value());
        // Items with a stored bet override are skipped here so the next step adds them in the
        // rules' own order; the LinkedHashSet keeps first insertion and drops duplicates.
        for (Item item : BuiltInRegistries.ITEM)
            if (!items.contains(item) && !rules.bets().contains(item) && accepts(new ItemStack(item)))
                items.add(item);
        items.addAll(rules.betsInOrder());
        return List.copyOf(items);
    }

    /**
     * Compares only the registry key's namespace, so any item registered under "minecraft" counts.
     */
    private static boolean vanilla(Holder<Item> item) {
        return "minecraft".equals(BuiltInRegistries.ITEM.getKey(item.value()).getNamespace());
    }

    /**
     * Accepts an item tagged c:ingots/tin or c:gems/tin when a finished item carries
     * c:storage_blocks/tin, or an item tagged c:storage_blocks/tin when a finished ingot, gem,
     * dust or same-named coal exists; an unfinished tag rejects it first.
     */
    private static boolean finishedWithBlock(Holder<Item> item) {
        if (unfinished(item))
            return false;
        // The cast turns the tag stream into an Iterable so the for-each loop can return as soon
        // as one tag matches.
        for (TagKey<Item> tag : (Iterable<TagKey<Item>>) item.tags()::iterator) {
            String ingot = material(tag, INGOTS), gem = material(tag, GEMS),
                    block = material(tag, STORAGE_BLOCKS);
            if ((ingot != null && hasBlock(ingot)) || (gem != null && hasBlock(gem))
                    || (block != null && finished(block)))
                return true;
        }
        // Coal fallback: a coal-tagged item with registry path "peat" is accepted only if a
        // finished item carries c:storage_blocks/peat.
        if (!item.is(ItemTags.COALS))
            return false;
        String name = BuiltInRegistries.ITEM.getKey(item.value()).getPath();
        return simple(name) && hasBlock(name);
    }

    private static boolean unfinished(Holder<Item> item) {
        return item.tags().anyMatch(tag -> {
            Identifier id = tag.location();
            if (!"c".equals(id.getNamespace()))
                return false;
            String path = id.getPath();
            for (String prefix : UNFINISHED)
                if (path.equals(prefix) || path.startsWith(prefix + "/"))
                    return true;
            return false;
        });
    }

    /**
     * Returns the material after the prefix for "c" tags only: c:ingots/tin with "ingots/" gives
     * "tin", while c:ingots/raw_tin or c:ingots/a/b give null through simple().
     */
    private static String material(TagKey<Item> tag, String prefix) {
        Identifier id = tag.location();
        if (!"c".equals(id.getNamespace()) || !id.getPath().startsWith(prefix))
            return null;
        String suffix = id.getPath().substring(prefix.length());
        return simple(suffix) ? suffix : null;
    }

    private static boolean simple(String value) {
        return !value.isEmpty() && value.indexOf('/') < 0 && !value.startsWith(RAW);
    }

    /**
     * True when some finished item is tagged c:storage_blocks/<material>; an empty or missing tag
     * gives false.
     */
    private static boolean hasBlock(String material) {
        for (Holder<Item> item : BuiltInRegistries.ITEM.getTagOrEmpty(common(STORAGE_BLOCKS + material)))
            if (finishedItem(item))
                return true;
        return false;
    }

    private static boolean finished(String material) {
        for (String prefix : FINISHED_FORMS)
            for (Holder<Item> item : BuiltInRegistries.ITEM.getTagOrEmpty(common(prefix + material)))
                if (finishedItem(item))
                    return true;
        for (Holder<Item> item : BuiltInRegistries.ITEM.getTagOrEmpty(ItemTags.COALS))
            if (material.equals(BuiltInRegistries.ITEM.getKey(item.value()).getPath()) && finishedItem(item))
                return true;
        return false;
    }

    /**
     * BETS membership makes an item finished even if vanilla; otherwise it must be non-vanilla and
     * carry no unfinished tag.
     */
    private static boolean finishedItem(Holder<Item> item) {
        return item.is(BETS) || (!vanilla(item) && !unfinished(item));
    }
}
