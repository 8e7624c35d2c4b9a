// Stand-in for Minecraft's net.minecraft.world.item.Items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, and the items of the vanilla blocks. */
public final class Items {
    /**
     * Minecraft's Items declares every vanilla item, while this stub declares only these seven.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties().setId(key("air"))));
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item GLASS = block("glass", Blocks.GLASS);
    public static final Item LECTERN = block("lectern", Blocks.LECTERN);
    public static final Item GOLD_BLOCK = block("gold_block", Blocks.GOLD_BLOCK);
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties().setId(key("gold_nugget"))));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties().setId(key("emerald"))));

    static {
        Item.BY_BLOCK.put(Blocks.AIR, AIR);
    }

    private Items() {
    }

    private static ResourceKey<Item> key(String path) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }

    private static Item block(String path, Block block) {
        return register(path, new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(key(path))));
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, key(path), item);
    }

    /** Host: loading this class registers the items above. */
    public static void bootstrap() {
    }
}
