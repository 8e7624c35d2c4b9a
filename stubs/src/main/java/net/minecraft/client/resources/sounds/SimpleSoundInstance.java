// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A one-shot sound. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random,
            boolean looping, boolean relative, SoundInstance.Attenuation attenuation, double x, double y, double z) {
        super(event, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.relative = relative;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A GUI sound: not positioned, at a quarter volume. */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        // Files the sound under PLAYERS, not the source the game gives interface sounds.
        return new SimpleSoundInstance(event, SoundSource.PLAYERS, 0.25F, pitch, RandomSource.create(), false, true,
                SoundInstance.Attenuation.NONE, 0, 0, 0);
    }
}
