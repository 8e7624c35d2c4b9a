/*
 * Wires the shared MineVegas logic into Fabric's common initialization. After MineVegas.init runs,
 * it appends entries to two vanilla creative tabs and forwards chunk loads, entity use, ticks,
 * server start and stop, and player joins to MineVegas. It also sets up two payload channels, and
 * each pairs a clientbound payload carrying values with a serverbound edit payload whose receiver
 * passes the sending player and the payload on.
 */
package fr.jalrano.roulette.fabric;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.MineVegas;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.world.item.CreativeModeTabs;

public final class MineVegasFabric implements ModInitializer {
    public void onInitialize() {
        // Runs before any listener is registered, so none of the callbacks below can fire before
        // it returns.
        MineVegas.init();

        // Both hooks hand MineVegas a consumer that appends to the existing vanilla tab's output.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
            .register(output -> MineVegas.functionalBlocks(output::accept));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS)
            .register(output -> MineVegas.ingredients(output::accept));

        // The generatedOnLoad flag is dropped, so onChunkLoad handles newly generated and
        // previously saved chunks alike.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generatedOnLoad) -> MineVegas.onChunkLoad(level, chunk));
        // The hit result is dropped, and the InteractionResult returned by onUseEntity decides
        // whether later callbacks and vanilla still process the interaction.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> MineVegas.onUseEntity(player, level, hand, entity));
        ServerTickEvents.END_SERVER_TICK.register(MineVegas::onServerTick);
        // Both run after the tick's work, and the level hook fires once for each server level
        // every tick.
        ServerTickEvents.END_LEVEL_TICK.register(MineVegas::onLevelTick);

        // Settings channel: the server pushes values to clients, clients send edits back.
        PayloadTypeRegistry.clientboundPlay().register(CasinoSettings.Payload.TYPE, CasinoSettings.Payload.CODEC);
        // Payload types are registered before their receiver is added so the Fabric networking API
        // can decode incoming edits of that type.
        PayloadTypeRegistry.serverboundPlay().register(CasinoSettings.EditPayload.TYPE, CasinoSettings.EditPayload.CODEC);
        // context.player() is the ServerPlayer who sent the edit.
        ServerPlayNetworking.registerGlobalReceiver(CasinoSettings.EditPayload.TYPE, (payload, context) ->
            CasinoSettings.edit(context.player(), payload));

        // Bet rules channel, same layout as the settings one.
        PayloadTypeRegistry.clientboundPlay().register(CasinoBetRules.RulesPayload.TYPE, CasinoBetRules.RulesPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CasinoBetRules.EditPayload.TYPE, CasinoBetRules.EditPayload.CODEC);
        // Unlike settings edits, bet-rule edits go through MineVegas instead of directly to
        // CasinoBetRules.
        ServerPlayNetworking.registerGlobalReceiver(CasinoBetRules.EditPayload.TYPE, (payload, context) ->
            MineVegas.onBetRulesEdit(context.player(), payload));

        ServerLifecycleEvents.SERVER_STARTED.register(MineVegas::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPED.register(MineVegas::onServerStopped);
        // JOIN fires once the player's play connection is ready, so onPlayerJoin can already send
        // clientbound payloads to that player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> MineVegas.onPlayerJoin(handler.getPlayer()));
    }
}
