// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens.
package net.minecraft.client.gui.screens;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen factory of each menu type; F6 step 6 builds the client screen through it. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    static {
        register(MenuType.MERCHANT, MerchantScreen::new);
    }

    private MenuScreens() {
    }

    /**
     * The game also bounds U by {@code MenuAccess<M>} (here and on ScreenConstructor); with those bounds javac cannot
     * infer the implicitly typed lambda that MineVegasFabricClient.screen passes, so the stand-in leaves them out.
     */
    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null)
            throw new IllegalStateException("Duplicate screen registration for " + type);
    }

    /** Host: the screen for a client menu, or null when its type has no factory. */
    @SuppressWarnings("unchecked")
    public static Screen create(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> factory = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        return factory == null ? null : factory.create(menu, inventory, title);
    }

    /** Host: every registration, in order. */
    public static Map<MenuType<?>, ScreenConstructor<?, ?>> registered() {
        return Collections.unmodifiableMap(SCREENS);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
