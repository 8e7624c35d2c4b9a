/*
 * Entry point of the mod on NeoForge: its constructor wires loader events to the shared MineVegas
 * code. Mod-bus listeners cover registration, creative-tab contents and network payloads; game-bus
 * listeners forward chunk loads, entity use, server and level ticks, server start and stop, and
 * player logins. Chunk, level and login events are filtered to server levels and server players
 * before they are forwarded.
 */
package fr.jalrano.roulette.neoforge;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.MineVegas;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("roulettecasino")
public final class MineVegasNeoForge {
    public MineVegasNeoForge(IEventBus modBus) {
        // RegisterEvent fires once per registry; testing for the block registry makes
        // MineVegas.init run once, inside the registration window.
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.BLOCK)) {
                MineVegas.init();
            }
        });
        modBus.addListener(BuildCreativeModeTabContentsEvent.class, event -> {
            // Only the functional-blocks and ingredients tabs receive entries; event::accept adds
            // each supplied item to that tab.
            if (event.getTabKey().equals(CreativeModeTabs.FUNCTIONAL_BLOCKS)) {
                MineVegas.functionalBlocks(event::accept);
            } else if (event.getTabKey().equals(CreativeModeTabs.INGREDIENTS)) {
                MineVegas.ingredients(event::accept);
            }
        });
        NeoForge.EVENT_BUS.addListener(ChunkEvent.Load.class, event -> {
            if (event.getLevel() instanceof ServerLevel level) {
                // The chunk from a server-level load is cast to LevelChunk, the type the shared
                // handler takes.
                MineVegas.onChunkLoad(level, (LevelChunk) event.getChunk());
            }
        });
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.EntityInteract.class, event -> {
            var result = MineVegas.onUseEntity(
                    event.getEntity(),
                    event.getLevel(),
                    event.getHand(),
                    event.getTarget()
            );
            // Any result other than PASS becomes the interaction result and cancels the event, so
            // the default interaction with the target does not run; PASS lets it continue.
            if (result != InteractionResult.PASS) {
                event.setCancellationResult(result);
                event.setCanceled(true);
            }
        });
        // Post phase: the shared tick runs after the server's own tick work.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> MineVegas.onServerTick(event.getServer()));
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
            // Level ticks also fire for client levels, so only server levels are forwarded.
            if (event.getLevel() instanceof ServerLevel level) {
                MineVegas.onLevelTick(level);
            }
        });
        // Payloads register under network version "1"; the settings and bet-rules features each
        // have a server-to-client payload and a client-to-server edit payload.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToClient(
                        CasinoSettings.Payload.TYPE,
                        CasinoSettings.Payload.CODEC,
                        (payload, context) -> CasinoSettings.receive(payload)
                )
                .playToServer(
                        CasinoSettings.EditPayload.TYPE,
                        CasinoSettings.EditPayload.CODEC,
                        (payload, context) -> {
                            // An edit is applied only when its sender is a server player;
                            // otherwise it is dropped.
                            if (context.player() instanceof ServerPlayer player) {
                                CasinoSettings.edit(player, payload);
                            }
                        }
                )
                .playToClient(
                        CasinoBetRules.RulesPayload.TYPE,
                        CasinoBetRules.RulesPayload.CODEC,
                        (payload, context) -> MineVegas.onBetRules(payload)
                )
                .playToServer(
                        CasinoBetRules.EditPayload.TYPE,
                        CasinoBetRules.EditPayload.CODEC,
                        (payload, context) -> {
                            if (context.player() instanceof ServerPlayer player) {
                                MineVegas.onBetRulesEdit(player, payload);
                            }
                        }
                ));
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> MineVegas.onServerStarted(event.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> MineVegas.onServerStopped(event.getServer()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // Logins are forwarded only for server players.
            if (event.getEntity() instanceof ServerPlayer player) {
                MineVegas.onPlayerJoin(player);
            }
        });
    }
}
