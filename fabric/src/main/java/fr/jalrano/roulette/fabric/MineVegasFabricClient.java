/*
 * Hooks the client half of the mod into Fabric: item use, screen and renderer registration, client
 * ticks, the two clientbound payload receivers and disconnect handling. MineVegasClient receives
 * registration callbacks, so this class passes in BlockEntityRenderers, EntityRenderers and a
 * screen adapter that calls MenuScreens.
 */
package fr.jalrano.roulette.fabric;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.CasinoSettingsClient;
import fr.jalrano.roulette.MineVegas;
import fr.jalrano.roulette.MineVegasClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MineVegasFabricClient implements ClientModInitializer {
    public void onInitializeClient() {
        UseItemCallback.EVENT.register(MineVegasClient::onUseItem);
        MineVegasClient.registerScreens(MineVegasFabricClient::screen);
        MineVegasClient.registerBlockEntityRenderers(BlockEntityRenderers::register);
        MineVegasClient.registerEntityRenderers(EntityRenderers::register);
        ClientTickEvents.END_CLIENT_TICK.register(MineVegasClient::onClientTick);
        // Settings and bet-rules sync from the server; notify the client on disconnect.
        CasinoSettingsClient.init();
        // These types are accepted only because MineVegasFabric registered them as clientbound;
        // settings go straight to CasinoSettings, while rules go through MineVegas.
        ClientPlayNetworking.registerGlobalReceiver(CasinoSettings.Payload.TYPE,
            (payload, context) -> CasinoSettings.receive(payload));
        ClientPlayNetworking.registerGlobalReceiver(CasinoBetRules.RulesPayload.TYPE,
            (payload, context) -> MineVegas.onBetRules(payload));
        // Fires on leaving any server, singleplayer worlds included, and both the listener and the
        // client are ignored.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> MineVegasClient.onDisconnect());
    }

    /**
     * Adapter matching MineVegasClient's screen callback; the bound that U is both a Screen and a
     * MenuAccess lets MenuScreens accept the factory's result, and the lambda only forwards the
     * menu, inventory and title.
     */
    private static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void screen(
        MenuType<? extends M> type, MineVegasClient.ScreenFactory<M, U> factory
    ) {
        MenuScreens.register(type, (menu, inventory, title) -> factory.create(menu, inventory, title));
    }
}
