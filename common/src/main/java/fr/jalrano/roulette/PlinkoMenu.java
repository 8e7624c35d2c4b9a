/*
 * A container menu for a plinko machine: bet slots backed by the given container, then the
 * player's inventory. Bet slots accept only stacks that acceptsBet allows, and shift-clicks check
 * the same rule. Button 0 starts a round on the server when a machine is attached and idle, and
 * stillValid keeps the menu open only while that machine remains in place, in reach and not
 * playing.
 */
package fr.jalrano.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class PlinkoMenu extends AbstractContainerMenu {
    /**
     * Indexed by bet slot number, so each array needs at least PlinkoBlockEntity.SLOTS entries.
     */
    public static final int[] BET_X = {65, 65, 65};
    public static final int[] BET_Y = {49, 71, 93};
    public static final int INVENTORY_X = 31;
    public static final int INVENTORY_Y = 176;

    private final SimpleContainer bets;
    private final PlinkoBlockEntity machine;

    /**
     * Builds a menu with no machine and an empty bet container, so acceptsBet uses the settings
     * looked up by containerId.
     */
    public PlinkoMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null, new SimpleContainer(PlinkoBlockEntity.SLOTS));
    }

    public PlinkoMenu(int containerId, Inventory inventory, PlinkoBlockEntity machine, SimpleContainer bets) {
        super(RouletteMod.PLINKO_MENU, containerId);
        this.machine = machine;
        this.bets = bets;

        // Bet slots take menu indices 0 to SLOTS-1, and quickMoveStack relies on this to tell bets
        // from inventory.
        for (int slot = 0; slot < PlinkoBlockEntity.SLOTS; slot++) {
            addSlot(new Slot(bets, slot, BET_X[slot], BET_Y[slot]) {
                @Override public boolean mayPlace(ItemStack stack) { return acceptsBet(stack); }
            });
        }
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
    }

    public PlinkoBlockEntity machine() { return machine; }

    /** On a machine, its settings decide which bets are allowed; without one, the menu's own settings do. */
    public boolean acceptsBet(ItemStack stack) {
        CroupierSettings settings = machine == null ? CasinoSettings.forMenu(containerId)
            : CasinoSettings.settings(machine);
        return CasinoSettings.accepts(settings, stack);
    }

    public static boolean validBet(ItemStack stack) {
        return CasinoBets.accepts(stack);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Any other button, a missing or busy machine, or a non-server player returns false
        // without starting anything.
        if (id != 0 || machine == null || machine.isPlaying() || !stillValid(player)
            || player.containerMenu != this || !(player instanceof ServerPlayer serverPlayer)) return false;
        machine.start(serverPlayer);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // A stack in a bet slot moves to the inventory, filling from its end, while an inventory
        // stack moves to the bet slots only if it is an accepted bet.
        if (index < PlinkoBlockEntity.SLOTS) {
            if (!moveItemStackTo(stack, PlinkoBlockEntity.SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!acceptsBet(stack) || !moveItemStackTo(stack, 0, PlinkoBlockEntity.SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared, and a partly moved stack only marks the slot changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        if (machine == null) return true; // stand-alone menu without a machine

        BlockPos pos = machine.getBlockPos();
        // A running round makes the menu invalid, as does the machine being replaced or the player
        // moving beyond 4.5 blocks.
        return !machine.isPlaying()
            && player.level().getBlockEntity(pos) == machine
            && player.isWithinBlockInteractionRange(pos, 4.5);
    }
}
