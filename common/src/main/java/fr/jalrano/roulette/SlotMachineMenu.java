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

/**
 * Menu for the slot machine: one bet slot, data slots that sync each reel's current
 * face to the client, plus lever handling that starts the spin — resolved
 * server-side by the block entity.
 */
public final class SlotMachineMenu extends AbstractContainerMenu {
    /**
     * Each array entry adds one bet slot at that x, so the bet slots take menu indices 0 to
     * BET_X.length - 1 and the player inventory follows.
     */
    public static final int[] BET_X = {104};
    public static final int BET_Y = 92;
    public static final int INVENTORY_X = 31;
    public static final int INVENTORY_Y = 176;

    private final SlotMachineBlockEntity machine;
    private final SimpleContainer bets;
    private final ContainerData faces;

    /** Client-side: bet container plus three reel-face data slots, no block entity. */
    public SlotMachineMenu(int containerId, Inventory playerInventory) {
        // The faces here start at zero and are filled by data-slot sync from the server menu.
        this(containerId, playerInventory, null, new SimpleContainer(SlotMachineBlockEntity.SLOTS), new SimpleContainerData(SlotMachineGame.REELS));
    }

    /** Server-side factory: bind to the opened block entity and its bet container. */
    public SlotMachineMenu(int containerId, Inventory playerInventory,
            SlotMachineBlockEntity blockEntity, SimpleContainer bets, ContainerData faces) {
        super(RouletteMod.SLOT_MENU, containerId);
        this.machine = blockEntity;
        this.bets = bets;
        this.faces = faces;
        for (int i = 0; i < BET_X.length; i++) {
            addSlot(new Slot(bets, i, BET_X[i], BET_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return SlotMachineMenu.this.acceptsBet(stack);
                }
            });
        }

        addStandardInventorySlots(playerInventory, INVENTORY_X, INVENTORY_Y);
        addDataSlots(faces);
    }

    public SlotMachineBlockEntity machine() {
        return machine;
    }

    /** Current face (strip index 0..7) of {@code reel}. */
    public int face(int reel) {
        // floorMod keeps the result in 0..FACES-1 even for a negative or oversized synced value;
        // for example, -1 becomes FACES-1.
        return Math.floorMod(faces.get(reel), SlotMachineGame.FACES);
    }

    /** Bet checks use the casino settings of the machine, or those mirrored for this menu. */
    public boolean acceptsBet(ItemStack stack) {
        // On the client machine is null, so the settings mirrored under this container id are used
        // instead.
        return CasinoSettings.accepts(
                machine == null
                        ? CasinoSettings.forMenu(containerId)
                        : CasinoSettings.settings(machine),
                stack);
    }

    /** Static fallback check. Runtime GUIs use {@link #acceptsBet(ItemStack)}. */
    public static boolean validBet(ItemStack stack) {
        return CasinoBets.accepts(stack);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button 0 is the lever. Only the server menu has a machine, and a spin starts only when
        // this is the player's open menu and no spin is running.
        if (id == 0 && machine != null && !machine.isSpinning() && stillValid(player)
                && player.containerMenu == this && player instanceof ServerPlayer spinner) {
            machine.start(spinner);                 // lever → try to start the spin
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Bet slot: send the stack back to the player inventory, trying slots from the end first.
        if (index < BET_X.length) {
            if (!moveItemStackTo(stack, BET_X.length, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (acceptsBet(stack)) {
            if (!moveItemStackTo(stack, 0, BET_X.length, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        // Returning the copied original tells the vanilla shift-click loop that something moved;
        // returning EMPTY stops it.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Client-side constructed menu (machine == null) is always valid.
        if (machine == null) {
            return true;
        }
        BlockPos pos = machine.getBlockPos();
        // While the machine spins, the server menu counts as invalid, so vanilla closes it and the
        // bet cannot change mid-spin.
        return !machine.isSpinning()
                && player.level().getBlockEntity(pos) == machine
                && player.isWithinBlockInteractionRange(pos, 4.5);
    }
}
