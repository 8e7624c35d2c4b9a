// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.trading.MerchantOffers;

/** The offers of the trade menu just opened, with the villager's level. */
public record ClientboundMerchantOffersPacket(int containerId, MerchantOffers offers, int villagerLevel, boolean showProgress)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleMerchantOffers(this);
    }
}
