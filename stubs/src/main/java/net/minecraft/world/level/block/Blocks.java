// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks the mod names, plus gold for the gold-block item. */
public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().replaceable().noCollision());
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().replaceable().noCollision().strength(100));
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().strength(2));
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().strength(0.3F));
    public static final Block LECTERN = register("lectern", BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block GOLD_BLOCK = register("gold_block", BlockBehaviour.Properties.of().strength(3));

    static {
        Items.bootstrap();
    }

    private Blocks() {
    }

    private static Block register(String path, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
        // Every entry is a plain Block here; in Minecraft water and the lectern have their own
        // block classes with their own states and behaviour.
        return Registry.register(BuiltInRegistries.BLOCK, key, new Block(properties.setId(key)));
    }

    /** Host: loading this class registers these blocks; its static block then loads Items. */
    public static void bootstrap() {
    }
}
