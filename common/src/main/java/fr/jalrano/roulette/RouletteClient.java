/*
 * Client-side hooks: an item-use handler that opens the casino guide or requests croupier
 * settings, and registration callbacks that pair each casino menu with its screen and each block
 * entity or entity type with its renderer.
 */
package fr.jalrano.roulette;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class RouletteClient {
    private RouletteClient() {
    }

    /**
     * Both branches require the client side, so on the server this always passes. In creative mode
     * the croupier hand item always consumes the use, but the settings request, for scope "world"
     * with id 0, is sent only when not sneaking.
     */
    static InteractionResult onUseItem(Player player, Level level, InteractionHand hand) {
        if (level.isClientSide() && player.getItemInHand(hand).is(RouletteMod.CASINO_GUIDE)) {
            Minecraft.getInstance().setScreenAndShow(new CasinoGuideScreen());
            return InteractionResult.SUCCESS;
        }
        if (level.isClientSide() && player.isCreative() && player.getItemInHand(hand).is(CroupierHandItem.ITEM)) {
            if (!player.isShiftKeyDown()) CasinoSettingsClient.request("world", 0L);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    static void registerScreens(MineVegasClient.ScreenRegistrar registrar) {
        registrar.register(RouletteMod.MENU, RouletteScreen::new);
        registrar.register(RouletteMod.BLACKJACK_MENU, BlackjackScreen::new);
        registrar.register(RouletteMod.DERBY_MENU, DuckDerbyScreen::new);
        registrar.register(RouletteMod.SLOT_MENU, SlotMachineScreen::new);
        registrar.register(RouletteMod.WHEEL_MENU, FortuneWheelScreen::new);
        registrar.register(RouletteMod.PLINKO_MENU, PlinkoScreen::new);
    }

    static void registerBlockEntityRenderers(MineVegasClient.BlockEntityRendererRegistrar registrar) {
        registrar.register(RouletteMod.TABLE_ENTITY, RouletteBetRenderer::new);
        registrar.register(RouletteMod.BLACKJACK_ENTITY, BlackjackTableRenderer::new);
        registrar.register(RouletteMod.DERBY_ENTITY, DuckDerbyRenderer::new);
        registrar.register(RouletteMod.SLOT_ENTITY, SlotMachineRenderer::new);
        registrar.register(RouletteMod.WHEEL_ENTITY, FortuneWheelRenderer::new);
        registrar.register(RouletteMod.PLINKO_ENTITY, PlinkoRenderer::new);
    }

    static void registerEntityRenderers(MineVegasClient.EntityRendererRegistrar registrar) {
        // Seats are invisible.
        registrar.register(RouletteMod.SEAT_ENTITY, NoopRenderer::new);
    }
}
