package fr.jalrano.roulette;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Blackjack screen: three bet slots plus the inventory. Bets can only be placed or taken back while no round is on; the cards reach the client through the data channel. */
public final class BlackjackMenu extends AbstractContainerMenu {
    public static final int BET_SLOTS = 3;

    /** Menu-button actions. */
    public static final int DEAL = 0, HIT = 1, STAND = 2, DOUBLE = 3;

    /** Data-channel slots: phase, cards, turn time left, result, flags, payout, aim. */
    public static final int D_PHASE = 0, D_PLAYER_COUNT = 1, D_PLAYER = 2;
    /**
     * The hand layout follows from MAX_CARDS: the player's cards take 2 to 13 and the dealer's 15
     * to 26, so each hand has its count slot just before its 12 card slots.
     */
    public static final int D_DEALER_COUNT = 14, D_DEALER = 15, D_TURN_LEFT = 27;
    public static final int D_RESULT = 28, D_FLAGS = 29, D_PAYOUT = 30;
    public static final int D_AIM_YAW = 31, D_AIM_PITCH = 32, D_AIM_SPREAD = 33;

    /**
     * Bits 0 to 3 of D_FLAGS are the actions DEAL to DOUBLE, tested by can(), so the aim flag
     * takes the next bit, 4.
     */
    public static final int FLAG_AIM = 4;
    /**
     * One past the last slot, D_AIM_SPREAD at 33.
     */
    public static final int DATA_COUNT = 34;
    /** Cards per hand the data channel carries. */
    public static final int MAX_CARDS = 12;

    public static final int PHASE_BETTING = 0, PHASE_DEALING = 1, PHASE_TURN = 2;
    public static final int PHASE_DRAWING = 3, PHASE_DEALER = 4, PHASE_RESULT = 5;

    /** Bet slot positions. */
    public static final int[] BET_X = {72, 103, 134};
    public static final int[] BET_Y = {64, 74, 64};

    /** Inventory origin. */
    public static final int INVENTORY_X = 31, INVENTORY_Y = 176;

    private final SimpleContainer bets;
    /** Server side only: null on the client. */
    private final BlackjackTableBlockEntity table;
    private final ContainerData data;

    /** Client constructor. */
    public BlackjackMenu(int id, Inventory inventory) {
        // A null table makes betting() and acceptsBet() fall back to the synced data and to the
        // settings found by container id.
        this(id, inventory, null, new SimpleContainer(BET_SLOTS), new SimpleContainerData(DATA_COUNT));
    }

    public BlackjackMenu(int id, Inventory inventory, BlackjackTableBlockEntity table,
            SimpleContainer bets, ContainerData data) {
        super(RouletteMod.BLACKJACK_MENU, id);
        this.table = table;
        this.bets = bets;
        this.data = data;

        for (int slot = 0; slot < BET_SLOTS; slot++) {
            addSlot(new Slot(bets, slot, BET_X[slot], BET_Y[slot]) {
                @Override public boolean mayPlace(ItemStack stack) {
                    return betting() && acceptsBet(stack);
                }
                @Override public boolean mayPickup(Player player) {
                    return betting();
                }
                @Override public boolean isActive() {
                    return betting();
                }
            });
        }
        // Inventory slots are hidden and locked while a round is on.
        int y = INVENTORY_Y;
        // Main inventory is indices 9 to 35 and the hotbar is 0 to 8. The hotbar row sits at y +
        // 58, 4 pixels below the third row, which ends at y + 54.
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new HideableSlot(inventory, col + row * 9 + 9, INVENTORY_X + col * 18, y + row * 18));
        for (int col = 0; col < 9; ++col)
            addSlot(new HideableSlot(inventory, col, INVENTORY_X + col * 18, y + 58));

