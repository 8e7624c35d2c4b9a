// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

/** Host: what the client does with each packet the server sends (all optional). */
public interface ClientGamePacketListener {
    /**
     * Each handler here defaults to doing nothing; the game's interface declares them abstract, so
     * its listeners implement every one.
     */
    default void handleLevelChunk(ClientboundLevelChunkWithLightPacket packet) {
    }

    default void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet) {
    }

    default void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
    }

    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
    }

    default void handleSetTime(ClientboundSetTimePacket packet) {
    }

    default void handleOpenScreen(ClientboundOpenScreenPacket packet) {
    }

    default void handleMerchantOffers(ClientboundMerchantOffersPacket packet) {
    }

    default void handleContainerContent(ClientboundContainerSetContentPacket packet) {
    }

    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
    }

    default void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
    }

    default void handleSetCursorItem(ClientboundSetCursorItemPacket packet) {
    }

    default void handleContainerClose(ClientboundContainerClosePacket packet) {
    }

    default void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
    }
}
