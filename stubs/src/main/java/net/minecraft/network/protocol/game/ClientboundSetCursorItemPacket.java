// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's packet, this record declares no stream codec.
 */
public record ClientboundSetCursorItemPacket(ItemStack contents) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetCursorItem(this);
    }
}
