// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: a price in one stack, the result, a use limit and the trader's XP. */
public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private int uses;

    /** Host. */
    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp) {
        this.costA = costA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
    }

    public ItemStack getCostA() {
        return costA;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getXp() {
        return xp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    /** The payment is the price's item, at least as many. */
    public boolean satisfiedBy(ItemStack payment) {
        return payment.is(costA.getItem()) && payment.getCount() >= costA.getCount();
    }

    /** Takes the price out of the payment and counts a use; false if it does not pay. */
    public boolean take(ItemStack payment) {
        if (!satisfiedBy(payment))
            return false;
        payment.shrink(costA.getCount());
        uses++;
        return true;
    }

    /** Host: what a packet carries. */
    public MerchantOffer copy() {
        MerchantOffer copy = new MerchantOffer(costA.copy(), result.copy(), maxUses, xp);
        copy.uses = uses;
        return copy;
    }
}
