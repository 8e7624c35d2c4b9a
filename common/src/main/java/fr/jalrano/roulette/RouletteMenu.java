/*
 * Menu for the roulette table, with nine bet slots in a 3x3 grid followed by the player inventory.
 * Each column is a color (slot index mod 3). Placement, shift-click moves and drags all keep the
 * stakes within one column. The client builds it without a table, while the server version wraps
 * the table's container, starts a spin on button 0 and becomes invalid when the table spins, is
 * replaced or the player moves away.
 */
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

public final class RouletteMenu extends AbstractContainerMenu {
    /**
     * Returned by stakedColor when stakes sit in more than one column; -1 means no stakes.
     */
    public static final int SEVERAL = -2;
    /**
     * The column fixed by the first open bet slot that the current quick-craft drag entered; -1
     * until then.
     */
    private int dragColor = -1;
    private Set<Slot> screenDrag;

    private final SimpleContainer bets;
    private final RouletteBlockEntity table;
    private final Inventory inventory;

    public RouletteMenu(int id, Inventory inventory) {
        // The client-side instance has no table and a fresh container that the server syncs into.
        this(id, inventory, null, new SimpleContainer(9));
    }

    public RouletteMenu(int id, Inventory inventory, RouletteBlockEntity table, SimpleContainer bets) {
        super(RouletteMod.MENU, id);
        this.table = table;
        this.inventory = inventory;
        this.bets = bets;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // With index row * 3 + column, index % 3 equals the column, so each column is one
                // color.
                addSlot(new Slot(bets, row * 3 + column, 48 + column * 64, 74 + row * 20) {
                    @Override public boolean mayPlace(ItemStack stack) {
                        return acceptsBet(stack) && open(container, getContainerSlot());
                    }

                    @Override public boolean isHighlightable() {
                        // Empty slots are highlighted only in the column still open, showing where
                        // a stake can go.
                        return hasItem() || open(container, getContainerSlot());
                    }
                });
            }
        }
        addStandardInventorySlots(inventory, 31, 176);
    }

    public RouletteBlockEntity table() { return table; }

    public int stakedColor() { return stakedColor(bets); }

    public static int stakedColor(Container bets) {
        // Slots are scanned in index order. The first filled slot fixes the column, and any filled
        // slot in another column returns SEVERAL at once. For example, slots 1 and 7 give 1, while
        // slots 1 and 2 give SEVERAL.
        int color = -1;
        for (int i = 0; i < 9; i++) {
            if (bets.getItem(i).isEmpty()) continue;
            if (color == -1) color = i % 3;
            else if (color != i % 3) return SEVERAL;
        }
        return color;
    }

    private static boolean open(Container bets, int slot) {
        int staked = stakedColor(bets);
        // A slot is open when nothing is staked or it is in the staked column; SEVERAL matches no
        // column.
        return staked == -1 || staked == slot % 3;
    }

    /**
     * Records the slots touched by the current drag stroke.
     */
    public void followDrag(Set<Slot> slots) {
        screenDrag = slots;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // A bet slot is rejected if any bet slot already in the screen's drag set lies in a
        // different column.
        if (screenDrag != null && slot.container == bets) {
            for (Slot dragged : screenDrag) {
                if (dragged.container == bets && dragged.getContainerSlot() % 3 != slot.getContainerSlot() % 3) {
                    return false;
                }
            }
        }
        return super.canDragTo(slot);
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.QUICK_CRAFT) {
            int stage = getQuickcraftHeader(button);
            // Header 0 starts a drag and resets the column. While slots are added (header 1), the
            // first open bet slot fixes the column, and a slot in another column is dropped by
            // returning before super.
            if (stage == 0) {
                dragColor = -1;
            } else if (stage == 1 && slotId >= 0 && slotId < 9 && open(bets, slotId)) {
                int color = slotId % 3;
                if (dragColor == -1) dragColor = color;
                else if (color != dragColor) return;
            }
        }
        super.clicked(slotId, button, input, player);
    }

    public boolean acceptsBet(ItemStack stack) {
        // On the client there is no table, so the settings are looked up by container id.
        return CasinoSettings.accepts(
                table == null ? CasinoSettings.forMenu(containerId) : CasinoSettings.settings(table), stack);
    }

    public static boolean validBet(ItemStack stack) { return CasinoBets.accepts(stack); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only button 0 is accepted, only on the server, and only while the player is viewing this
        // still-valid menu of an idle table.
        if (id != 0 || table == null || table.isSpinning() || !stillValid(player) || player.containerMenu != this
                || !(player instanceof ServerPlayer serverPlayer)) return false;
        table.start(serverPlayer);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        if (slot < 0 || slot >= slots.size()) return ItemStack.EMPTY;
        Slot source = slots.get(slot);
        if (!source.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = source.getItem();
        ItemStack original = stack.copy();
        // Bet slots move to the inventory, filling from the end. Inventory stacks move into the
        // bets only when accepted and the stakes are not already split.
        if (slot < 9) {
            if (!moveItemStackTo(stack, 9, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!acceptsBet(stack) || stakedColor() == SEVERAL
                || !moveItemStackTo(stack, 0, 9, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY);
        else source.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client instance never closes itself; the server decides.
        if (table == null) return true;
        BlockPos pos = table.getBlockPos();
        // A spin, a replaced or removed block entity, or leaving interaction range plus 1.5 blocks
        // makes the menu invalid.
        return !table.isSpinning() && player.level().getBlockEntity(pos) == table
                && player.isWithinBlockInteractionRange(pos, 1.5);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
    }
}
