/*
 * Forwards the mod's shared server and game events to the roulette, decoration and sound modules
 * and to the croupier and bet-rule helpers, so platform bootstrap code only has to call these
 * static hooks. init runs the module setup once; the other methods delegate one event each. Bet
 * rules are loaded when the server starts, dropped when it stops, sent to each joining player, and
 * updated from edits and received rule payloads.
 */
package fr.jalrano.roulette;

import fr.jalrano.casinodeco.CasinoDecoMod;
import fr.jalrano.casinosound.CasinoSoundMod;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Points d'entrée communs du mod, délégués aux sous-modules.
 */
public final class MineVegas {
    private MineVegas() {
    }

    /**
     * Read and written only inside the synchronized init, so the class lock guards it.
     */
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // Set before the module calls, so a nested call from the same thread during setup returns
        // at once instead of initializing twice.
        initialized = true;
        RouletteMod.init();
        CasinoDecoMod.init();
        CasinoSoundMod.init();
        CroupierHandItem.init();
    }

    /**
     * Each module adds its functional-block items to the same consumer, in the order roulette,
     * decoration, sound.
     */
    public static void functionalBlocks(Consumer<ItemLike> out) {
        RouletteMod.functionalBlocks(out);
        CasinoDecoMod.functionalBlocks(out);
        CasinoSoundMod.functionalBlocks(out);
    }

    /**
     * Only the roulette module contributes ingredient items.
     */
    public static void ingredients(Consumer<ItemLike> out) {
        RouletteMod.ingredients(out);
    }

    public static void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        RouletteMod.onChunkLoad(level, chunk);
        CasinoDecoMod.onChunkLoad(level, chunk);
    }
	
    /**
     * Entity interactions are decided entirely by croupier hiring; its result is returned
     * unchanged to the caller.
     */
    public static InteractionResult onUseEntity(
            Player player, Level level,
            InteractionHand hand, Entity entity) {
        return CroupierHiring.onUse(player, level, hand, entity);
    }

    public static void onServerTick(MinecraftServer server) {
        CroupierHiring.tickStreams();
    }

    public static void onLevelTick(ServerLevel level) {
        CasinoSoundMod.onLevelTick(level);
    }

    public static void onServerStarted(MinecraftServer server) {
        CasinoBetRules.load(server);
    }

    public static void onServerStopped(MinecraftServer server) {
        CasinoBetRules.unload();
    }

    public static void onPlayerJoin(ServerPlayer player) {
        CasinoBetRules.sendTo(player);
    }

    public static void onBetRulesEdit(ServerPlayer sender, CasinoBetRules.EditPayload edit) {
        CasinoBetRules.edit(sender, edit);
    }

    public static void onBetRules(CasinoBetRules.RulesPayload payload) {
        CasinoBetRules.receive(payload);
    }
}
