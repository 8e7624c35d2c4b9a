/*
 * Creates one SimpleChannel and registers four message types on it, each with an encoder, a
 * decoder and a handler that runs on the main thread. Two types carry bet rules and casino
 * settings to the client, where they go to MineVegas.onBetRules and CasinoSettings.receive. The
 * other two carry edits to the server, where they are passed on together with the sending player.
 * register must run before any of these messages is sent.
 */
package fr.jalrano.roulette.neoforge;

import fr.jalrano.roulette.CasinoBetRules;
import fr.jalrano.roulette.CasinoSettings;
import fr.jalrano.roulette.MineVegas;
import fr.jalrano.roulette.RouletteMod;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

final class NeoForgeNetwork {
    /**
     * Both client and server accept a peer only when it reports this same version string, through
     * the two equals checks below.
     */
    private static final String VERSION = "1";
    static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        RouletteMod.id("main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private NeoForgeNetwork() {}

    static void register() {
        // The numbers 0 to 3 tell the messages apart on the wire, so each must stay unique and
        // match on both sides.
        CHANNEL.messageBuilder(CasinoBetRules.RulesPayload.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(CasinoBetRules.RulesPayload::write)
            .decoder(CasinoBetRules.RulesPayload::read)
            .consumerMainThread((payload, ctx) -> MineVegas.onBetRules(payload)).add();

        CHANNEL.messageBuilder(CasinoBetRules.EditPayload.class, 1, NetworkDirection.PLAY_TO_SERVER)
            .encoder(CasinoBetRules.EditPayload::write)
            .decoder(CasinoBetRules.EditPayload::read)
            .consumerMainThread((payload, ctx) -> {
                // If getSender yields null the edit is dropped, so onBetRulesEdit always receives
                // a player.
                var player = ctx.get().getSender();
                if (player != null) {
                    MineVegas.onBetRulesEdit(player, payload);
                }
            }).add();

        CHANNEL.messageBuilder(CasinoSettings.Payload.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(CasinoSettings.Payload::write)
            .decoder(CasinoSettings.Payload::read)
            .consumerMainThread((payload, ctx) -> CasinoSettings.receive(payload)).add();

        CHANNEL.messageBuilder(CasinoSettings.EditPayload.class, 3, NetworkDirection.PLAY_TO_SERVER)
            .encoder(CasinoSettings.EditPayload::write)
            .decoder(CasinoSettings.EditPayload::read)
            .consumerMainThread((payload, ctx) -> {
                // Same guard as the bet rules edit: without a sending player, CasinoSettings.edit
                // is not called.
                var player = ctx.get().getSender();
                if (player != null) {
                    CasinoSettings.edit(player, payload);
                }
            }).add();
    }
}
