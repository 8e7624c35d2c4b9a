/*
 * Client-side counterpart of the common entry points: platform code passes in its own registration
 * mechanism through the three registrar interfaces, and each method forwards the registrar or
 * event to the client modules. Screens and block entity renderers come only from the roulette
 * client, while entity renderers come from both the roulette and decoration clients. Each client
 * tick advances the casino sound client, and a disconnect makes the bet rules forget their stored
 * state.
 */
package fr.jalrano.roulette;

import fr.jalrano.casinodeco.CasinoDecoClient;
import fr.jalrano.casinosound.client.CasinoSoundClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Points d'entrée côté client, délégués aux sous-modules.
 */
public final class MineVegasClient {
    private MineVegasClient() {
    }

    public static void registerScreens(ScreenRegistrar registrar) {
        RouletteClient.registerScreens(registrar);
    }

    public static void registerBlockEntityRenderers(BlockEntityRendererRegistrar registrar) {
        RouletteClient.registerBlockEntityRenderers(registrar);
    }

    /**
     * Both modules receive the same registrar, roulette first, then decoration.
     */
    public static void registerEntityRenderers(EntityRendererRegistrar registrar) {
        RouletteClient.registerEntityRenderers(registrar);
        CasinoDecoClient.registerEntityRenderers(registrar);
    }

    /**
     * The item-use result comes only from the roulette client and is returned unchanged.
     */
    public static InteractionResult onUseItem(
            Player player, Level level,
            InteractionHand hand) {
        return RouletteClient.onUseItem(player, level, hand);
    }

    public static void onClientTick(Minecraft client) {
        CasinoSoundClient.tick(client);
    }

    public static void onDisconnect() {
        CasinoBetRules.forget();
    }

    /**
     * The method is generic per call, so one registrar accepts menu types with different menu
     * classes; the screen type must be both a Screen and a MenuAccess for that menu.
     */
    public interface ScreenRegistrar {
        <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> type, ScreenFactory<M, U> factory);
    }

    /** Fabrique d'écran pour un type de menu. */
    @FunctionalInterface
    public interface ScreenFactory<M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> {
        /**
         * Builds the screen for an opened menu from the menu, the player's inventory and the
         * title.
         */
        U create(M menu, Inventory inventory, Component title);
    }

    /**
     * Binds a block entity type to a renderer provider typed by the same block entity and its
     * render state, so both must agree at compile time.
     */
    public interface BlockEntityRendererRegistrar {
        <T extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider);
    }

    /**
     * Accepts an entity type of any subclass of T with a renderer provider for T.
     */
    public interface EntityRendererRegistrar {
        <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider);
    }
}
