// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** A joined player: its game mode, its connection (packet queues) and its menus. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final ServerGamePacketListenerImpl connection;
    private int containerCounter;
    private boolean disconnected;
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, items, carried, data));
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, slot, stack));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            connection.send(new ClientboundSetCursorItemPacket(stack));
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            connection.send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
        }
    };

    /** Host: use MinecraftServer.join. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        inventoryMenu.setSynchronizer(synchronizer);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Host. */
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** Host: survival by default. */
    public boolean setGameMode(GameType type) {
        // Only swaps the stored mode, whereas Minecraft's also sends the client a game mode change
        // and updates the player's abilities.
        return gameMode.changeGameModeForPlayer(type);
    }

    /** F6: closes the open menu, takes the next id (1-100), opens the provider's menu and syncs it. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu)
            closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null)
            return OptionalInt.empty();
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        menu.setSynchronizer(synchronizer);
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Tells the client, then closes on this side. */
    @Override
    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    /** Mining progress; sneaking gets off a vehicle. */
    @Override
    public void tick() {
        // Only mining progress and the sneak dismount run here, whereas Minecraft's tick also
        // pushes the open menu's changes to the client every tick and closes a menu that is no
        // longer valid.
        gameMode.tick();
        if (isShiftKeyDown() && isPassenger())
            stopRiding();
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** Host: MinecraftServer.leave marks it. */
    public void disconnect() {
        // Only sets the flag, whereas Minecraft's also ejects passengers and gets the player out
        // of a bed.
        disconnected = true;
    }
}
