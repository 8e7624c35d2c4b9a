// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundUseItemPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

/** A right click in the air with one hand (F14, server part). */
public record ServerboundUseItemPacket(InteractionHand hand) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleUseItem(this);
    }
}
