package fr.jalrano.roulette;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class DuckDerbyMenu extends AbstractContainerMenu {
    /** Icon columns per bet lane. */
    public static final int[] BET_X = {26, 78, 130, 182};
    public static final int[] BET_Y = {74, 94, 114};
    public static final int INVENTORY_X = 31;
    public static final int INVENTORY_Y = 176;
    /** {@code stakedLane} answer once bets sit on more than one lane. */
    public static final int SEVERAL = -2;

    private final SimpleContainer bets;
    private final DuckDerbyBlockEntity machine;
    private int dragLane = -1;
    private Set<Slot> screenDrag;

    public DuckDerbyMenu(int id, Inventory inventory) {
        // Menu without a machine: bets go into a fresh container of LANES * 3 slots, stake rules
        // come from the menu id, and stillValid always passes.
        this(id, inventory, null, new SimpleContainer(DuckDerbyRace.LANES * 3));
    }

    public DuckDerbyMenu(int id, Inventory inventory, DuckDerbyBlockEntity machine, SimpleContainer bets) {
        super(RouletteMod.DERBY_MENU, id);
        this.machine = machine;
        this.bets = bets;
        for (int slot = 0; slot < DuckDerbyBlockEntity.SLOTS; slot++) {
            // Slots run row by row: slot % LANES is the lane column and slot / LANES the row, so
            // slot 6 sits in lane 2, row 1, at (130, 94).
            addSlot(new Slot(bets, slot, BET_X[slot % DuckDerbyRace.LANES], BET_Y[slot / DuckDerbyRace.LANES]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Only accepted bets, and only on the lane already staked (if any).
                    return acceptsBet(stack) && open(container, getContainerSlot());
                }

                // Filled slots and slots on the open lane highlight.
                @Override
                public boolean isHighlightable() {
                    return hasItem() || open(container, getContainerSlot());
                }
            });
        }
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
    }

    public DuckDerbyBlockEntity machine() {
        return machine;
    }

    /** The casino stake rule, for the block and for menus without a machine. */
    public boolean acceptsBet(ItemStack stack) {
        // Without a machine the settings are looked up by this menu's container id.
        return CasinoSettings.accepts(machine == null ? CasinoSettings.forMenu(containerId)
                : CasinoSettings.settings(machine), stack);
    }

    /** Whether {@code stack} may be credited as a bet. */
    public static boolean validBet(ItemStack stack) {
        return CasinoBets.accepts(stack);
    }

    /**
     * Bets live on a single lane: a stake may only be added to the lane its items already occupy.
     *
     * @return {@code -1} staked on no lane, the lane index when they share one, or {@link #SEVERAL}.
     */
    public static int stakedLane(Container bets) {
        // Example: items in slots 1 and 5 both sit in lane 1 and give 1; items in slots 1 and 2
        // give SEVERAL. An empty container gives -1.
        int lane = -1;
        for (int slot = 0; slot < DuckDerbyBlockEntity.SLOTS; slot++) {
            if (bets.getItem(slot).isEmpty()) continue;
            if (lane == -1) {
                lane = slot % DuckDerbyRace.LANES;
            } else if (lane != slot % DuckDerbyRace.LANES) {
                return SEVERAL;
            }
        }
        return lane;
    }

    public int stakedLane() {
        return stakedLane(bets);
    }

    private static boolean open(Container bets, int slot) {
        int lane = stakedLane(bets);
        // SEVERAL never matches a lane, so once bets are spread over lanes no slot is open.
        return lane == -1 || lane == slot % DuckDerbyRace.LANES;
    }

    /** Publish the set of slots the client screen is currently dragging over. */
    public void followDrag(Set<Slot> slots) {
        // Kept as given and read on every canDragTo call; null turns the lane check off.
        this.screenDrag = slots;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // A drag may not spread bets over more than one lane.
        if (screenDrag != null && slot.container == bets) {
            for (var dragged : screenDrag) {
                // Refuse this bet slot if any slot already in the drag is a bet slot on another
                // lane.
                if (dragged.container == bets && (dragged.getContainerSlot() % DuckDerbyRace.LANES) != (slot.getContainerSlot() % DuckDerbyRace.LANES)) return false;
            }
        }
        return super.canDragTo(slot);
    }

    @Override
    public void clicked(int slot, int mouseButton, ContainerInput input, Player player) {
        if (input == ContainerInput.QUICK_CRAFT) {
            int stage = getQuickcraftHeader(mouseButton);
            if (stage == 0) {
                dragLane = -1; // a new drag settles its own lane
            } else if (stage == 1 && slot >= 0 && slot < DuckDerbyBlockEntity.SLOTS && open(bets, slot)) {
                int lane = slot % DuckDerbyRace.LANES;
                if (dragLane == -1) {
                    dragLane = lane;
                } else if (lane != dragLane) {
                    return;
                }
            }
        }
        super.clicked(slot, mouseButton, input, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only button 0 starts a race, only on the server, and only for the player whose open menu
        // this is, while no race runs and the player is still in range.
        if (id != 0 || machine == null || machine.isRacing() || !stillValid(player) || player.containerMenu != this || !(player instanceof ServerPlayer serverPlayer)) return false;
        machine.start(serverPlayer);
        return true;
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= slots.size()) return net.minecraft.world.item.ItemStack.EMPTY;
        Slot source = slots.get(slotIndex);
        if (!source.hasItem()) return net.minecraft.world.item.ItemStack.EMPTY;
        ItemStack stack = source.getItem();
        ItemStack original = stack.copy();

        if (slotIndex < DuckDerbyBlockEntity.SLOTS) {
            // Bets go back to the player inventory, filled from its last slot.
            if (!moveItemStackTo(stack, DuckDerbyBlockEntity.SLOTS, slots.size(), true)) return net.minecraft.world.item.ItemStack.EMPTY;
        } else if (!acceptsBet(stack) || stakedLane(bets) == SEVERAL || !moveItemStackTo(stack, 0, DuckDerbyBlockEntity.SLOTS, false)) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            source.setByPlayer(net.minecraft.world.item.ItemStack.EMPTY);
        } else {
            source.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        if (machine == null) return true;
        BlockPos pos = machine.getBlockPos();
        // The menu closes once a race starts, once the block entity is replaced or gone, or once
        // the player is beyond 4.5 blocks.
        return !machine.isRacing() && player.level().getBlockEntity(pos) == machine && player.isWithinBlockInteractionRange(pos, 4.5D);
    }
}
