// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager.
package net.minecraft.client.sounds;

/** The game's background music; the stand-in plays none but records when it is asked to stop. */
public class MusicManager {
    private boolean playing;
    private int stopCount;

    /** Host: pretends the game's music is playing. */
    public void startPlaying() {
        playing = true;
    }

    public void stopPlaying() {
        playing = false;
        stopCount++;
    }

    /** Host. */
    public boolean isPlaying() {
        return playing;
    }

    /** Host: how many times stopPlaying() was called. */
    public int getStopCount() {
        return stopCount;
    }
}
