// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.HostHooks;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A player's connection: clientbound packets queue until the end of the server tick, then go to the client
 * listener (dropped if none is attached); serverbound packets queue until the start of the next tick. The
 * handle and use methods run a player action at once.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final ServerPlayer player;
    private final List<Packet<ClientGamePacketListener>> outgoing = new ArrayList<>();
    private final List<Packet<ServerGamePacketListener>> incoming = new ArrayList<>();
    private ClientGamePacketListener clientListener;

    /** Host. */
    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Queues a packet for the client. */
    public void send(Packet<ClientGamePacketListener> packet) {
        outgoing.add(packet);
    }

    /** Host: the client side attaches here. */
    public void setClientListener(ClientGamePacketListener listener) {
        clientListener = listener;
    }

    /** Host: a packet from the client, handled at the start of the next server tick. */
    public void receive(Packet<ServerGamePacketListener> packet) {
        incoming.add(packet);
    }

    /** Host: start of the server tick. */
    public void handleIncoming() {
        List<Packet<ServerGamePacketListener>> packets = List.copyOf(incoming);
        incoming.clear();
        packets.forEach(packet -> packet.handle(this));
    }

    /** Host: end of the server tick. */
    public void flush() {
        List<Packet<ClientGamePacketListener>> packets = List.copyOf(outgoing);
        outgoing.clear();
        if (clientListener != null)
            packets.forEach(packet -> packet.handle(clientListener));
    }

    /** F7. */
    @Override
    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == packet.containerId() && !player.isSpectator() && menu.clickMenuButton(player, packet.buttonId()))
            menu.broadcastChanges();
    }

    /** F8. */
    @Override
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != packet.containerId() || player.isSpectator())
            return;
        menu.clicked(packet.slotNum(), packet.buttonNum(), packet.input(), player);
        menu.broadcastChanges();
    }

    /** The client closed its screen. */
    @Override
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        player.doCloseContainer();
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        HostHooks.get().serverPayload(player, packet.id(), packet.data());
    }

    /** A use on a block sent by the client. */
    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        handleUseItemOn(packet.hand(), packet.hitResult());
    }

    /** A use in the air sent by the client. */
    @Override
    public void handleUseItem(ServerboundUseItemPacket packet) {
        handleUseItem(packet.hand());
    }

    /** Host: F2 for one hand. */
    public InteractionResult handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        return player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
    }

    /** Host: F14 server part for one hand. */
    public InteractionResult handleUseItem(InteractionHand hand) {
        return player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
    }

    /**
     * Host: a right click on a face of a block, as the client sends it: for each hand, F2; a consuming or
     * FAIL result ends it; else, holding an item, F14; a consuming result ends it.
     */
    public InteractionResult useOnBlock(BlockPos pos, Direction face) {
        Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(location, face, pos, false);
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            result = handleUseItemOn(hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL)
                return result;
            if (!player.getItemInHand(hand).isEmpty()) {
                result = handleUseItem(hand);
                if (result.consumesAction())
                    return result;
            }
        }
        return result;
    }

    /** Host: a right click in the air: F14 for each hand until one consumes. */
    public InteractionResult useItem() {
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).isEmpty())
                continue;
            result = handleUseItem(hand);
            if (result.consumesAction())
                return result;
        }
        return result;
    }

    /** Host: F13, a right click on an entity. */
    public InteractionResult handleInteract(Entity entity, InteractionHand hand) {
        return player.interactOn(entity, hand);
    }

    /** Host: F3, starts breaking a block (creative: at once; else over the next ticks). */
    public void handleBlockBreak(BlockPos pos) {
        player.gameMode.startDestroyBlock(pos);
    }
}
