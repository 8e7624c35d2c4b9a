/*
 * Restyles the vanilla merchant screen when it belongs to a croupier, detected by the title's
 * translation key or by an offer that produces the hiring card. The background texture is swapped,
 * a fixed scroller is drawn when the list fits without scrolling, and the labels are redrawn in
 * custom colours in place of the vanilla ones. Every hook runs the same detection check, so it is
 * recomputed on each call.
 */
package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.RouletteMod;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MerchantScreen.class)
public abstract class MerchantScreenMixin extends AbstractContainerScreen<MerchantMenu> {
    private static final Identifier CROUPIER_GUI = RouletteMod.id("textures/gui/croupier_trade.png");

    protected MerchantScreenMixin(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * The title is checked first; a title that is not that translation, such as a custom name,
     * falls back to scanning the offers.
     */
    private boolean roulettecasino$isCroupier() {
        if (getTitle().getContents() instanceof TranslatableContents contents
                && contents.getKey().equals("entity.roulettecasino.villager.croupier")) {
            return true;
        }
        // An empty offer list gives false.
        return menu.getOffers().stream().anyMatch(offer -> offer.getResult().is(RouletteMod.HIRING_CARD));
    }

    /**
     * Replaces argument index 1, the texture identifier, of each matching blit call in the
     * background pass; other merchants keep the texture that was passed in.
     */
    @ModifyArg(
            method = "extractBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"
            ),
            index = 1
    )
    private Identifier roulettecasino$customBackground(Identifier texture) {
        return roulettecasino$isCroupier() ? CROUPIER_GUI : texture;
    }

    @Inject(method = "extractScroller", at = @At("TAIL"))
    private void roulettecasino$customScroller(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY, MerchantOffers offers, CallbackInfo ci) {
        // Runs after the original scroller code, and only for seven offers or fewer. The three
        // rectangles nest with a one-pixel inset: 6x27 at (94,18), then 4x25 at (95,19), then 2x23
        // at (96,20).
        if (roulettecasino$isCroupier() && offers.size() <= 7) {
            graphics.fill(left + 94, top + 18, left + 100, top + 18 + 27, -15325409);
            graphics.fill(left + 95, top + 19, left + 99, top + 18 + 26, -6460111);
            graphics.fill(left + 96, top + 20, left + 98, top + 18 + 25, -14983099);
        }
    }

    @Inject(method = "extractLabels", at = @At("HEAD"), cancellable = true)
    private void roulettecasino$customLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo ci) {
        if (!roulettecasino$isCroupier()) {
            return;
        }
        int level = menu.getTraderLevel();
        // Levels 1 to 5 with the progress bar shown give the title joined with the level name
        // through merchant.title; level 0, any other level or a hidden bar gives the bare title.
        Component display = level > 0 && level <= 5 && menu.showProgressBar()
                ? Component.translatable("merchant.title", getTitle(), Component.translatable("merchant.level." + level))
                : getTitle();
        int gold = -10635;
        // Centres the text on x 187: a title 60 pixels wide starts at 157.
        graphics.text(font, display, 187 - font.width(display) / 2, 6, gold, true);
        MutableComponent trades = Component.translatable("merchant.trades");
        graphics.text(font, trades, 48 - font.width(trades) / 2, 6, gold, true);
        // The inventory label is drawn at y 69, which is 94 minus 25.
        graphics.text(font, playerInventoryTitle, inventoryLabelX, 94 - 25, -462894, true);
        // Cancelling at HEAD skips the original label drawing, so it is not painted over these
        // labels.
        ci.cancel();
    }
}
