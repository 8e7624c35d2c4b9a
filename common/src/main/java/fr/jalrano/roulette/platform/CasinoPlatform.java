/*
 * Server-side counterpart of the client SPI, with no client-environment types: it creates menu
 * types, point-of-interest types and creative tabs, and sends packets from server to one player.
 */
package fr.jalrano.roulette.platform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public interface CasinoPlatform {

    String loaderName();

    <T extends AbstractContainerMenu> MenuType<T> menuType(MenuFactory<T> factory);

    PoiType registerPoi(Identifier id, int maxTickets, int validRange, Block block);

    /**
     * The populator is handed a Consumer<ItemLike>, and each item it passes to that consumer goes
     * into the tab.
     */
    CreativeModeTab creativeTab(Component displayName, Supplier<ItemStack> icon, Consumer<Consumer<ItemLike>> populator);

    /** Sends a {@link CustomPacketPayload} from the server to a specific player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    @FunctionalInterface
    interface MenuFactory<T extends AbstractContainerMenu> {
        /**
         * The menu type calls this with the container sync id and the opening player's inventory.
         */
        T create(int syncId, Inventory inventory);
    }
}
