/*
 * Every client tick, scans the speakers the client has loaded and drives at most one
 * SynchronizedMusic sound from the nearest playable speaker. Stale entries are pruned from the
 * shared loaded set, and nearby speakers emit note particles. Three static fields carry state
 * between ticks: music is the one sound this class started, covered is what suppressVanillaMusic
 * reports, and retryAt is the nanoTime deadline before a silent sound is restarted. The track,
 * cycle and offset come from MusicTimeline and the game time elapsed since the speaker's epoch.
 * Volume fades with distance.
 */
package fr.jalrano.casinosound.client;

import fr.jalrano.casinosound.MusicTimeline;
import fr.jalrano.casinosound.SpeakerBlock;
import fr.jalrano.casinosound.SpeakerBlockEntity;
import fr.jalrano.roulette.platform.CasinoClientPlatform;
import fr.jalrano.roulette.platform.Services;

import java.util.Iterator;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

/** Per-frame ownership state for the block speakers currently loaded around the player. */
public final class CasinoSoundClient {
    public static final double RANGE = 48.0;
    public static final double FULL_VOLUME_RANGE = 12.0;
    /**
     * Squared so each speaker is compared by distanceToSqr, and a square root is taken only once,
     * for the winner.
     */
    private static final double RANGE_SQUARED = RANGE * RANGE;

    private static SynchronizedMusic music;
    private static boolean covered;
    private static long retryAt;

    private CasinoSoundClient() {
    }

    /** True while the nearest active speaker is close enough to own the player's music slot. */
    public static boolean suppressVanillaMusic() {
        return covered;
    }

    /**
     * Holder class, so the platform service is loaded on the first music() call rather than when
     * this class initialises.
     */
    private static final class Platform {
        static final CasinoClientPlatform INSTANCE = Services.load(CasinoClientPlatform.class);
    }

    /**
     * finish() marks the sound cancelled before it is stopped, so a stream still opening in the
     * background is not played. Clearing the field makes the next covered tick build a fresh
     * sound.
     */
    private static void stop(Minecraft minecraft) {
        if (music != null) {
            music.finish();
            minecraft.getSoundManager().stop(music);
            music = null;
        }
    }

    public static void tick(Minecraft minecraft) {
        var speakers = SpeakerBlockEntity.clientLoaded();
        // With no world or player, everything resets, including the shared speaker set, so entries
        // from a previous world cannot be picked later.
        if (minecraft.level == null || minecraft.player == null) { covered = false; stop(minecraft); speakers.clear(); retryAt = 0; return; }
        // While paused, the sound, coverage and deadline are all kept as they are.
        if (minecraft.isPaused()) { return; }

        SpeakerBlockEntity nearest = null;
        double best = Double.POSITIVE_INFINITY;
        var iterator = speakers.iterator();
        while (iterator.hasNext()) {
            var speaker = iterator.next();
            // Removed speakers and speakers from another level are dropped through the iterator,
            // which avoids a ConcurrentModificationException on the set.
            if (speaker.isRemoved() || speaker.getLevel() != minecraft.level) { iterator.remove(); continue; }
            // Disabled speakers and speakers with a negative epoch stay in the set but cannot win
            // or emit particles.
            if (!speaker.enabled() || speaker.epoch() < 0) { continue; }
            double distanceSquared = minecraft.player.position().distanceToSqr(Vec3.atCenterOf(speaker.getBlockPos()));
            if (distanceSquared < best) { best = distanceSquared; nearest = speaker; }
            // Note particles only within 32 blocks
            if (distanceSquared < 1024.0 && Math.floorMod(minecraft.level.getGameTime() + speaker.getBlockPos().asLong(), 32) == 0) {
                // The block position is added to the game time, so each speaker fires once every
                // 32 ticks, but on a tick of its own. The note sits 0.34 blocks toward the facing
                // side, and its first speed argument is a random step from 0 to 23/24.
                var facing = speaker.getBlockState().getValue(SpeakerBlock.FACING);
                var center = Vec3.atCenterOf(speaker.getBlockPos());
                minecraft.level.addParticle(ParticleTypes.NOTE,
                        center.x + facing.getStepX() * 0.34, center.y + 0.12, center.z + facing.getStepZ() * 0.34,
                        minecraft.level.getRandom().nextInt(24) / 24d, 0, 0);
            }
        }

        covered = nearest != null && best < RANGE_SQUARED;
        // Leaving range stops the sound and zeroes retryAt, so re-entry starts cleanly.
        if (!covered) { stop(minecraft); retryAt = 0; return; }
        // Vanilla music is stopped on every covered tick, not just once, so it cannot come back
        // while a speaker owns the slot.
        minecraft.getMusicManager().stopPlaying();

        double distance = Math.sqrt(best);
        // Smoothstep fade: volume is 0.7 up to 12 blocks and falls to 0 at 48. At 30 blocks,
        // progress = 18/36 = 0.5, smoothstep gives 0.5, and the target is 0.35.
        double progress = Math.clamp((distance - FULL_VOLUME_RANGE) / (RANGE - FULL_VOLUME_RANGE), 0.0, 1.0);
        float target = (float) (0.7 * (1.0 - progress * progress * (3.0 - 2.0 * progress)));
        // Game ticks times 50 gives milliseconds, at 20 ticks per second.
        var phase = MusicTimeline.at((minecraft.level.getGameTime() - nearest.epoch()) * 50L, nearest.seed());
        boolean changed = music == null || music.track != phase.track() || music.cycle != phase.cycle()
                || music.epoch != nearest.epoch() || music.seed != nearest.seed();
        if (changed) {
            stop(minecraft);
            music = Platform.INSTANCE.music(phase, nearest.epoch(), nearest.seed(), target);
            minecraft.getSoundManager().play(music);
            // A 2-second grace period before isActive is checked, because a new sound may not
            // report as active straight away while its stream opens.
            retryAt = System.nanoTime() + 2_000_000_000L;
        } else if (System.nanoTime() > retryAt && !minecraft.getSoundManager().isActive(music)) {
            // Restart the track if the sound manager is no longer playing it after the grace period.
            stop(minecraft);
            music = Platform.INSTANCE.music(phase, nearest.epoch(), nearest.seed(), target);
            minecraft.getSoundManager().play(music);
            retryAt = System.nanoTime() + 2_000_000_000L;
        }
        // Target and offset are refreshed every tick, so the fade follows the player and a stream
        // opened later seeks to the current position.
        music.target(target);
        music.phase(phase);
    }
}
