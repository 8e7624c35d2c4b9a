// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

/** The client side of a villager's trade menu: two payment slots, the result and the inventory; the offers are set by the host. */
public class MerchantMenu extends AbstractContainerMenu {
    private MerchantOffers offers = new MerchantOffers();
    private int traderLevel;
    private boolean showProgressBar;

    public MerchantMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        SimpleContainer trade = new SimpleContainer(3);
        addSlot(new Slot(trade, 0, 136, 37));
        addSlot(new Slot(trade, 1, 162, 37));
        addSlot(new Slot(trade, 2, 220, 37));
        addStandardInventorySlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    /** Host. */
    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public int getTraderLevel() {
        return traderLevel;
    }

    /** Host. */
    public void setTraderLevel(int level) {
        traderLevel = level;
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }

    /** Host. */
    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
