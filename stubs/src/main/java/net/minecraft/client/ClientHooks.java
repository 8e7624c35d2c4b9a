// Stand-in for Minecraft's net.minecraft.client.ClientHooks (host only: where the stand-in loaders hook into the client).
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Host: the client moments a loader reacts to. A JVM runs one loader, which installs its hooks once. */
public abstract class ClientHooks {
    private static ClientHooks installed = new ClientHooks() {
    };

    public static void install(ClientHooks hooks) {
        installed = hooks;
    }

    public static ClientHooks get() {
        return installed;
    }

    /** End of Minecraft.tick() (Fabric END_CLIENT_TICK, NeoForge ClientTickEvent.Post). */
    public void clientTickEnd(Minecraft minecraft) {
    }

    /** The client leaves its server (Fabric DISCONNECT, NeoForge LoggingOut). */
    public void disconnected(Minecraft minecraft, ClientPacketListener listener) {
    }

    /**
     * Right click in the air on the client, before the use is sent (Fabric UseItemCallback, NeoForge RightClickItem);
     * a result other than PASS ends it and nothing is sent.
     */
    public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * F18: the sound engine opens a streamed sound. Vanilla goes through the library; Fabric calls
     * {@code instance.getAudioStream(library, sound.getPath(), looping)}, NeoForge {@code instance.getStream(library, sound, looping)}.
     */
    public CompletableFuture<AudioStream> openStream(SoundInstance instance, SoundBufferLibrary library, Sound sound, boolean looping) {
        return library.getStream(sound.getPath(), looping);
    }
}
