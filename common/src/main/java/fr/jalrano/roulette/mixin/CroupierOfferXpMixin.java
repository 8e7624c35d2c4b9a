/*
 * Raises the XP reported for any trade offer that produces the hiring card, so such offers always
 * yield at least 2 XP whatever value the offer stores.
 */
package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.RouletteMod;

import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MerchantOffer.class)
public abstract class CroupierOfferXpMixin {
    @Inject(method = "getXp", at = @At("RETURN"), cancellable = true)
    private void roulettecasino$upgradeSavedOffer(CallbackInfoReturnable<Integer> cir) {
        MerchantOffer offer = (MerchantOffer) (Object) this;
        // Values of 2 or more pass through: a stored 0 reads as 2, while a stored 5 stays 5.
        if (cir.getReturnValue() < 2 && offer.getResult().is(RouletteMod.HIRING_CARD)) {
            cir.setReturnValue(2);
        }
    }
}
