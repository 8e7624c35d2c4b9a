// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.HostHooks;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The client end of the in-memory connection: applies what the server sends, sends what the client does. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ServerGamePacketListenerImpl server;
    private final List<Identifier> payloads = new ArrayList<>();

    /** Host: Minecraft.connect makes it. */
    public ClientPacketListener(Minecraft minecraft, ServerGamePacketListenerImpl server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    /** Queues a packet for the server (handled at the start of its next tick). */
    public void send(Packet<ServerGamePacketListener> packet) {
        // Minecraft sends the packet through a network connection; here it goes straight to the
        // in-memory server end.
        server.receive(packet);
    }

    /** Host: the server end. */
    public ServerGamePacketListenerImpl getServerConnection() {
        return server;
    }

    private ClientLevel level() {
        return minecraft.level;
    }

    private LocalPlayer player() {
        return minecraft.player;
    }

    /** Makes the chunk hold exactly the sent states (unchanged blocks keep their block entity), then loads the BE data. */
    @Override
    public void handleLevelChunk(ClientboundLevelChunkWithLightPacket packet) {
        // Handlers here run on the caller's thread, without the hand-off to the client thread that
        // Minecraft's handlers make first.
        var chunk = level().getChunk(packet.x(), packet.z());
        Map<BlockPos, ?> sent = packet.blocks();
        for (BlockPos pos : List.copyOf(chunk.getBlockStates().keySet()))
            if (!sent.containsKey(pos))
                level().setBlock(pos, Blocks.AIR.defaultBlockState(), 0);
        packet.blocks().forEach((pos, state) -> level().setBlock(pos, state, 0));
        packet.blockEntities().forEach(this::handleBlockEntityData);
    }

    @Override
    public void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet) {
        level().removeChunk(packet.x(), packet.z());
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        level().setBlock(packet.pos(), packet.blockState(), 0);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = level().getBlockEntity(packet.pos());
        if (blockEntity != null && blockEntity.getType() == packet.type())
            blockEntity.loadWithComponents(packet.tag(), level().registryAccess());
    }

    @Override
    public void handleSetTime(ClientboundSetTimePacket packet) {
        level().setGameTime(packet.gameTime());
    }

    /** F6 step 6: the client menu from the menu type, the screen from its registered factory. */
    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        LocalPlayer player = player();
        AbstractContainerMenu menu = packet.type().create(packet.containerId(), player.getInventory());
        Screen screen = MenuScreens.create(packet.type(), menu, player.getInventory(), packet.title());
        if (screen == null) {
            LogUtils.getLogger().warn("No screen registered for menu type {}", packet.type());
            return;
        }
        player.containerMenu = menu;
        minecraft.setScreen(screen);
    }

    @Override
    public void handleMerchantOffers(ClientboundMerchantOffersPacket packet) {
        // Only the offers, the level and the progress flag reach the menu; Minecraft's handler
        // also sets the trader's experience and whether it can restock.
        if (menu(packet.containerId()) instanceof MerchantMenu menu) {
            menu.setOffers(packet.offers());
            menu.setTraderLevel(packet.villagerLevel());
            menu.setShowProgressBar(packet.showProgress());
        }
    }

    private AbstractContainerMenu menu(int containerId) {
        LocalPlayer player = player();
        if (containerId == 0)
            return player.inventoryMenu;
        return containerId == player.containerMenu.containerId ? player.containerMenu : null;
    }

    @Override
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu == null)
            return;
        for (int i = 0; i < Math.min(packet.items().size(), menu.slots.size()); i++)
            menu.setItem(i, packet.items().get(i));
        menu.setCarried(packet.carried());
        // Data values ride on the content packet here, clipped to the menu's data count; in
        // Minecraft they arrive only in separate set-data packets.
        for (int i = 0; i < Math.min(packet.data().length, menu.getDataCount()); i++)
            menu.setData(i, packet.data()[i]);
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null && packet.slot() >= 0 && packet.slot() < menu.slots.size())
            menu.setItem(packet.slot(), packet.item());
    }

    @Override
    public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null && packet.id() < menu.getDataCount())
            menu.setData(packet.id(), packet.value());
    }

    @Override
    public void handleSetCursorItem(ClientboundSetCursorItemPacket packet) {
        player().containerMenu.setCarried(packet.contents());
    }

    @Override
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        // The close is ignored unless its id matches the open menu; Minecraft's handler closes
        // whatever menu is open.
        if (player().containerMenu.containerId == packet.containerId())
            player().clientSideCloseContainer();
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        payloads.add(packet.id());
        HostHooks.get().clientPayload(packet.id(), packet.data());
    }

    /** Host: the ids of the custom payloads received, in order. */
    public List<Identifier> payloads() {
        return List.copyOf(payloads);
    }
}
