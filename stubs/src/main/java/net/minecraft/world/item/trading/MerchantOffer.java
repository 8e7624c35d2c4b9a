// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack result;
    private final int xp;

    /** Host. */
    public MerchantOffer(ItemStack result, int xp) {
        this.result = result;
        this.xp = xp;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getXp() {
        return xp;
    }
}
