// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerClickPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ContainerInput;

/**
 * Unlike the game's packet, this carries no state id, changed slots or carried item.
 */
public record ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ContainerInput input)
        implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleContainerClick(this);
    }
}
