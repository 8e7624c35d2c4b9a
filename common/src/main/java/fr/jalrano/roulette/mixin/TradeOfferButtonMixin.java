/*
 * Repaints plain buttons of trade-offer size as gold-framed croupier buttons while a croupier's
 * merchant screen is open, then cancels their own drawing; every other button is left untouched.
 */
package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.RouletteMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Button.Plain.class)
public abstract class TradeOfferButtonMixin {
    @Inject(method = "extractContents", at = @At("HEAD"), cancellable = true)
    private void roulettecasino$croupierOffer(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        AbstractWidget button = (AbstractWidget) (Object) this;
        // Trade offer buttons in the merchant screen are 88x20
        if (button.getWidth() != 88 || button.getHeight() != 20) {
            return;
        }
        // Size alone does not identify a trade button, so the current client screen must also be a
        // merchant screen.
        var screen = Minecraft.getInstance().gui.screen();
        if (!(screen instanceof MerchantScreen merchantScreen)) {
            return;
        }
        // Same croupier test as the merchant screen mixin: the title's translation key, or else
        // any offer whose result is the hiring card.
        boolean croupier = merchantScreen.getTitle().getContents() instanceof TranslatableContents contents
                && contents.getKey().equals("entity.roulettecasino.villager.croupier");
        if (!croupier) {
            croupier = merchantScreen.getMenu().getOffers().stream()
                    .anyMatch(offer -> offer.getResult().is(RouletteMod.HIRING_CARD));
        }
        if (!croupier) {
            return;
        }

        int x = button.getX();
        int y = button.getY();
        // Hover or focus switches three of the layers to alternate colours.
        boolean hovered = button.isHoveredOrFocused();
        // Layers inside the 88x20 bounds: a full border, a frame inset by 1, a body inset by 2,
        // then one-pixel lines at rows 3 and 17.
        graphics.fill(x, y, x + 88, y + 20, -15325409);
        graphics.fill(x + 1, y + 1, x + 87, y + 19, hovered ? -8580 : -6460111);
        graphics.fill(x + 2, y + 2, x + 86, y + 18, hovered ? -14849975 : -15185353);
        graphics.fill(x + 3, y + 3, x + 85, y + 4, hovered ? -10574227 : -12616104);
        graphics.fill(x + 3, y + 17, x + 85, y + 18, -15123668);
        // Cancelling skips the rest of extractContents, so the button shows only these rectangles.
        ci.cancel();
    }
}
