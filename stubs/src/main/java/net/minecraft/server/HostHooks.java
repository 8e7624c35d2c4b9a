// Stand-in for Minecraft's net.minecraft.server.HostHooks (host only: where the stand-in loaders hook in).
package net.minecraft.server;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.EntityHitResult;

/** Host: the moments a loader reacts to. A JVM runs one loader, which installs its hooks once. */
public abstract class HostHooks {
    private static HostHooks installed = new HostHooks() {
    };

    public static void install(HostHooks hooks) {
        installed = hooks;
    }

    public static HostHooks get() {
        return installed;
    }

    /** Worlds loaded, before the first tick. */
    public void serverStarted(MinecraftServer server) {
    }

    /** After the final save. */
    public void serverStopped(MinecraftServer server) {
    }

    /** The player is in the world and its connection takes packets. */
    public void playerJoined(ServerPlayer player) {
    }

    /** A server chunk and its block entities are loaded. */
    public void chunkLoaded(ServerLevel level, LevelChunk chunk) {
    }

    public void levelTickEnd(ServerLevel level) {
    }

    public void serverTickEnd(MinecraftServer server) {
    }

    /** Right click on an entity, both sides, before vanilla; a result other than PASS ends it. */
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Right click in the air, both sides, before the item's use; a result other than PASS ends it. */
    public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A tab's contents are being built; entries go to {@code output}. */
    public void buildCreativeTab(ResourceKey<CreativeModeTab> tab, CreativeModeTab.Output output) {
    }

    /** Payload bytes from a client, on the server thread at the start of a tick. */
    public void serverPayload(ServerPlayer sender, Identifier id, byte[] data) {
    }

    /** Payload bytes from the server; the client's packet listener calls this. */
    public void clientPayload(Identifier id, byte[] data) {
    }
}
