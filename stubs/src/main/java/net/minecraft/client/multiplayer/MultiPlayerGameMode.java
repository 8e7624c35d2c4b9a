// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.ClientHooks;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The client's actions: each runs on the client first as a prediction, then goes to the server. */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;
    private GameType localPlayerMode;

    /** Host: Minecraft.connect makes it with the server player's mode. */
    public MultiPlayerGameMode(ClientPacketListener connection, GameType mode) {
        this.connection = connection;
        this.localPlayerMode = mode;
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    /** Host: the server changed the player's mode. */
    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
    }

    /** F7: sends the button click. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.send(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }

    /** F8: the click on the client menu, then to the server. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId)
            return;
        menu.clicked(slotId, button, input, player);
        connection.send(new ServerboundContainerClickPacket(containerId, slotId, button, input));
    }

    /** F2 for one hand on the client level, then the use goes to the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (!player.level().getWorldBorder().isWithinBounds(hit.getBlockPos()))
            return InteractionResult.FAIL;
        InteractionResult result = performUseItemOn(player, hand, hit);
        connection.send(new ServerboundUseItemOnPacket(hand, hit));
        return result;
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (localPlayerMode == GameType.SPECTATOR)
            return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        boolean bothEmpty = player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty();
        if (!player.isSecondaryUseActive() || bothEmpty) {
            InteractionResult result = state.useItemOn(stack, player.level(), player, hand, hit);
            if (result.consumesAction())
                return result;
            if (result == InteractionResult.PASS_TO_DEFAULT_BLOCK_ACTION && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(player.level(), player, hit);
                if (result.consumesAction())
                    return result;
            }
        }
        if (stack.isEmpty())
            return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(new UseOnContext(player.level(), player, hand, stack, hit));
        if (player.hasInfiniteMaterials())
            stack.setCount(count);
        return result;
    }

    /**
     * F14: the loader's client hook first (a result other than PASS ends it here; a consuming one still sends the use
     * to the server, as both loaders do); then the use goes to the server and the item's use runs here.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (localPlayerMode == GameType.SPECTATOR)
            return InteractionResult.PASS;
        InteractionResult hooked = ClientHooks.get().useItem(player, player.level(), hand);
        if (hooked != InteractionResult.PASS) {
            if (hooked.consumesAction())
                connection.send(new ServerboundUseItemPacket(hand));
            return hooked;
        }
        connection.send(new ServerboundUseItemPacket(hand));
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(player.level(), player, hand);
    }
}
