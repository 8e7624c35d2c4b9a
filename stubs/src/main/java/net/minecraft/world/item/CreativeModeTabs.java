// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(path));
    }

    /** Host: registers the two vanilla tabs (empty but for what the loaders add). */
    public static void bootstrap() {
        // No icon is set, so each tab shows an empty stack, unlike the vanilla tabs.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, FUNCTIONAL_BLOCKS,
                CreativeModeTab.builder().title(Component.translatable("itemGroup.functional")).build());
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, INGREDIENTS,
                CreativeModeTab.builder().title(Component.translatable("itemGroup.ingredients")).build());
    }
}
