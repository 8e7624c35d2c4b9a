// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

/** Compared by identity; the client builds its menu through {@link #create}. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<MerchantMenu> MERCHANT = Registry.register(BuiltInRegistries.MENU,
            Identifier.withDefaultNamespace("merchant"), new MenuType<>(MerchantMenu::new, FeatureFlagSet.of()));
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        // The feature flags are ignored here; the real type keeps them for feature checks.
        this.constructor = constructor;
    }

    /** Host. */
    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    @Override
    public String toString() {
        return "MenuType{" + BuiltInRegistries.MENU.getKey(this) + "}";
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
