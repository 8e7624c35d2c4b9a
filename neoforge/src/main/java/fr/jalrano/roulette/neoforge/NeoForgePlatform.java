/*
 * NeoForge implementation of the shared platform hooks, giving loader-specific ways to build menu
 * types, register point-of-interest types, build creative tabs and send payloads to a player.
 */
package fr.jalrano.roulette.neoforge;

import com.google.common.collect.ImmutableSet;

import fr.jalrano.roulette.platform.CasinoPlatform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.neoforged.neoforge.network.PacketDistributor;

public final class NeoForgePlatform implements CasinoPlatform {
    @Override
    public String loaderName() {
        return "NeoForge";
    }

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> menuType(MenuFactory<T> factory) {
        // Built with an empty FeatureFlagSet, so the menu type requires no feature flags.
        return new MenuType<>(factory::create, FeatureFlagSet.of());
    }

    @Override
    public PoiType registerPoi(
            Identifier identifier,
            int maxTickets,
            int validRange,
            Block block
    ) {
        // Registers into the built-in registry and returns the registered instance; every possible
        // state of the block, whatever its property values, counts as this point of interest.
        return Registry.register(
                BuiltInRegistries.POINT_OF_INTEREST_TYPE,
                identifier,
                new PoiType(
                        ImmutableSet.copyOf(block.getStateDefinition().getPossibleStates()),
                        maxTickets,
                        validRange
                )
        );
    }

    @Override
    public CreativeModeTab creativeTab(
            Component title,
            Supplier<ItemStack> icon,
            Consumer<Consumer<ItemLike>> entries
    ) {
        // Entries are produced when the tab's display items are built: the supplied consumer
        // receives a callback that adds each item to the output.
        return CreativeModeTab.builder()
                .title(title)
                .icon(icon)
                .displayItems((parameters, output) -> entries.accept(output::accept))
                .build();
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Sends the payload to that one player only.
        PacketDistributor.sendToPlayer(player, payload);
    }
}
