// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantMenu.
package net.minecraft.world.inventory;

import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * A villager's trade menu: two payment slots (an offer's one-stack price is paid in slot 0), the result slot 2
 * showing the first offer the payment buys, and the inventory. Taking the result pays for it. The server's menu
 * trades with the villager's offers; the client's gets copies from the host.
 */
public class MerchantMenu extends AbstractContainerMenu {
    private final Villager trader;
    private MerchantOffers offers;
    private int traderLevel;
    private boolean showProgressBar;
    private final SimpleContainer trade = new SimpleContainer(3) {
        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            if (slot < 2)
                updateResult();
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            ItemStack taken = super.removeItem(slot, count);
            if (slot < 2)
                updateResult();
            return taken;
        }
    };

    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new MerchantOffers(), null);
    }

    /** Host: the server's menu for a trading villager. */
    public MerchantMenu(int containerId, Inventory inventory, MerchantOffers offers, Villager trader) {
        super(MenuType.MERCHANT, containerId);
        this.offers = offers;
        this.trader = trader;
        addSlot(new Slot(trade, 0, 136, 37));
        addSlot(new Slot(trade, 1, 162, 37));
        addSlot(new Slot(trade, 2, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Only slot 0 pays here and no XP or trade notice is given; the real result slot
                // charges both price slots and rewards the trade.
                MerchantOffer offer = activeOffer();
                ItemStack payment = trade.getItem(0);
                if (offer != null && offer.take(payment))
                    trade.setItem(0, payment);
            }
        });
        addStandardInventorySlots(inventory, 108, 84);
    }

    private MerchantOffer activeOffer() {
        for (MerchantOffer offer : offers)
            if (!offer.isOutOfStock() && offer.satisfiedBy(trade.getItem(0)))
                return offer;
        return null;
    }

    private void updateResult() {
        MerchantOffer offer = activeOffer();
        trade.setItem(2, offer == null ? ItemStack.EMPTY : offer.getResult().copy());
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
        // Shift-click moves nothing here, unlike the real menu.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid here; the real menu asks the trader whether the player may keep trading.
        return true;
    }

    /** The villager stops trading; the server gives the payment back. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (trader != null)
            trader.setTradingPlayer(null);
        if (!player.level().isClientSide())
            for (int slot = 0; slot < 2; slot++) {
                ItemStack stack = trade.removeItemNoUpdate(slot);
                if (!stack.isEmpty() && !player.getInventory().add(stack))
                    player.drop(stack, false, Prediction.SERVER_ONLY);
            }
    }
}