        addDataSlots(data);
    }

    /** Inventory slot that is only shown and usable while betting. */
    private final class HideableSlot extends Slot {
        HideableSlot(Inventory inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }
        @Override public boolean isActive() {
            return betting();
        }
        @Override public boolean mayPickup(Player player) {
            return betting();
        }
        @Override public boolean mayPlace(ItemStack stack) {
            return betting();
        }
    }

    public BlackjackTableBlockEntity table() {
        return table;
    }

    public SimpleContainer bets() {
        return bets;
    }

    public int phase() {
        return data.get(D_PHASE);
    }

    public boolean betting() {
        // The server asks the table directly. The client has no table, so it goes by the synced
        // phase instead.
        return table != null ? !table.isRoundOn() : data.get(D_PHASE) == PHASE_BETTING;
    }

    public int data(int index) {
        return data.get(index);
    }

    /** Cards of the dealer's or the player's hand, read from the data channel. */
    public int[] cards(boolean dealer) {
        // The count is clamped to 0..12 so a stray value never reads past this hand's card slots
        // into the next field.
        int count = Math.max(0, Math.min(MAX_CARDS, data.get(dealer ? D_DEALER_COUNT : D_PLAYER_COUNT)));
        var out = new int[count];
        int base = dealer ? D_DEALER : D_PLAYER;
        for (int i = 0; i < count; i++) out[i] = data.get(base + i);
        return out;
    }

    public boolean can(int action) {
        return (data.get(D_FLAGS) & (1 << action)) != 0;
    }

    /** May this stack be placed as a bet under the table's settings? */
    public boolean acceptsBet(ItemStack stack) {
        return CasinoSettings.accepts(table == null
                ? CasinoSettings.forMenu(containerId)
                : CasinoSettings.settings(table), stack);
    }

    /** The general bet check, without a menu. */
    public static boolean validBet(ItemStack stack) {
        return CasinoBets.accepts(stack);
    }

    /** Whether the given stacks hold, for every item in the bet slots, at least as much again. */
    public boolean canAffordDouble(java.util.List<ItemStack> wallet) {
        // Stacks of the same item in several slots are summed, and each slot repeats the check.
        // With no bet this is true, and with a bet and an empty wallet it is false.
        for (int slot = 0; slot < BET_SLOTS; slot++) {
            ItemStack stack = bets.getItem(slot);
            if (stack.isEmpty()) continue;
            int inSlots = 0;
            for (int i = 0; i < BET_SLOTS; i++)
                if (ItemStack.isSameItemSameComponents(stack, bets.getItem(i)))
                    inSlots += bets.getItem(i).getCount();
            int accountable = 0;
            for (ItemStack s : wallet)
                if (ItemStack.isSameItemSameComponents(stack, s)) accountable += s.getCount();
            if (accountable < inSlots) return false;
        }
        return true;
    }

    /** Whether any bet slot holds an item. */
    public boolean hasBet() {
        for (int i = 0; i < BET_SLOTS; i++) if (!bets.getItem(i).isEmpty()) return true;
        return false;
    }

    /** Shows copies of the given stacks in the bet slots. */
    public void showWager(java.util.List<ItemStack> wallet) {
        for (int slot = 0; slot < BET_SLOTS; slot++)
            bets.setItem(slot, slot < wallet.size() ? wallet.get(slot).copy() : ItemStack.EMPTY);
        broadcastChanges();
    }

    /** Empties the bet slots. */
    public void clearBets() {
        for (int slot = 0; slot < BET_SLOTS; slot++) bets.setItem(slot, ItemStack.EMPTY);
        broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Buttons act only on the server, and only for a player who still has this menu open and
        // in range.
        if (!(table != null && player instanceof ServerPlayer serverPlayer
                && player.containerMenu == this && stillValid(player))) return false;
        return table.menuButton(serverPlayer, this, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks do nothing while a round is on, and returning EMPTY ends the caller's move
        // loop.
        if (!betting() || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (index < BET_SLOTS) {
            // A bet goes back to the inventory filling from the end, so the hotbar, added last, is
            // tried first.
            if (!moveItemStackTo(stack, BET_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (acceptsBet(stack)) {
            if (!moveItemStackTo(stack, 0, BET_SLOTS, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        if (table == null) return true;
        var pos = table.getBlockPos();
        // A removed or replaced table is a different block entity, so the menu closes.
        return player.level().getBlockEntity(pos) == table && table.isInRange(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The table is told after the base close logic has run.
        if (table != null && player instanceof ServerPlayer serverPlayer) table.menuClosed(serverPlayer, this);
    }
}
