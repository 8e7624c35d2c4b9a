// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver.
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Resolves a stack into an {@link ItemStackRenderState}: one untinted layer; block items are a full cube
 * with the sprite {@code ns:block/path}, other items a flat card (1/16 deep) with {@code ns:item/path}.
 * A sprite whose {@code assets/ns/textures/<name>.png} is not on the classpath is the missing sprite.
 */
public class ItemModelResolver {
    /** Host: the atlas every sprite is in. */
    public static final Identifier ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            Level level, LivingEntity owner, int seed) {
        state.clear();
        if (stack.isEmpty()) return;
        state.stack = stack.copy();
        state.displayContext = displayContext;
        state.newLayer();
        // Minecraft picks the model from the stack's item model component; this stub only checks
        // whether the item is a BlockItem.
        boolean block = stack.getItem() instanceof BlockItem;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        state.particle = sprite(Identifier.fromNamespaceAndPath(id.getNamespace(), (block ? "block/" : "item/") + id.getPath()));
        state.bounds = block ? new AABB(0, 0, 0, 1, 1, 1) : new AABB(0, 0, 7.5 / 16, 1, 1, 8.5 / 16);
    }

    private static TextureAtlasSprite sprite(Identifier name) {
        String file = "assets/" + name.getNamespace() + "/textures/" + name.getPath() + ".png";
        boolean present = ItemModelResolver.class.getClassLoader().getResource(file) != null;
        return new TextureAtlasSprite(ATLAS, present ? name : MissingTextureAtlasSprite.getLocation(), 0, 1, 0, 1);
    }
}
