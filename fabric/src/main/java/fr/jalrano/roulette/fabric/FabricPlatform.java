/*
 * Implements the common platform hooks on Fabric: the loader name, menu types, point-of-interest
 * registration, creative tabs and server-to-player packets. Each method hands its arguments to one
 * Fabric API or vanilla call and keeps no fields, so instances carry no state between calls.
 */
package fr.jalrano.roulette.fabric;

import fr.jalrano.roulette.platform.CasinoPlatform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** Fabric {@link CasinoPlatform}: thin wrappers over the Fabric API. */
public final class FabricPlatform implements CasinoPlatform {
    @Override public String loaderName() {
        return "Fabric";
    }

    @Override public <T extends AbstractContainerMenu> MenuType<T> menuType(MenuFactory<T> factory) {
        // The factory's create method becomes the vanilla menu constructor, and the empty
        // FeatureFlagSet means the menu type needs no feature flag to be enabled.
        return new MenuType<>(factory::create, FeatureFlagSet.of());
    }

    @Override public PoiType registerPoi(Identifier id, int ticketCount, int searchDistance, Block block) {
        // PoiHelper registers the point of interest under id for the block's states, with
        // ticketCount as the number of entities that may claim one at once and searchDistance as
        // its valid range.
        return PoiHelper.register(id, ticketCount, searchDistance, block);
    }

    @Override public CreativeModeTab creativeTab(Component name, Supplier<ItemStack> icon, Consumer<Consumer<ItemLike>> entries) {
        // The entries callback is given a consumer that appends each ItemLike to the tab output,
        // and it runs whenever the tab's display items are built rather than once here.
        return FabricCreativeModeTab.builder()
            .title(name)
            .icon(icon)
            .displayItems((params, output) -> entries.accept(output::accept))
            .build();
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The payload's type must be registered as clientbound, as MineVegasFabric does for the
        // settings and bet-rules payloads.
        ServerPlayNetworking.send(player, payload);
    }
}
