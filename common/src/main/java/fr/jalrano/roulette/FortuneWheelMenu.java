/*
 * Menu for the wheel: three bet slots on a bet container, then the player's inventory, plus one
 * synced value holding the current segment. On the server the block entity supplies the container
 * and data. The client constructor passes no wheel, so the validity and spin checks rely on the
 * server. Button 0 starts a spin, after which stillValid fails until the spin ends.
 */
package fr.jalrano.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Three bet slots plus the ordinary player inventory. */
public final class FortuneWheelMenu extends AbstractContainerMenu {
    /**
     * Indexed by bet slot, so each array needs at least FortuneWheelBlockEntity.SLOTS entries.
     */
    public static final int[] BET_X = {45, 45, 45};
    public static final int[] BET_Y = {49, 71, 93};
    public static final int INVENTORY_X = 31;
    public static final int INVENTORY_Y = 176;

    private final FortuneWheelBlockEntity wheel;
    private final SimpleContainer bets;
    /**
     * Index 0 holds the face segment, read through segment().
     */
    private final ContainerData faces;

    /** Client constructor, without a wheel block entity. */
    public FortuneWheelMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null, new SimpleContainer(FortuneWheelBlockEntity.SLOTS), new SimpleContainerData(1));
    }

    public FortuneWheelMenu(
            int containerId,
            Inventory inventory,
            FortuneWheelBlockEntity wheel,
            SimpleContainer bets,
            ContainerData faces) {
        super(RouletteMod.WHEEL_MENU, containerId);
        this.wheel = wheel;
        this.bets = bets;
        this.faces = faces;

        // Bet slots are added first, so indices 0 to SLOTS-1 are bets and the rest are inventory;
        // quickMoveStack depends on this order.
        for (int bet = 0; bet < FortuneWheelBlockEntity.SLOTS; bet++) {
            addSlot(new Slot(bets, bet, BET_X[bet], BET_Y[bet]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return acceptsBet(stack);
                }
            });
        }

        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
        addDataSlots(faces);
    }

    public FortuneWheelBlockEntity wheel() {
        return wheel;
    }

    public int segment() {
        // floorMod keeps any synced value in 0 to 15, e.g. -1 gives 15.
        return Math.floorMod(faces.get(0), FortuneWheelGame.SEGMENTS);
    }

    public boolean acceptsBet(ItemStack stack) {
        // Without a wheel, the settings are looked up by container id.
        var settings = wheel == null
                ? CasinoSettings.forMenu(containerId)
                : CasinoSettings.settings(wheel);
        return CasinoSettings.accepts(settings, stack);
    }

    public static boolean validBet(ItemStack stack) {
        return CasinoBets.accepts(stack);
    }

    /** Button 0 starts a spin on the server. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Rejects other ids, client menus, running spins, out-of-range players and players who
        // have switched menus.
        if (id != 0 || wheel == null || wheel.isSpinning()
                || !stillValid(player) || player.containerMenu != this
                || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        wheel.start(serverPlayer);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        if (slot < 0 || slot >= slots.size()) return ItemStack.EMPTY;
        Slot source = slots.get(slot);
        if (!source.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = source.getItem();
        ItemStack copy = stack.copy();
        // Bets move to inventory, filled from its end; inventory stacks move into bets only if
        // accepted.
        if (slot < FortuneWheelBlockEntity.SLOTS) {
            if (!moveItemStackTo(stack, FortuneWheelBlockEntity.SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!acceptsBet(stack) || !moveItemStackTo(stack, 0, FortuneWheelBlockEntity.SLOTS, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack clears its source; a partial move only marks it changed.
        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY);
        else source.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client menu has no wheel and defers to the server.
        if (wheel == null) return true;
        BlockPos pos = wheel.getBlockPos();
        // Fails while spinning, once the block entity is replaced, or beyond 4.5 blocks.
        return !wheel.isSpinning()
                && player.level().getBlockEntity(pos) == wheel
                && player.isWithinBlockInteractionRange(pos, 4.5D);
    }
}
