// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance.
package net.minecraft.client.resources.sounds;

/** A sound the manager ticks while it plays. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
