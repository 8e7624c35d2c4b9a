// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerGamePacketListener.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

/** Host: what the server does with each packet a client sends. */
public interface ServerGamePacketListener {
    void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet);

    void handleContainerClick(ServerboundContainerClickPacket packet);

    void handleContainerClose(ServerboundContainerClosePacket packet);

    void handleCustomPayload(ServerboundCustomPayloadPacket packet);

    void handleUseItemOn(ServerboundUseItemOnPacket packet);

    void handleUseItem(ServerboundUseItemPacket packet);
}
