/*
 * Client-only entry point: the constructor sets up client settings, then links NeoForge's client
 * registration and game events to the shared MineVegasClient code.
 */
package fr.jalrano.roulette.neoforge;

import fr.jalrano.roulette.CasinoSettingsClient;
import fr.jalrano.roulette.MineVegasClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@Mod(value = "roulettecasino", dist = Dist.CLIENT)
public final class MineVegasNeoForgeClient {
    public MineVegasNeoForgeClient(IEventBus modBus) {
        CasinoSettingsClient.init();
        // Adapts the shared ScreenRegistrar interface to the NeoForge event: each menu type and
        // factory passed by registerScreens goes to event.register, with factory::create as the
        // screen constructor.
        modBus.addListener(RegisterMenuScreensEvent.class, event -> MineVegasClient.registerScreens(new MineVegasClient.ScreenRegistrar() {
            @Override
            public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> menuType, MineVegasClient.ScreenFactory<M, U> factory) {
                event.register(menuType, factory::create);
            }
        }));
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            // Block entity renderers and entity renderers are both registered from this one event,
            // each through its matching event method.
            MineVegasClient.registerBlockEntityRenderers(event::registerBlockEntityRenderer);
            MineVegasClient.registerEntityRenderers(event::registerEntityRenderer);
        });
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickItem.class, event -> {
            var result = MineVegasClient.onUseItem(
                    event.getEntity(),
                    event.getLevel(),
                    event.getHand()
            );
            // A non-PASS result from the shared item handler replaces the use result and cancels
            // the event, so the item's normal use does not proceed.
            if (result != InteractionResult.PASS) {
                event.setCancellationResult(result);
                event.setCanceled(true);
            }
        });
        // Post phase: the shared code runs after each client tick and receives the client
        // instance.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> MineVegasClient.onClientTick(Minecraft.getInstance()));
        // LoggingOut tells the shared client code when the client leaves its connection.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> MineVegasClient.onDisconnect());
    }
}
